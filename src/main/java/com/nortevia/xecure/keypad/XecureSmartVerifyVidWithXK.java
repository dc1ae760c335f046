/*
 * Activity that checks a user's certificate password and resident registration number on secure
 * keypad fields against a selected certificate, then returns the outcome to its caller. onCreate
 * reads the media ID and certificate data from the launching intent, fills the certificate labels
 * and sets up both keypads. The OK button runs onOKButtonClick, which validates input and either
 * verifies at once through returnResult or, for media 401, first opens PKCS11Password and resumes
 * in onActivityResult. Password and number bytes live in fields shared by these steps and are
 * cleared in finish and onBackPressed.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.ui.crypto.XecureLannoTixMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import kr.or.alvivik.openauth.R;

public class XecureSmartVerifyVidWithXK extends Activity {

	/*
	 * static 변수 모음
	 */
	public static final int mXecureSmartVerifyVidID = 79000;
	/**
	 * Intent extra key for the certificate's string array, which onCreate wraps in an XDetailData.
	 */
	public static final String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";
	/**
	 * Intent extra key for the media ID; if the extra is missing, onCreate falls back to -1, which
	 * takes the password branch.
	 */
	public static final String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";

	/*
	 * 전달 받아야하는 정보들(선택된 인증서, MediaID)
	 */
	private int mMediaID;
	/**
	 * The code reads index 0 to pick the media icon, 4 and 6 for labels, and 7 for the RDN that is
	 * passed to verification.
	 */
	private XDetailData mSelectedData;
	
	/*
	 * 보안 UI 모듈 사용을 위한 변수들
	 */
	
	private byte[] mPassword = null;
	/**
	 * Held as fields, not locals, so returnResult can still use them after the PKCS11Password
	 * round trip, and finish or onBackPressed can clear them.
	 */
	private byte[] mVid = null;
	
	/**
	 * Both fields are bound in setKeyPad and read only when OK is pressed.
	 */
	private XKEditText mPasswordTextView = null;
	private XKEditText mVidNumberView = null;

	/*
	 * 기타 변수들
	 */
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	

	/**
	 * 확인 버튼 이벤트 처리
	 * 
	 * @param v
	 */
	private void onOKButtonClick(View v) {
		CertMgr certMgr = CertMgr.getInstance();
		XTopView view = (XTopView) XecureSmartVerifyVidWithXK.this
				.findViewById(R.id.xecure_dialog_top_view);
		String rdn = mSelectedData.getValue(7);
		// getBytes uses the platform default charset.
		mPassword = mPasswordTextView.getData().getBytes();
		mVid = mVidNumberView.getData().getBytes();

		// Error state is reset before any check; lastErrMsg is read below only when the password
		// check fails.
		mCoreUtil.resetError();
		// 401: PKCS#11 매체
		if (mMediaID != 401) {
			// An empty password shows a message and keeps the screen open; a nonzero
			// verifyPassword result shows the error text and also stays.
			if ((mPassword == null) || (mPassword.length == 0)) {
				String des = XecureSmartVerifyVidWithXK.this.getString(2131624255);
				view.setDescription(des);
				return;
			} else if (certMgr.verifyPassword(mMediaID,
					14, rdn, mPassword) != 0) {
				view.setDescription(mCoreUtil.lastErrMsg());
				return;
			}
		}
		// This check runs after the password check, so a bad password is reported before an empty
		// number.
		if ((mVid == null) || (mVid.length == 0)) {
			String des = XecureSmartVerifyVidWithXK.this.getString(2131624341);
			view.setDescription(des);
			return;
		} else if (mMediaID == 401) {
			// The reply arrives in onActivityResult with this request code; verification
			// continues there only on RESULT_OK.
			startActivityForResult(new Intent(
					XecureSmartVerifyVidWithXK.this, PKCS11Password.class),
					PKCS11Password.mPKCS11PasswordID);
		} else {
			// Other media are verified right away with the password that has just passed
			// verifyPassword.
			XecureSmartVerifyVidWithXK.this.returnResult();
		}
	}

	/**
	 * 본인 확인 결과값을 반환한다.
	 */
	private void returnResult() {
		CertMgr certMgr = CertMgr.getInstance();
		String rdn = mSelectedData.getValue(7);
		Intent intent = new Intent(XecureSmartVerifyVidWithXK.this, XecureLannoTixMgrUser.class);
		// A return of 0 means the owner matches; the caller gets RESULT_OK with the result extra
		// set to 0, otherwise result code 2 with no extra.
		if (certMgr.verifyCertOwner(mMediaID, 14, rdn,
				mPassword, mVid) == 0) {
			intent.putExtra("xecure_smart_cert_mgr_result_key", 0);
			XecureSmartVerifyVidWithXK.this.setResult(RESULT_OK, intent);
			XecureSmartVerifyVidWithXK.this.finish();
		} else {
			XecureSmartVerifyVidWithXK.this.setResult(2, intent);
		}
		XecureSmartVerifyVidWithXK.this.finish();
	}

	/**
	 * 키패드를 사용할 env 설정을 한다.
	 */
	private void setKeyPad() {
		mPasswordTextView = (XKEditText) findViewById(R.id.password_text_view);
		mVidNumberView = (XKEditText) findViewById(R.id.vid_num_text_view);

		// The password keypad gets type 1 while the number keypad is set to type 0 further down.
		int keypadType = 1;
		// 0: 일반 보기, 1: 전체 화면 보기
		int viewType = 0;
		// The full-view flag wins; the normal-view layout is applied only when full view is off.
		if(EnvironmentConfig.mXecureKeypadFullViewUsage)
		{
			viewType = 1;
			mPasswordTextView.setSubTitle("비밀번호");
			mVidNumberView.setSubTitle("주민등록번호");
		}
		else if(EnvironmentConfig.mXecureKeypadNormalViewUsage)
		{
			mPasswordTextView.setLayoutIdentifier(R.id.xecure_keypad_layout_normal);
			mVidNumberView.setLayoutIdentifier(R.id.xecure_keypad_layout_normal);
		}
		
		// Full view adds an input button and replaces the subtitles set above with string
		// resources.
		if(viewType == 1)
		{
			mPasswordTextView.setUseInputButton(true);
			mVidNumberView.setUseInputButton(true);
			mPasswordTextView.setSubTitle(this.getString(R.string.password));
			mVidNumberView.setSubTitle(this.getString(2131624159));
		}
		
		mPasswordTextView.setXKViewType(viewType);
		mPasswordTextView.setXKKeypadType(keypadType);
		
		mVidNumberView.setXKViewType(viewType);
		mVidNumberView.setXKKeypadType(0);
		// Limits the number field to 13 characters.
		mVidNumberView.setXKKeypadMaxLength(13);
	}

	/*
	 * finish를 오버라이드 하여 메모리 포인터를 초기화의도
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Every exit through finish, including both paths in returnResult and onActivityResult,
		// clears the password and number bytes first.
		XUtil.resetByteArray(mPassword, mVid);
		super.finish();
	}

	/*
	 * 이전 액티비티에서 받은 데이터를 처리하기 위함
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the PKCS#11 password screen continues to verification; code 100 is
		// passed on to the caller, and any other code closes this screen without setting a result
		// here.
		if (requestCode == PKCS11Password.mPKCS11PasswordID) {
			if (resultCode == RESULT_OK) {
				this.returnResult();
			} else {
				if (resultCode == 100) {
					this.setResult(resultCode);
				}
				this.finish();
			}
		}

		// Replies from the keypad module: 0 is ignored and 200000 shows a failure toast.
		if(requestCode == XKConstants.XKKeypadRequestCode)
		{
			if(resultCode == 0)
			{
				
			}
			else if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000)
			{
				Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/*
	 * 백버튼을 눌렀을 때 이벤트 발생시킴
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back clears the bytes before the default handling closes the activity.
		XUtil.resetByteArray(mPassword, mVid);
		super.onBackPressed();
	}

	/**
	 * 화면 및 버튼 이벤트 설정
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * initialize
		 */
		super.onCreate(savedInstanceState);
		
		setContentView(2131492952);
		
		/*
		 * get data from intent
		 */
		Intent intent = this.getIntent();
		// The media ID decides both the hidden password row below and the verification path on OK.
		mMediaID = intent.getIntExtra(mMediaIDKey, -1);
		mSelectedData = new XDetailData(intent
				.getStringArrayExtra(mSelectedCertDataKey), 0);


		// PKCS#11 media take their password from a separate screen, so the password row is hidden
		// here.
		if (mMediaID == 401) {
			View view = this.findViewById(R.id.password_layout);
			view.setVisibility(View.GONE);
		}
		ImageView media_icon = (ImageView) findViewById(com.tnkfactory.ad.R.id.icon);
		TextView subject = (TextView) findViewById(R.id.select_cert_name);
		TextView description = (TextView) findViewById(R.id.info);
		TextView validdate = (TextView) findViewById(R.id.expired_info);
		// The icon is chosen by the string at index 0; any value other than "0", "1" or "2" leaves
		// the layout's default icon.
		if ("0".equals(mSelectedData.getValue(0)))
			media_icon.setImageResource(2131230804);
		else if ("1"
				.equals(mSelectedData.getValue(0)))
			media_icon.setImageResource(2131230806);
		else if ("2"
				.equals(mSelectedData.getValue(0)))
			media_icon.setImageResource(2131230805);

		// The title shows the CN taken from the same RDN that verification uses.
		subject.setText(XUtil.getCNFromRDN(mSelectedData
				.getValue(7)));
		description.setText(mSelectedData
				.getKeyText(4)
				+ " : "
				+ mSelectedData.getValue(4));
		validdate.setText(mSelectedData
				.getKeyText(6)
				+ " : "
				+ mSelectedData.getValue(6));

		// Must run after setContentView, since it looks up the keypad views in the inflated
		// layout.
		setKeyPad();
		
		Button ok_button = (Button) XecureSmartVerifyVidWithXK.this
				.findViewById(R.id.xecure_dialog_ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XecureSmartVerifyVidWithXK.this.onOKButtonClick(v);
			}
		});

		TextView tv = (TextView) XecureSmartVerifyVidWithXK.this
				.findViewById(R.id.empty_text);
		// Makes the empty text view focusable in touch mode.
		tv.setFocusableInTouchMode(true);
	}
}
