/*
 * Runs the deletion for the row confirmed in CertManagerDelete. It calls
 * CertMgr.deleteCertificateWithSubjectDN with the owner's mediaId and row value 7, logs the
 * result, and on a result of 0 with data type 0 reloads the owner's list and shows the list or
 * empty layout by listSize. DeleteConfirmListener either calls it at once or, for media 401,
 * leaves it for after the PKCS11 password screen.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import android.view.View;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.CallBack;

import app.common.Logger;

/**
 * 	인증서 삭제를 수행하는 Callback 클래스
 */
class DeleteCallBack extends CallBack {

	final DeleteConfirmListener listener;

	DeleteCallBack(final DeleteConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallBack() {
		CertMgr cmg = CertMgr.getInstance();

		int delResult = cmg.deleteCertificateWithSubjectDN(listener.owner.mediaId, 3,
				listener.data.getValue(7));
		Logger.debug(CertManagerDelete.TAG, "DeleteCert result : " + delResult);
		if( delResult == 0 ) {
			if( listener.dataType == 0 ) {
				listener.owner.reloadList();

				if(listener.owner.listSize > 0) {
					listener.owner.listLayout.setVisibility(View.VISIBLE);
					listener.owner.emptyLayout.setVisibility(View.GONE);
				} else {
					listener.owner.listLayout.setVisibility(View.GONE);
					listener.owner.emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
