/*
 * Posts one request body to the authentication server and returns the response body, a cookie and
 * a formatted response date. sendRequest sets fixed headers and timeouts, writes the body as UTF-8
 * and, on HTTP 200, reads the whole response. If a Set-Cookie header arrives, getCookie keeps the
 * FIA_SID segment, pushes the bare session id into KFTCBioOpenManager, and the result replaces the
 * caller's cookie. The URL, connection and input stream are static and overwritten by each call,
 * so disConnect acts on the latest request.
 */
package kr.or.alvivik.openauth;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KFTCBioOpenHttpsController 
{
	/**
	 * Each sendRequest replaces these static fields, so they refer only to the latest request.
	 */
	public static URL url;
	public static HttpURLConnection connection;
	public static DataInputStream dataInputStream;

	private static String cookie;

	
	private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";
	private static final String HTTP_REQUEST_METHOD = "POST";
    private static final String HTTP_ACCEPT = "application/biofido";
    private static final String HTTP_SERVER = "application/json";
    private static final String HTTP_CONTENT_TYPE = "application/biofido";
    private static final String HTTP_CONTENT_ENCODING = "utf-8";
    private static final String HTTP_CACHE_CONTROL = "no-store, no-cache";
    private static final String HTTP_HOST = "auth-server.example"; 
	private static final int HTTP_READ_LONG_TIMEOUT = 60000;


    /**
     * Example: the values "FIA_SID=ab12; Path=/" and "x=1" join to "FIA_SID=ab12; Path=/;x=1", so
     * "FIA_SID=ab12" is returned and "ab12" becomes the session id. If several segments contain
     * FIA_SID, the last one wins; if none does, the whole joined string is returned and the
     * session id is set to "".
     */
    private static String getCookie(HttpURLConnection conn) 
    {
        Map<String, List<String>> headerFields = conn.getHeaderFields();
        
        // With no Set-Cookie header this returns "" and leaves the session id unchanged. Header names
        // are case-insensitive; the JDK's map keeps the server's spelling (e.g. "Set-cookie").
        String setCookie = null; for (String k : headerFields.keySet()) if ("Set-Cookie".equalsIgnoreCase(k)) setCookie = k;
        if(setCookie == null) return "";
 
        List<String> cookieHeader = headerFields.get(setCookie);
        StringBuilder sb = new StringBuilder();
 
        boolean bFirst = true;
        for (String s : cookieHeader) 
        {
            if(bFirst)
            	bFirst = false;
            else
            	sb.append(";");
            
            sb.append(s);
        }
        
        String cookieHeaderValue = sb.toString();
        
        String sidStr = "";
        
        // Segments are not trimmed, so "a=1; FIA_SID=ab12" yields " FIA_SID=ab12" and a session id
        // with a leading space.
        for (String strTemp : cookieHeaderValue.split(";")) 
        {
			if( strTemp.indexOf("FIA_SID") != -1)
			{
				sidStr = strTemp;
				sidStr = sidStr.replace("FIA_SID=", "");
				cookieHeaderValue = strTemp;
			}
		}

        
        KFTCBioOpenDebug.print("Cookie :" + cookieHeaderValue);
        KFTCBioOpenDebug.print("Session Id :" + sidStr);
        
        KFTCBioOpenManager.setSessionId(sidStr);
 
        return cookieHeaderValue;
    }

    /**
     * Throws if no request has been made yet; otherwise closes the latest request's connection.
     */
    public static void disConnect() throws KFTCBioOpenException 
    {
    	if(connection == null)
    	{
    		throw new KFTCBioOpenException("WAS Disconnect");
    	}
    	else
    	{
    		connection.disconnect();
    	}
    }
	
	/**
	 * Returns {body, cookie, date}. The cookie is getCookie's result, or cookieTemp unchanged when
	 * the response has no Set-Cookie header. Only HTTP 200 produces a result.
	 */
	public static String[] sendRequest(String httpUrl, final String values, boolean isLongTimeout, String cookieTemp ) throws KFTCBioOpenExceptionNetCon, java.security.NoSuchAlgorithmException, java.security.KeyManagementException, IOException
	{
		//서버전송함수
		String result = "";
		String cookie = cookieTemp;

		DataOutputStream dataOutputStream = null;

		try 
		{
			KFTCBioOpenDebug.print("[ServerManager] HTTP URL : " + httpUrl);			
			KFTCBioOpenDebug.print("[ServerManager] Language : " + "ko");
			KFTCBioOpenDebug.print("[ServerManager] Connect Timeout : " + 10000);
			KFTCBioOpenDebug.print("[ServerManager] Read Timeout : " + 10000);
            
			url = new URL(httpUrl);
			
	        // Locale.US keeps day and month names in English whatever the device language is.
	        SimpleDateFormat dateFormat = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
	        String reqDate = dateFormat.format(new Date(System.currentTimeMillis()));
	        
			connection = (HttpURLConnection) url.openConnection();
	        
	        // Chunk length 0 makes HttpURLConnection use its default chunk size, so the body is
	        // streamed without a Content-Length header.
	        connection.setChunkedStreamingMode(0); 
			connection.setRequestMethod(HTTP_REQUEST_METHOD);
			connection.setRequestProperty("Accept", HTTP_ACCEPT);
			connection.setRequestProperty("Accept-Language", "ko");
			connection.setRequestProperty("Host", HTTP_HOST);
			connection.setRequestProperty("Content-Type", HTTP_CONTENT_TYPE);
			connection.setRequestProperty("Content-Encoding", HTTP_CONTENT_ENCODING);
			connection.setRequestProperty("Connection","keep-alive");
			connection.setRequestProperty("AppVersion", "0113");
			
			// If reading the model or OS version fails, that header is skipped and the request
			// still goes out.
			try {
				connection.setRequestProperty("MobModel", Build.MODEL);	
			}catch(Exception e){}

			try {
				connection.setRequestProperty("OSVersion", Build.VERSION.RELEASE);	
			}catch(Exception e){}
			
			connection.setRequestProperty("User-Agent", "Android/OpenAuth");
			connection.setRequestProperty("Date", reqDate);
			
			if(cookie != null){
				connection.setRequestProperty("Cookie", cookie);
			} else {
				connection.setRequestProperty("Cookie", "");
			}
			
			
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			// 네트워크 응답 대기 시간 설정
			connection.setConnectTimeout(10000);
			
			// The connect timeout is always 10 s; the read timeout is 60 s for long operations and
			// 10 s otherwise.
			if(isLongTimeout)
			{
				connection.setReadTimeout(HTTP_READ_LONG_TIMEOUT); 
			}
			else
			{
				connection.setReadTimeout(10000);
			}
			
			KFTCBioOpenDebug.print("HttpURLConnection Name : " + connection.getClass().getName());
			KFTCBioOpenDebug.print("Http Request Header : " + connection.getRequestProperties().toString());
			
			// 데이터전송
			try {
				dataOutputStream = new DataOutputStream(connection.getOutputStream());
				dataOutputStream.write(values.getBytes("UTF-8"));
	
				dataOutputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				throw new KFTCBioOpenExceptionNetCon(e.getMessage());
			}
			finally {
				if(dataOutputStream != null)
				{
					dataOutputStream.close();
				}
			}

			// Any other status, such as 201 or 500, is thrown as IOException and then rewrapped by
			// the outer catch.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{

				KFTCBioOpenDebug.print("Http Response Header : " + connection.getHeaderFields().toString());
				KFTCBioOpenDebug.print("Http getResponseMessage : " + connection.getResponseMessage());
				
				ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int sizeReading = 0;
				
				try 
				{
					dataInputStream = new DataInputStream(connection.getInputStream());
					
					// The bytes are decoded as UTF-8 only once all of them have been read, so
					// multibyte characters split across 1024-byte reads stay intact.
					while((sizeReading = dataInputStream.read(buffer, 0, 1024)) != -1) 
					{
						byteOutputStream.write(buffer, 0, sizeReading);
					}
					
					byteOutputStream.flush();
					
					result = new String(byteOutputStream.toByteArray(), "UTF-8" );
					
					// When a Set-Cookie header exists, getCookie runs twice, so the session id is
					// stored twice with the same value.
					if(getCookie(connection).length() != 0)
					{
						cookie = getCookie(connection);		
						
						KFTCBioOpenDebug.print("getCookie() : " + cookie);
					}

					KFTCBioOpenDebug.print("result Cookie : " + cookie);
					
					// getDate returns 0 when the response has no Date header, which gives the
					// epoch here.
					Date date = new Date();
					date.setTime(connection.getDate());
					String datetime = KFTCBioOpenUtil.generateDateString(date);
					
					return new String[] { result, cookie, datetime };
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					throw new KFTCBioOpenExceptionNetCon(e.getMessage());
				}
				finally {
					KFTCBioOpenDebug.print("dataInputStream Close");
					dataInputStream.close();
				}
				
			} 
			else
			{
				throw new IOException("HTTP response code : " + connection.getResponseCode());
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new KFTCBioOpenExceptionNetCon(e.getMessage());
		}
	}
	


}
