/*
 * Shows one session's details, picking the session by the server address passed in the launching
 * intent. The parsed session record fills four rows: status, connection time, server certificate
 * and user certificate. Tapping either certificate row opens a certificate detail screen with that
 * certificate's parsed values. The top button deletes the session and reports success back to the
 * session list through the result intent. setDetailInfo fills the row values and both certificate
 * records, so onCreate must call it before the adapter is set, since the adapter reads those
 * values by row position.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

/**
 * 세션 상세 정보 보기
 */
public class XecureSmartSessionDetail extends ListActivity {
    /**
     * Request code that the session list passes to startActivityForResult and then matches in its
     * onActivityResult.
     */
    public static final int mXecureSmartSessionDetailID = 71100;
    /**
     * Intent extra key holding the server address that selects the session for every manager query
     * below.
     */
    public static final String mXgateKey = "xgate_key";

    /////////////////////////////////////////////////////////////////////
    // Private Variables.
    /////////////////////////////////////////////////////////////////////
    private static final String[] mMainMsg = {"세션 상태", "연결 시간", "서버 인증서", "사용자 인증서"};

    private SessionMgr mSessionMgr;
    private XDetailData mXDetailData;

    /**
     * Parsed certificate records handed on by a row tap; mClientCertData stays null when the
     * session has no user certificate.
     */
    private XDetailData mServerCertData;
    private XDetailData mClientCertData;
    private String mCurXgateAddr;
    private TextView mSessionDetailView;
    /**
     * Row values in mMainMsg order; index 0 is the raw status code, which the adapter turns into a
     * label.
     */
    private String[] mSessionDetailInfo;

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * 상단 세션 삭제 버튼 클릭
     */
    protected void onClickTopButton() {
        // Only a zero return from deleteSession sends RESULT_OK with the success flag; on any
        // other return the activity finishes without setResult, so the list sees RESULT_CANCELED
        // and keeps its rows.
        Intent intent = new Intent();
        //세션 삭제 성공
        if (mSessionMgr.deleteSession(mCurXgateAddr) == 0) {
            intent.putExtra(XecureSmartSessionList.mIsDeleteSessionSucceedKey, true);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched before setDetailInfo, which queries this manager for the session record and both
        // certificates.
        mSessionMgr = SessionMgr.getInstance();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.session_detail);

        mSessionDetailView = (TextView) findViewById(R.id.session_detail_text_view);
        // Must run before the adapter is set: getView reads mSessionDetailInfo by position and
        // would find a null array otherwise.
        setDetailInfo();

        setListAdapter(new SessionDetailAdapter(this));

        final XecureSmartSessionDetail detail = XecureSmartSessionDetail.this;

        final Button btnTopButton = (Button) findViewById(R.id.common_top_view_button);
        btnTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail.onClickTopButton();
            }
        });
    }

    /**
     * 서버 인증서 또는 사용자 인증서 항목을 누르면 인증서 상세 정보 화면으로 이동
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, XecureLannoTixDetailInfo.class);

        // Positions follow mMainMsg: 2 is the server certificate and 3 the user certificate;
        // tapping status or connection time falls to default and opens nothing.
        switch (position) {
            case 2:
                intent.putExtra("parsed_xdetail_data_key", mServerCertData.getValueArray());
                break;
            case 3:
                // An empty user-certificate value means mClientCertData was left null, so the tap
                // is ignored instead of reading from it.
                if (mSessionDetailInfo[3].length() == 0) return;
                intent.putExtra("parsed_xdetail_data_key", mClientCertData.getValueArray());
                break;
            default:
                return;
        }

        startActivity(intent);
    }

    //////////////////////////////////////////////////////////////////////
    // Etc Methods.
    //////////////////////////////////////////////////////////////////////

    /**
     * 세션 상세 정보 세팅
     */
    public void setDetailInfo() {
        Intent intent = getIntent();
        mCurXgateAddr = intent.getStringExtra(XecureSmartSessionDetail.mXgateKey);
        // Format 2 parsing of the session detail string; the first record supplies the four row
        // values, so the parsed list must hold at least one record.
        mXDetailData = (XDetailData) XDetailDataParser.parse(mSessionMgr.getSessionDetail(mCurXgateAddr), 2).get(0);

        mSessionDetailView.setText(mCurXgateAddr);

        mSessionDetailInfo = new String[4];
        mSessionDetailInfo[0] = mXDetailData.getValue(0);
        mSessionDetailInfo[1] = mXDetailData.getValue(1);
        mSessionDetailInfo[2] = mXDetailData.getValue(2);
        mSessionDetailInfo[3] = mXDetailData.getValue(3);

        String serverCertString = mSessionMgr.getSessionServerCert(mCurXgateAddr);
        // The user certificate is the one the session signed with, found by its media and subject.
        String clientCertString = CertMgr.getInstance().getCertTree(mSessionMgr.getSessionClientMedia(mCurXgateAddr),
                2, 14, 0, mSessionMgr.getSessionClientRDN(mCurXgateAddr), null);

        // Format 0 parsing of the server certificate; its value array is what the detail screen
        // receives on a row-2 tap.
        mServerCertData = (XDetailData) XDetailDataParser.parse(serverCertString, 0).get(0);
        // A session without a user certificate has none to parse; its row opens nothing.
        mClientCertData = mSessionDetailInfo[3].length() == 0 ? null
                : (XDetailData) XDetailDataParser.parse(clientCertString, 0).get(0);
    }


    /////////////////////////////////////////////////////////////////////
    // Adapter
    /////////////////////////////////////////////////////////////////////

    private class SessionDetailAdapter extends ArrayAdapter<String> {
        Activity activity;

        public SessionDetailAdapter(Activity activity) {
            // Backed by mMainMsg, so the list always has four rows, and each position indexes both
            // mMainMsg and mSessionDetailInfo.
            super(activity, R.layout.session_detail_list_item, mMainMsg);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            ViewHolder holder;

            // Rows are reused: a row is inflated and its two text views cached in a ViewHolder tag
            // only when no recycled view is given.
            if (v == null) {
                LayoutInflater inflater = activity.getLayoutInflater();

                v = inflater.inflate(R.layout.session_detail_list_item, null);

                holder = new ViewHolder();

                holder.labelView = (TextView) v.findViewById(R.id.label_text_view);
                holder.valueView = (TextView) v.findViewById(R.id.value_text_view);

                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            holder.labelView.setText(mMainMsg[position]);
            // For the status row, the value "0" shows the unconnected label and any other value,
            // null included, shows the connected label; the other rows show their stored text
            // unchanged.
            if (position == 0) {
                if ("0".equals(mSessionDetailInfo[0]))
                    holder.valueView.setText(R.string.unconnected_status);
                else
                    holder.valueView.setText(R.string.connected_status);
            } else
                holder.valueView.setText(mSessionDetailInfo[position]);

            return v;
        }

        private class ViewHolder {
            TextView labelView;
            TextView valueView;
        }
    }
}
