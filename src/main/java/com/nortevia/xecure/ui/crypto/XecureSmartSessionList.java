/*
 * Lists the current sessions from the session manager, one row per parsed record, each showing the
 * session text and its user. Tapping a row opens the detail screen and passes it that row's server
 * address. setSessionInfo rebuilds three parallel arrays (address, session, user) from a fresh
 * list string and installs a new adapter over them. It runs on create and again when the detail
 * screen returns RESULT_OK with the delete-success flag, so a deleted session disappears from the
 * list.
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
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

import java.util.ArrayList;

/**
 * 세션 정보 목록 보기
 */
public class XecureSmartSessionList extends ListActivity {
    public static final int mXecureSmartSessionListID = 71200;
    /**
     * Extra key that the detail screen sets to true after a successful delete; it is read here
     * with false as the default.
     */
    public static final String mIsDeleteSessionSucceedKey = "is_delete_session_succeed_key";

    private String[] mSessions; //세션 목록
    private String[] mUsers;
    /**
     * Parallel to mSessions and mUsers: index i of each array comes from the same parsed record,
     * and row position i selects the address sent to the detail screen.
     */
    private String[] mXgateAddr;

    private ListView mListView;

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //XecureSmartSessionDetail 호출 (requestCode : 71100 & resultCode : -1)
        //세션 delete 성공이면
        if ((XecureSmartSessionDetail.mXecureSmartSessionDetailID == requestCode) &&
                (Activity.RESULT_OK == resultCode)) {
            // The detail screen returns RESULT_OK only together with the flag set to true, and a
            // back press returns RESULT_CANCELED, so only a real delete triggers a reload.
            if (data.getBooleanExtra(mIsDeleteSessionSucceedKey, false)) {
                //세션을 삭제시키면
                mListView.removeAllViewsInLayout();
                // Rebuilds the arrays and the adapter from a fresh list string, so the rows match
                // the manager's state after the delete.
                setSessionInfo();
            }
        }

    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_list);

        mListView = getListView();
        setSessionInfo();
    }

    /**
     * 선택한 세션의 상세 정보 화면으로 이동
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows with empty session text are not opened; the item at a position is the mSessions
        // entry, since the adapter is backed by that array.
        if (((String) l.getItemAtPosition(position)).length() == 0) return;
        Intent intent = new Intent(this, XecureSmartSessionDetail.class);
        intent.putExtra(XecureSmartSessionDetail.mXgateKey, mXgateAddr[position]);
        startActivityForResult(intent, XecureSmartSessionDetail.mXecureSmartSessionDetailID);
    }

    /**
     * 세션 정보 가져옴
     */
    public void setSessionInfo() {
        SessionMgr sessionMgr = SessionMgr.getInstance();
        String sessionWarehouse = sessionMgr.getSessionList();

        // On an empty list string the arrays and adapter are emptied, so a reload after the last
        // delete shows no rows.
        if (!"".equals(sessionWarehouse)) {
            // Format 1 records carry the address at value 0, the session text at 1 and the user at
            // 2; for example, a three-record string yields three-element arrays and three rows.
            ArrayList<XDetailData> xDataList = XDetailDataParser.parse(sessionWarehouse, 1);
            mSessions = new String[xDataList.size()];
            mUsers = new String[xDataList.size()];
            mXgateAddr = new String[xDataList.size()];

            for (int i = 0; i < xDataList.size(); i++) {
                String connAddr = xDataList.get(i).getValue(0);
                String session = xDataList.get(i).getValue(1);
                String user = xDataList.get(i).getValue(2);
                mXgateAddr[i] = connAddr;
                mSessions[i] = session;
                mUsers[i] = user;
            }
            setListAdapter(new SessionListAdapter(this));
        } else {
            mSessions = new String[0];
            mUsers = new String[0];
            mXgateAddr = new String[0];
            setListAdapter(new SessionListAdapter(this));
        }
    }


    /**
     * 세션 목록 어댑터
     */
    private class SessionListAdapter extends ArrayAdapter<String> {
        Activity activity;

        public SessionListAdapter(Activity activity) {
            // Backed by mSessions, so the row count is its length; getView indexes mUsers with the
            // same position, which holds because all three arrays are sized from the same record
            // count.
            super(activity, R.layout.session_list_item, mSessions);
            this.activity = activity;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;

            if (v == null) {
                LayoutInflater inflater = activity.getLayoutInflater();

                v = inflater.inflate(R.layout.session_list_item, null);

                holder = new ViewHolder();

                holder.sessionView = (TextView) v.findViewById(R.id.session_text_view);
                holder.userView = (TextView) v.findViewById(R.id.user_text_view);

                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            holder.sessionView.setText(mSessions[position]);
            // An empty user with a non-empty session shows the not-logged-in label; when both are
            // empty, the user field shows empty text.
            if (mUsers[position].length() == 0 && mSessions[position].length() != 0)
                holder.userView.setText(R.string.unlogin_status);
            else
                holder.userView.setText(mUsers[position]);

            return v;
        }

        private class ViewHolder {
            TextView sessionView;
            TextView userView;
        }
    }
}
