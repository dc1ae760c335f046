/*
 * Handles the delete confirmation popup. Ok creates a DeleteCallBack; for media 401 it stores the
 * callback in ActivityData.parameters under its hash code and starts PKCS11Password with that key,
 * so the deletion runs after the password is entered. For other media it deletes at once. Both Ok
 * and Cancle close the popup.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import android.content.Intent;
import android.view.View;

import com.nortevia.xecure.ui.crypto.ActivityData;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.XDetailData;

import app.common.PopupDialog;

/**
 * 	인증서 삭제 시 확인 창을 열어주기위한 클래스.
 */
class DeleteConfirmListener implements PopupDialog.PopupListener {

	final CertManagerDelete owner;
	final XDetailData data;
	final int dataType;
	final PopupDialog dialog;


	@Override
	public void Ok(View view) {
		CallBack callback = new DeleteCallBack(this);

		if (owner.mediaId == 401){
			ActivityData.parameters.put(String.valueOf(callback.hashCode()), callback);
			Intent pwIntent = null;
			pwIntent = new Intent(owner, PKCS11Password.class);
			pwIntent.putExtra("callback", String.valueOf(callback.hashCode()));
			owner.startActivityForResult(pwIntent, PKCS11Password.mPKCS11PasswordID);
		} else {
			callback.onCallBack();
		}

		dialog.cancel();
	}

	DeleteConfirmListener(CertManagerDelete owner, XDetailData data, int dataType, PopupDialog dialog) {

		this.owner = owner;
		this.data = data;
		this.dataType = dataType;
		this.dialog = dialog;

	}

	@Override
	public void Cancle(View view) {
		dialog.cancel();
	}
}
