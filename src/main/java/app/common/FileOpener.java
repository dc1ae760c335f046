/*
 * Opens a stored file in another app. openFile builds a view intent for the file under directory,
 * turns the file into a FileProvider content URI, picks a MIME type from the extension and starts
 * an activity. When no activity can handle the intent, it shows a PopupDialog message instead, so
 * the context must be an Activity.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileOpener {

	private static final String logTag = FileOpener.class.getSimpleName();

	private Context context;

	private String directory;
	private String fileName;

	public FileOpener(Context context, String directory, String fileName) {
		super();
		this.context = context;
		this.directory = directory;
		this.fileName = fileName;
	}

	/**
	 * 파일 확장자를 구한다.
	 */
	private String getExtension(String fileName) {
		// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole input
		// is returned, which matches no known type.
		String strFileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		return strFileExt;
	}

	public void openFile() {
		Intent viewFile = new Intent(Intent.ACTION_VIEW);
		viewFile.addCategory(Intent.CATEGORY_DEFAULT);
		// setFlags replaces all flags, so it must come before addFlags; otherwise the read grant
		// for the content URI would be lost.
		viewFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		viewFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		String type = null;

		File file = new File(directory, fileName);
		// The authority is the package name plus .provider and must match a provider declared for
		// the app. getUriForFile throws IllegalArgumentException for a file outside that
		// provider's configured paths.
		Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

		String strFileExt = getExtension(file.getAbsolutePath());

		Logger.debug(logTag, "File Extend : " + strFileExt);
		Logger.debug(logTag, "File Path   : " + file.getPath());

		// 이미지 파일 지정
		if (strFileExt.equalsIgnoreCase("jpg") || strFileExt.equalsIgnoreCase("jpeg") || strFileExt.equalsIgnoreCase("gif") || strFileExt.equalsIgnoreCase("png")
				|| strFileExt.equalsIgnoreCase("bmp")) {
			type = "image/*";
		}
		// Text 파일 지정
		else if (strFileExt.equalsIgnoreCase("txt")) {
			type = "text/*";
		}
		// Doc 파일 지정
		else if (strFileExt.equalsIgnoreCase("doc") || strFileExt.equalsIgnoreCase("docx")) {
			type = "application/msword";
		}
		// Xls 파일 지정
		else if (strFileExt.equalsIgnoreCase("xls") || strFileExt.equalsIgnoreCase("xlsx")) {
			type = "application/vnd.ms-excel";
		}
		// PPT 파일 지정
		else if (strFileExt.equalsIgnoreCase("ppt") || strFileExt.equalsIgnoreCase("pptx")) {
			type = "application/vnd.ms-powerpoint";
		}
		// PDF 파일 지정
		else if (strFileExt.equalsIgnoreCase("pdf")) {
			type = "application/pdf";
		}
		// 한글 파일 지정
		else if (strFileExt.equalsIgnoreCase("hwp")) {
			type = "application/haansofthwp";
		}
		// 압축 파일 지정
		else if (strFileExt.equalsIgnoreCase("zip")) {
			type = "application/zip";
		}
		// 알 수 없는 확장자는 데이터와 타입을 지정하지 않는다
		if (type != null) {
			viewFile.setDataAndType(uri, type);
		}
		// Checking for a matching activity first avoids the ActivityNotFoundException that
		// startActivity would throw.
		if (context.getPackageManager().queryIntentActivities(viewFile, PackageManager.GET_META_DATA).size() == 0) {
			new PopupDialog(context).createPopup("파일을 확인할 수 있는 프로그램을 불러오는데 실패하였습니다.\n'다운로드 성공' 알림을 누르거나 직접 파일을 실행하여 주시기 바랍니다.");
		} else {
			context.startActivity(viewFile);
		}
	}

}
