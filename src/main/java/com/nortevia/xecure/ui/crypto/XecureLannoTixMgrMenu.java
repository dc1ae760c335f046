/*
 * Builds the action buttons of a certificate manager's slide-out menu and runs the action each
 * button stands for. One shared instance comes from getInstance, which rebinds it to the calling
 * Activity on every call. setCertOperationMenu or setUsimCertOperationMenu stores the selected
 * certificate, media ID, menu type and USIM position. initializePanelMenus then picks the buttons
 * for that type, and addImageButton builds each one. The click handlers read those stored fields
 * only when clicked, so a button acts on the most recent setup, not on the one current when it was
 * built. Each action opens a dialog or starts an Activity, often picking its class from the keypad
 * flags in EnvironmentConfig.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.keypad.CopyCertToUsimWithXK;
import com.nortevia.xecure.keypad.UsimCertDeleteWithXK;
import com.nortevia.xecure.keypad.UsimCertVerifyOwnerWithXK;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.keypad.XecureSmartMoveCertificateToAppDataWithXK;
import com.nortevia.xecure.keypad.XecureSmartVerifyVidWithXK;
import com.nortevia.xecure.ui.menu.XSlideMenuPanel;
import com.nortevia.xecure.ui.transkey.CopyCertToUsimWithTranskey;
import com.nortevia.xecure.ui.transkey.UsimCertDeleteWithTranskey;
import com.nortevia.xecure.ui.transkey.UsimCertVerifyOwnerWithTranskey;
import com.nortevia.xecure.ui.transkey.XecureSmartChangePasswordWithTransKey;
import com.nortevia.xecure.ui.transkey.XecureSmartMoveCertificateToAppDataWithTransKey;
import com.nortevia.xecure.ui.transkey.XecureSmartVerifyVidWithTransKey;
import com.nortevia.xecure.usim.CopyCertToUsim;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.usim.UsimCertDelete;
import com.nortevia.xecure.usim.UsimCertSeeDetailInfo;
import com.nortevia.xecure.usim.UsimCertVerifyOwner;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;

import java.util.ArrayList;

import lannotix.SmartUsimHandle;

/**
 * Holds the state shared by all menu buttons; one process-wide instance is handed out by
 * getInstance.
 */
public class XecureLannoTixMgrMenu {
	/**
	 * Selected certificate; getValueArray() is sent whole as an Intent extra, and entry 7 is
	 * passed wherever a subject DN is expected (delete and root verification).
	 */
	private XDetailData mPassedCertData = null;

    /**
     * Menu item codes compared only inside addImageButton; they must stay distinct so each code
     * reaches exactly one branch.
     */
    private final int mSeeDetail = 1;
    private final int mDelete = 2;
    private final int mVerifyOwner = 3;
    private final int mChangePassword = 4;
    private final int mExport = 5;
    private final int mImport = 6;
    private final int mVerifyRoot = 7;
    private final int mCertCopy = 8;
    private final int mMoveCert = 9; 
    private final int mCopyCertToUsim = 10;
    private final int mSeeDetailUsim = 11;
    private final int mDeleteUsim = 12;
    private final int mVerifyOwnerUsim = 13;
    private final int mChangePasswordUsim = 14;

    /**
     * Activity used to build buttons and dialogs and to start Activities; deleteCert also casts it
     * to a list screen, so it must match the current menu type.
     */
    private Activity mCallerContext; 
    /**
     * Media ID of the selected certificate; several actions branch on it (for example, 401 blocks
     * password change and copy).
     */
    private int mMediaID;
    
    /**
     * Reused across setups: cleared rather than reallocated, and the same list object is handed to
     * the panel each time.
     */
    ArrayList<ImageButton> mPanelMenuList;

    /**
     * One of the CertMenuType values; deleteCert uses it to choose which Activity class refreshes
     * its list after a delete.
     */
    private int mCertType;
    
    //
    // USIM cert
    //
    private SmartUsimHandle mSmartUsim;
    /**
     * Index of the certificate on the USIM; set only by setUsimCertOperationMenu and forwarded as
     * the "Position" extra.
     */
    private int mPosition;

	/**
	 * volatile so a thread reading it outside getInstance sees a fully built instance.
	 */
	private static volatile XecureLannoTixMgrMenu mUniqueXecureLannoTixMgrMenuInstance;    
    
    /**
     * Private so instances come only through getInstance.
     */
    private XecureLannoTixMgrMenu(Activity callerContext) {
    	mCallerContext = callerContext; 
    }
    
