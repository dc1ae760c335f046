/*
 * Lists the certificates stored on one storage medium so the user can pick one to export, then
 * opens a certificate password window for the choice. onCreate reads the call mode from the
 * launching intent, fixes the medium when the configuration allows only one, and sets up the
 * medium spinner. The list is filled by setUserCertItems, either at once or from the spinner's
 * selection callback. A tap rebuilds the same list to find the chosen entry and starts the
 * password window for a result. onActivityResult turns that result into a status code and finishes
 * this activity.
 */
package com.nortevia.xecure.yessign;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.keypad.SignCertPasswordWindowWithXK;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.transkey.SignCertPasswordWindowWithTransKey;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XDetailDataRowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SelectExportCertificateList extends ListActivity {
    public static final int MEDIA_APPDATA = 1;
    public static final int MEDIA_SDCARD = 0;
    public static final int mExportCertificateID = 72800;
    /**
     * Static, so it is shared by every instance; set from the "ChoiceAction" extra in onCreate and
     * read when a list item is tapped.
     */
    public static int mCallMode = -1;
    /**
     * Starts from the global default and is replaced by the configuration in onCreate or by the
     * spinner selection.
     */
    private int mMediaID;

    public SelectExportCertificateList() {
        mMediaID = XecureSmart.mDefaultMediaID;
    }

    private void setSpinner() {
        // When only one medium is allowed there is nothing to choose, so the spinner is shrunk to
        // zero size and made invisible (4).
        if (EnvironmentConfig.mSDCardOnlyUse || EnvironmentConfig.mAppDataOnlyUse) {
            View view = findViewById(R.id.Spinner);
            view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, 0));
            view.setVisibility(4);
        } else {
            Spinner spinner = (Spinner)findViewById(R.id.Spinner);
            ArrayList arrayList = new ArrayList();
            HashMap hashmap = new HashMap();
            hashmap.put("image", Integer.valueOf(R.drawable.down_key_sdcard_small_sel));
            hashmap.put("text", "SDCard");
            arrayList.add(hashmap);
            hashmap = new HashMap();
            hashmap.put("image", Integer.valueOf(R.drawable.down_key_phone_small_sel));
            hashmap.put("text", "\uC571\uB370\uC774\uD130");
            arrayList.add(hashmap);
            // The order in which the two entries are added sets the positions 0 and 1 that the
            // listener below switches on.
            spinner.setAdapter(new ImageTextSpinnerAdapter(this, arrayList));
            android.widget.AdapterView.OnItemSelectedListener onitemselectedlistener = new android.widget.AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView adapterview, View view, int i, long l)
                {
                    // 101 = SD card media, 1401 = app data media
                    switch(i)
                    {
                    default:
                        break;

                    case 0:
                        mMediaID = 101;
                        break;

                    case 1:
                        mMediaID = 1401;
                        break;
                    }
                    // Each new selection reloads the list for the chosen medium.
                    activity.setUserCertItems(mMediaID);
                }

                public void onNothingSelected(AdapterView adapterview)
                {
                }

                final SelectExportCertificateList activity;

                {
                    activity = SelectExportCertificateList.this;
                }
            };
            spinner.setOnItemSelectedListener(onitemselectedlistener);
        }
    }

    private void setUserCertItems(int i)
    {
        int j;
        ArrayList arraylist;
        CertMgr certmgr;
        String s;
        StringTokenizer stringtokenizer;
        arraylist = new ArrayList();
        // The value j is passed to getCertTree as a filter argument: 25 when expired certificates
        // are excluded, 0 otherwise.
        if(EnvironmentConfig.mExcludeExpiredCert)
            j = 25;
        else
            j = 0;
        certmgr = CertMgr.getInstance();
        // The medium ID is passed minus one, so 101 becomes 100; the reply is split on tabs and
        // newlines, and each token is parsed as a media ID.
        s = certmgr.getMediaList(i - 1, 1, 1);
        stringtokenizer = new StringTokenizer(s, "\t\n");
        while(stringtokenizer.hasMoreTokens())
        {
            int mediaId = Integer.parseInt(stringtokenizer.nextToken());
            s = certmgr.getCertTree(mediaId, 2, j, 5, "", null);
            // Entries are appended in the order the media are listed, which sets the row positions
            // the adapter shows.
            arraylist.addAll(XDetailDataParser.parse(s, 3, mediaId));
        }
        XDetailDataRowAdapter xdetaildatarowadapter = new XDetailDataRowAdapter(this, arraylist);
        setListAdapter(xdetaildatarowadapter);
    }

    protected void onActivityResult(int i, int j, android.content.Intent intent)
    {
        // Result code -1 (RESULT_OK) maps to status 12, 3 maps to 1, and 2 or 6 map to 13; any
        // other code returns early and leaves this screen open.
        if(j == -1)
        {
            // The launching intent is reused, so the caller gets back its own extras plus the
            // status key.
            intent = getIntent();
            intent.putExtra("xecure_smart_result_key", 12);
        } else
        if(3 == j)
        {
            intent = getIntent();
            intent.putExtra("xecure_smart_result_key", 1);
        } else
        if(2 == j || 6 == j)
        {
            intent = getIntent();
            intent.putExtra("xecure_smart_result_key", 13);
        } else
        {
            return;
        }
        // The activity always reports RESULT_OK; the outcome is carried only in the status extra.
        setResult(-1, intent);
        finish();
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.export_cert_select_list);
        // The value is -1 when the extra is absent, which matches neither export mode.
        mCallMode = getIntent().getIntExtra("ChoiceAction", -1);
        if(EnvironmentConfig.mSDCardOnlyUse)
            mMediaID = 101;
        else
        if(EnvironmentConfig.mAppDataOnlyUse)
            mMediaID = 1401;
        setSpinner();
        // Without the combined-media option the list is loaded here and the mark view is
        // collapsed. With it, the spinner's selection callback fills the list instead.
        if(!EnvironmentConfig.mSDCardAppDataUse)
        {
            setUserCertItems(mMediaID);
            View view = findViewById(R.id.MarkView);
            view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, 0));
            view.setVisibility(4);
        }
    }

    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j;
        ArrayList arraylist;
        CertMgr certmgr;
        String s;
        StringTokenizer stringtokenizer;
        arraylist = new ArrayList();
        super.onListItemClick(listview, view, i, l);
        if(EnvironmentConfig.mExcludeExpiredCert)
            j = 25;
        else
            j = 0;
        certmgr = CertMgr.getInstance();
        // The list is rebuilt here, not read from the adapter, so position i only matches the
        // tapped row if the certificate store has not changed since it was shown.
        s = certmgr.getMediaList(mMediaID - 1, 1, 1);
        stringtokenizer = new StringTokenizer(s, "\t\n");
        while(stringtokenizer.hasMoreTokens())
        {
            int mediaId = Integer.parseInt(stringtokenizer.nextToken());
            s = certmgr.getCertTree(mediaId, 2, j, 5, "", null);
            arraylist.addAll(XDetailDataParser.parse(s, 3, mediaId));
        }
        XDetailData xdetaildata = (XDetailData)arraylist.get(i);
        android.content.Intent intent;
        // The keypad options are checked in this order, so the basic window wins when several
        // flags are set.
        if(EnvironmentConfig.mBasicKeyUsage)
            intent = new Intent(this, SignCertPasswordWindow.class);
        else
        if(EnvironmentConfig.mMTransKeyUsage)
            intent = new Intent(this, SignCertPasswordWindowWithTransKey.class);
        else
        if(EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage)
            intent = new Intent(this, SignCertPasswordWindowWithXK.class);
        else
            intent = null;
        intent.putExtra("sign_cert_password_media_id_key", mMediaID);
        intent.putExtra("sign_cert_password_selected_cert_data_key", xdetaildata.getValueArray());
        // Call mode 0 selects a plain export and 2 an extended export; any other mode adds no
        // call-mode extra.
        if(mCallMode == 0)
            intent.putExtra("call_mode_key", "call_mode_export_certificate");
        else
        if(mCallMode == 2)
            intent.putExtra("call_mode_key", "call_mode_export_certificate_ex");
        // The reply arrives in onActivityResult, which looks only at the result code and never at
        // this request code.
        startActivityForResult(intent, 70510);
    }
}
