/*
 * Each method forwards the gateway address to one CoreWrapper call; the sessions live in the core,
 * so this singleton holds no state of its own.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/** Sessions the core holds with security gateways, keyed by gateway address. */
public class SessionMgr
{
	private static final SessionMgr INSTANCE = new SessionMgr();

	public static SessionMgr getInstance()
	{
		return INSTANCE;
	}

	public int getSessionClientMedia(String serverAddr)
	{
		return CoreWrapper.getSessionClientMedia(serverAddr);
	}

	public String getSessionClientRDN(String serverAddr)
	{
		return CoreWrapper.getSessionClientRDN(serverAddr);
	}

	public String getSessionList()
	{
		return CoreWrapper.getSessionList();
	}

	public String getSessionDetail(String serverAddr)
	{
		return CoreWrapper.getSessionDetail(serverAddr);
	}

	public String getSessionServerCert(String serverAddr)
	{
		return CoreWrapper.getSessionServerCert(serverAddr);
	}

	public int deleteSession(String serverAddr)
	{
		// Ends the session through endSession, the same core call that XCoreUtil.endSession makes,
		// and returns the core's code.
		return CoreWrapper.endSession(serverAddr);
	}
}