    /**
     * Creates one button for a menu code, with an image and a click listener that calls the
     * matching action. Content description is set only for branches that fall through to the end.
     * Export, move, import and cert-copy return early without one, and an unknown code returns a
     * bare button with no image or listener.
     */
    private ImageButton addImageButton(int currentMenu, final XSlideMenuPanel panel) {
        ImageButton button = new ImageButton(mCallerContext);
        String buttonname = null;

        if(mSeeDetail == currentMenu){

            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) { seeDetailCert(); }}
            );

        	button.setImageResource(R.drawable.xs_btn_cert_details);
        	buttonname = "자세히 보기";
        } else if(mDelete == currentMenu){
        	// The panel is hidden before the delete confirmation dialog opens; the USIM delete
        	// button below does the same.
        	button.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View arg0) { panel.hide(); deleteCert();}}
        		);
        	button.setImageResource(R.drawable.xs_btn_cert_delete);
            buttonname = "삭제";
        } else if(mVerifyOwner == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_verify_owner);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) { verifyOwnerCert(); }}
        		);
        	buttonname = "소유자 검증";
        } else if(mChangePassword == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_change_password);
        	button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changePasswordCert();
				}
			});
        	buttonname = "암호변경";
        } else if(mExport == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_export);
            // Export and import only show the not-supported dialog.
            button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertNotSupport();
				}
			});    
        	return button;
        } else if(mMoveCert == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_move);
        	button.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
            			moveCert();
        		}
        	});
        	return button;
        } else if(mImport == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_import);
        	button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertNotSupport();
				}
			});
        	return button;
        } else if(mVerifyRoot == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_verify_issuer);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) { verifyRoot(); }}
        		);
        	buttonname = "루트인증기관검증";
        } else if(mCertCopy == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_move_to_smartphone);
        	button.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			copyCert();
        		}
        	});
        	return button;
        } else if(mCopyCertToUsim == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_move_to_smartphone);
        	button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					copyCertToUsim();
				}
			});
        	buttonname = "USIM 으로 인증서 복사";
        } else if(mSeeDetailUsim == currentMenu){
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) { seeDetailUsimCert(); }}
            );
        	button.setImageResource(R.drawable.xs_btn_cert_details);
        	buttonname = "USIM 인증서 자세히 보기";
        } else if(mDeleteUsim == currentMenu){
        	button.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View arg0) { panel.hide(); deleteUsimCert();}}
        		);
        	button.setImageResource(R.drawable.xs_btn_cert_delete);
            buttonname = "USIM 인증서 삭제";
        } else if(mVerifyOwnerUsim == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_verify_owner);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) { verifyOwnerUsimCert(); }}
        		);
        	buttonname = "USIM 인증서 소유자 검증";
        } else if(mChangePasswordUsim == currentMenu){
        	button.setImageResource(R.drawable.xs_btn_cert_change_password);
        	button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					changePasswordUsimCert();
				}
			});
        	buttonname = "USIM 인증서 암호변경";
        } else{
        	return button;
        }
        button.setContentDescription(buttonname);
        return button;       
    }
    
    /**
     * Stores the selection that the click handlers read later, then rebuilds and installs the
     * menu; must be called again whenever the selected certificate changes.
     */
    public void setCertOperationMenu(int mediaid, XDetailData passedCertData, int currentDirOriginal, XSlideMenuPanel panel)
    {
    	mMediaID = mediaid;
    	mPassedCertData = passedCertData; 
    	mCertType = currentDirOriginal;
        initializePanelMenus(currentDirOriginal, panel);
        panel.setMenuItems(mPanelMenuList);
    }
    
    /**
     * Same as setCertOperationMenu, but also records the USIM position that the USIM delete and
     * verify actions forward.
     */
    public void setUsimCertOperationMenu(int mediaid, XDetailData passedCertData, 
    		int certType, XSlideMenuPanel panel, int position, SmartUsimHandle smartUsim)
    {
    	mMediaID = mediaid; 
    	mPassedCertData = passedCertData;
    	mCertType = certType;
        
    	mPosition = position;
    	
        initializePanelMenus(certType, panel);
        panel.setMenuItems(mPanelMenuList);    	
    }

    /**
     * Fills mPanelMenuList by menu type. Example: USER_SDCARD with both mSDCardAppDataUse and
     * mUsimUse true gives six buttons in order: detail, delete, verify owner, change password,
     * move, copy to USIM. ROOT gives detail and root verify. A type matching no branch leaves the
     * list empty.
     */
    private void initializePanelMenus(int currentDirOriginal, XSlideMenuPanel panel)
    {
    	if(mPanelMenuList == null) {
    		mPanelMenuList = new ArrayList<ImageButton>();
    	} else {
    		mPanelMenuList.clear();
    	}

        if(CertMenuType.USER_SDCARD == currentDirOriginal) {
            mPanelMenuList.add(addImageButton(mSeeDetail, panel));
            mPanelMenuList.add(addImageButton(mDelete, panel));
            mPanelMenuList.add(addImageButton(mVerifyOwner, panel));
            mPanelMenuList.add(addImageButton(mChangePassword, panel));
            
            // Move to app data is offered only for SD card certificates; app-data certificates
            // skip this step.
            if(EnvironmentConfig.mSDCardAppDataUse == true) {
            	mPanelMenuList.add(addImageButton(mMoveCert, panel));
            }
            
            if(EnvironmentConfig.mUsimUse == true) {
            	mPanelMenuList.add(addImageButton(mCopyCertToUsim, panel));
            }
	        
        } else if(CertMenuType.ROOT == currentDirOriginal) {
            mPanelMenuList.add(addImageButton(mSeeDetail, panel));
            mPanelMenuList.add(addImageButton(mVerifyRoot, panel));
            
        } else if(CertMenuType.PUBLIC == currentDirOriginal) {
            mPanelMenuList.add(addImageButton(mSeeDetail, panel));
            mPanelMenuList.add(addImageButton(mDelete, panel));
            
        } else if(CertMenuType.USER_APPDATA == currentDirOriginal) {
            mPanelMenuList.add(addImageButton(mSeeDetail, panel));
            mPanelMenuList.add(addImageButton(mDelete, panel));
            mPanelMenuList.add(addImageButton(mVerifyOwner, panel));
            mPanelMenuList.add(addImageButton(mChangePassword, panel));
            
            if(EnvironmentConfig.mUsimUse == true) {
                mPanelMenuList.add(addImageButton(mCopyCertToUsim, panel));
            }
            
        } else if(CertMenuType.USER_USIM == currentDirOriginal) {
            mPanelMenuList.add(addImageButton(mSeeDetailUsim, panel));
            mPanelMenuList.add(addImageButton(mDeleteUsim, panel));
            mPanelMenuList.add(addImageButton(mVerifyOwnerUsim, panel));
        	mPanelMenuList.add(addImageButton(mChangePasswordUsim, panel));
            
        }
    }

	/**
	 * Non-cancelable notice; the OK handler is empty, and pressing it just closes the dialog.
	 */
	private void alertNotSupport() {
		new AlertDialog.Builder(mCallerContext)
        .setTitle(R.string.xs_alert_title)
        .setMessage(R.string.xs_not_supportted)
        .setCancelable(false)
        .setPositiveButton(R.string.xs_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Opens the detail screen with the certificate's value array and its media ID.
	 */
	private void seeDetailCert() {

    	Intent intent = new Intent(mCallerContext, XecureLannoTixDetailInfo.class);
    	intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
    	intent.putExtra("cert_location_key", mMediaID);
    	mCallerContext.startActivity(intent);
    }
    
	/**
	 * Asks for confirmation, then deletes through CertMgr. The delete is wrapped in a CallBack so
	 * that one path can run it at once and another can run it after a password screen.
	 */
	private void deleteCert() {
    	
        CallBack callback = new CallBack() {
			@Override
			public void onCallBack() {
				// Arguments are the media ID, the constant 3, and entry 7 of the certificate data;
				// a result of 0 counts as success.
				int result = CertMgr.getInstance().deleteCertificateWithSubjectDN(mMediaID, 3, mPassedCertData.getValue(7));
		        XSLog.d(getClass().getName()+"::DeleteCert result : "+result);
		        // update list
		        if( result == 0 ) {
		        	// USER_USIM has no case, so a successful delete from that type refreshes
		        	// nothing.
		        	switch(mCertType) {
		        	case CertMenuType.USER_SDCARD:
		        	case CertMenuType.USER_APPDATA:
		            	((XecureLannoTixMgrUser)mCallerContext).refreshCertList();
		            	break;
		        	case CertMenuType.PUBLIC:
		            	((XecureLannoTixMgrPublic)mCallerContext).refreshCertList();
		        		break;
		        	case CertMenuType.ROOT:
		            	((XecureLannoTixMgrRoot)mCallerContext).refreshCertList();
		        		break;
		        	}
				}
		        
			}
		};
        
    	new AlertDialog.Builder(mCallerContext)
        .setTitle(R.string.xs_alert_title)
        .setMessage(R.string.xs_delete_selected_cert)
        .setCancelable(false)
        .setPositiveButton(R.string.xs_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// For media 401 the callback is stored in ActivityData.parameters under its
				// hashCode string, and the same string is sent as the "callback" extra to
				// PKCS11Password. Every other media ID runs the delete immediately.
				if( mMediaID == 401) {
					ActivityData.parameters.put(String.valueOf(callback.hashCode()), callback);

					Intent intent = new Intent(mCallerContext, PKCS11Password.class);
					intent.putExtra("callback", String.valueOf(callback.hashCode()));
					mCallerContext.startActivityForResult(intent, PKCS11Password.mPKCS11PasswordID);
				} else {
					callback.onCallBack();
				}
			}
		})
    	.setNegativeButton(R.string.xs_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();   	
    }
	
	/**
	 * Keypad flags are checked in a fixed order (basic, then TransKey, then full or normal XK);
	 * the first true flag picks the owner-verification screen, started with request code 79000.
	 */
	private void verifyOwnerCert() {

		Intent intent = null;
		
		if (EnvironmentConfig.mBasicKeyUsage) {
			intent = new Intent(mCallerContext, XecureSmartVerifyVid.class);
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mCallerContext, XecureSmartVerifyVidWithTransKey.class);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mCallerContext, XecureSmartVerifyVidWithXK.class);
		}
		intent.putExtra("xecure_smart_verify_vid_media_id_key", mMediaID);
		intent.putExtra("xecure_smart_verify_vid_data_key", mPassedCertData.getValueArray());
		mCallerContext.startActivityForResult(intent, 79000);
	}
	
	/**
	 * Sends entry 7 of the certificate data as the subject DN to the root verification screen; no
	 * result is requested.
	 */
	private void verifyRoot() {
		String sSubjectDN = mPassedCertData.getValue(7);
		Intent intent = new Intent(mCallerContext, XecureSmartVerifyRoot.class);
		intent.putExtra("verify_root_cert_subject_rdn_key", sSubjectDN);
		mCallerContext.startActivity(intent);
	}
	
    /**
     * Media 401 gets the not-supported dialog instead; otherwise the keypad flags choose the
     * screen, started with request code 78000.
     */
    private void changePasswordCert() {
		Intent intent = null;
		
		if (mMediaID == 401) {
			alertNotSupport();
			return;
		}

		if (EnvironmentConfig.mBasicKeyUsage) {
			intent = new Intent(mCallerContext, XecureSmartChangePassword.class);
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mCallerContext,
					XecureSmartChangePasswordWithTransKey.class);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mCallerContext, XecureSmartChangePasswordWithXK.class);
		}
		intent.putExtra("xecure_smart_changepw_media_id_key", mMediaID);
		intent.putExtra("xecure_smart_changepw_data_key",
				mPassedCertData.getValueArray());

		mCallerContext.startActivityForResult(intent, 78000);

	}
	
	/**
	 * Source and destination media IDs are fixed at 101 and 1401, whatever mMediaID holds; request
	 * code 120000.
	 */
	public void moveCert() {
		Intent intent = null;
		
		if (EnvironmentConfig.mBasicKeyUsage) {
			intent = new Intent(mCallerContext, XecureSmartMoveCertificateToAppData.class);
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mCallerContext,
					XecureSmartMoveCertificateToAppDataWithTransKey.class);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mCallerContext, XecureSmartMoveCertificateToAppDataWithXK.class);
		}

		intent.putExtra("mSrcMediaID", 101);
		intent.putExtra("mDstMediaID", 1401);
		intent.putExtra("sign_cert_password_selected_cert_data_key", mPassedCertData.getValueArray());
		mCallerContext.startActivityForResult(intent, 120000);
	}
	
	/**
	 * Media 401 is refused first, so the destination is 401 only when the source is 101. Example:
	 * source 101 gives destination 401, and source 201 gives destination 101.
	 */
	private void copyCert() {
		
		if(mMediaID == 401) {
			alertNotSupport();
			return;
		}
		
		Intent intent = null;

		intent = new Intent(mCallerContext, CopyCertificate.class);
		intent.putExtra("copy_cert_src_media_id_key", mMediaID);
		intent.putExtra("copy_cert_dst_media_id_key",
				mMediaID == 101 ? 401
						: 101);
		intent.putExtra("copy_cert_selected_cert_data_key",
				mPassedCertData.getValueArray());

		mCallerContext.startActivityForResult(intent, CopyCertificate.mCopyCertificateID);
	}
	
	/**
	 * Each keypad branch sends the same extras; with no keypad flag set the method returns without
	 * starting anything.
	 */
	private void copyCertToUsim() {
		
		Intent intent = null;

		if (EnvironmentConfig.mBasicKeyUsage) {
			intent = new Intent(mCallerContext, CopyCertToUsim.class);
			intent.putExtra("mSrcMediaID", mMediaID);
			intent.putExtra("sign_cert_password_selected_cert_data_key",
					mPassedCertData.getValueArray());
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mCallerContext,
					CopyCertToUsimWithTranskey.class);
			intent.putExtra("mSrcMediaID", mMediaID);
			intent.putExtra("sign_cert_password_selected_cert_data_key",
					mPassedCertData.getValueArray());
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mCallerContext, CopyCertToUsimWithXK.class);
			intent.putExtra("mSrcMediaID", mMediaID);
			intent.putExtra("sign_cert_password_selected_cert_data_key",
					mPassedCertData.getValueArray());
		} else {
			return;
		}
		mCallerContext.startActivityForResult(intent, 130000);
	}
	
	// USIM 인증서 Menu
	private void seeDetailUsimCert() {
    	// Unlike seeDetailCert, no media ID is sent, only the certificate value array.
    	Intent intent = new Intent(mCallerContext, UsimCertSeeDetailInfo.class);
    	
    	intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());

    	mCallerContext.startActivity(intent);
	}
	
	/**
	 * Builds a SmartUsimParcelable from null and sends it with the position and certificate data
	 * to the delete screen chosen by the keypad flags; request code 140000. With no keypad flag
	 * set nothing is started.
	 */
	private void deleteUsimCert() {
		SmartUsimParcelable parcelable = new SmartUsimParcelable(null);
		Intent intent = null;
		
		if (EnvironmentConfig.mBasicKeyUsage) {
			intent = new Intent(mCallerContext, UsimCertDelete.class);
			intent.putExtra("Position", mPosition);
			intent.putExtra("SmartUsim", parcelable); 
			intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mCallerContext,
					UsimCertDeleteWithTranskey.class);
			intent.putExtra("Position", mPosition);
			intent.putExtra("SmartUsim", parcelable); 
			intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mCallerContext, UsimCertDeleteWithXK.class);
			intent.putExtra("Position", mPosition);
			intent.putExtra("SmartUsim", parcelable); 
			intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		} else {
			return;
		}
		mCallerContext.startActivityForResult(intent, 140000);
	}
	
	/**
	 * Same extras and flag order as deleteUsimCert, targeting the owner-verification screens with
	 * request code 150000.
	 */
	private void verifyOwnerUsimCert() {
		
		SmartUsimParcelable parcelable = new SmartUsimParcelable(null);
		Intent intent = null;
		
		if (EnvironmentConfig.mBasicKeyUsage) {
			intent = new Intent(mCallerContext, UsimCertVerifyOwner.class);
			intent.putExtra("Position", mPosition);
			intent.putExtra("SmartUsim", parcelable); 
			intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		} else if (EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mCallerContext,
					UsimCertVerifyOwnerWithTranskey.class);
			intent.putExtra("Position", mPosition);
			intent.putExtra("SmartUsim", parcelable); 
			intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage
				|| EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mCallerContext, UsimCertVerifyOwnerWithXK.class);
			intent.putExtra("Position", mPosition);
			intent.putExtra("SmartUsim", parcelable); 
			intent.putExtra("parsed_xdetail_data_key", mPassedCertData.getValueArray());
		} else {
			return;
		}
		mCallerContext.startActivityForResult(intent, 150000);
	}

    private void changePasswordUsimCert() {

		
	}

    /**
     * Menu types accepted by initializePanelMenus and stored in mCertType; the values must stay
     * distinct.
     */
    public static class CertMenuType {
        public static final int USER_SDCARD = 0;
        public static final int PUBLIC = 1;
        public static final int ROOT = 2;
        public static final int USER_APPDATA = 3;
        public static final int USER_USIM = 4;
    }
    
    /**
     * Creates the instance on the first call only. Every call replaces mCallerContext, so dialogs
     * and results go to the last Activity that asked, while the certificate selection from the
     * previous setup stays in place.
     */
    public static synchronized XecureLannoTixMgrMenu getInstance(Activity callerContext) {
    	
    	if( mUniqueXecureLannoTixMgrMenuInstance == null ) {
    		mUniqueXecureLannoTixMgrMenuInstance = new XecureLannoTixMgrMenu(callerContext);
    	}
    	mUniqueXecureLannoTixMgrMenuInstance.mCallerContext = callerContext;
    	
    	return mUniqueXecureLannoTixMgrMenuInstance;
    }
}
