/*
 * Changes the PIN of a PKCS#11 software token: the OK button logs in with the current PIN through
 * CoreWrapper, checks the new PIN and its confirmation, then asks CoreWrapper to change it. Wrong
 * current PINs are counted, and the third one locks the token PIN through XCoreUtil and closes the
 * screen as cancelled. If the PIN is already locked when the screen opens, a dialog offers to
 * reinitialise the token or leave.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class PKCS11PasswordChange extends Activity
{
	public static final int mPKCS11PasswordChangeID = 100000; // PKCS11PasswordChange Window ID
	/**
	 * Counts wrong current PINs entered since this instance was created.
	 */
	private int mPasswordTryCount = 0;
	
	/**
	 * Each failed check writes a message to the top view and returns. The change call is reached
	 * only after a successful login, a non-empty new PIN that passes the format check, and a
	 * matching confirmation.
	 */
	private void onOKButtonClick(View v)
	{
		XTopView topView = (XTopView)findViewById(2131296678);
		
		TextView currentPasswordText = (TextView)findViewById(2131296569);
		String currentPassword = currentPasswordText.getText().toString();
		
		if (currentPassword.length() > 0) {
			if (CoreWrapper.loginPKCS11("Nortevia PKCS#11", currentPassword) != 0) {
				mPasswordTryCount++;
				
				// Counts 1 and 2 clear the field for another try; count 3 locks the PIN.
				if (mPasswordTryCount == 3) {
					XCoreUtil.getInstance().lockSoftwareTokenPIN();
					
					new AlertDialog.Builder(this)
					.setTitle(2131624328)
					.setPositiveButton(2131624329, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int button) {
							setResult(RESULT_CANCELED);
							finish();
						}
					})
					.setMessage(2131624254)
					.show();
					return;
				} else {
					topView.setDescription(getString(2131624249));
					currentPasswordText.setText("");
					return;
				}
			} else {
				TextView newPasswordText = (TextView)findViewById(2131296552);
				TextView confirmPasswordText = (TextView)findViewById(2131296551);	
				
				String newPassword = newPasswordText.getText().toString();
				String confirmPassword = confirmPasswordText.getText().toString();
				
				if(newPassword.length() == 0) {
					topView.setDescription(getString(2131624255));
					return;
				}
				else {
					int formatRet = XUtil.checkPasswordFormat(newPassword);
					
					// Codes 1 and 2 are the rejected formats; any other value goes on to the
					// confirmation check.
					if(formatRet == 1) { 
						topView.setDescription(getString(2131624235));
						return;
					}
					else if(formatRet == 2) { 
						topView.setDescription(getString(2131624237));
						return;
					}
					else{
						if(!newPassword.equals(confirmPassword)) {
							topView.setDescription(getString(2131624161));
							return;
						}
						
						
						int ret = CoreWrapper.changeSoftwareTokenPIN(currentPassword, newPassword);
						
						// A failed change returns the custom code 2. The result is set before the
						// dialog so it is already in place when the dialog's button calls finish.
						if (ret == 0) {
							setResult(RESULT_OK);
						} else {
							setResult(2);
						}
						
						new AlertDialog.Builder(this)
						.setMessage(2131624280)
						.setPositiveButton(getString(2131624329), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int button) {
								finish();
							}
						}).show();					
						
						return;
					}
				}
			}
		} else {
			topView.setDescription(getString(2131624255));
			return;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2131492985);

		Button okButton = (Button)findViewById(2131296676);
        okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
        });
		
        // The positive button reinitialises the token and reports the outcome without closing the
        // screen; the negative button cancels and closes it.
        if (XCoreUtil.getInstance().isSoftwareTokenPINLocked()) {
        	// Needed as the context for the nested dialog, where this would name the listener
        	// instead.
        	final PKCS11PasswordChange activity = this;
        	
        	new AlertDialog.Builder(this)
        	.setTitle(2131624328)
        	.setPositiveButton(2131624329, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int button) {
    				int ret = XCoreUtil.getInstance().initSoftwareToken();
    				String resultMessage = "";
    				
    				if (ret == 0) {
    					resultMessage = getString(2131624251);
    				} else {
    					resultMessage = getString(2131624250);
    				}
    				
    				new AlertDialog.Builder(activity)
    				.setTitle(2131624328)
    				.setPositiveButton(2131624329, new DialogInterface.OnClickListener() {
    	    			public void onClick(DialogInterface dialog, int button) {}
    	    		}).setMessage(resultMessage).show();

    			}
    		})
    		.setNegativeButton(2131624327, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int button) {
    				setResult(RESULT_CANCELED);
    				finish();
    			}
    		}).setMessage(getString(2131624253)).show();
        }
	}
}
