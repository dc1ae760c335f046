/*
 * Builds a tabbed certificate management screen whose four tabs each host their own activity:
 * CertManagerImport, CertManagerExport, CertManagerDelete and CertManagerPassChange. After the
 * tabs are added, onCreate styles every tab indicator with the menu height, a background and
 * centred, multi-line, bold black text, and highlights the first tab's title. onTabChanged then
 * resets all titles to black and colours the current one. The btnBack frame closes the screen
 * through onClick.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import kr.or.alvivik.openauth.R;

/**
 * 	공동인증서 관리자 화면Activity
 */
public class CertManagerActivity extends TabActivity implements View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * Tags are used in the order the tabs are added; index 0 is the tab highlighted at startup.
	 */
	private static final String TAB_TAGS[] = { "XecureLannoTixMgrImport",
			"XecureLannoTixMgrExport", "XecureLannoTixMgrDelete",
			"XecureLannoTixMgrPassChange" };

	public TabHost tabHost;
	FrameLayout closeButton;

	/**
	 * 뒤로 가기 버튼 처리!
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 	버튼 클릭시 동작
	 */
	@Override
	public void onClick(View v) {
		int nType = v.getId();
		// Only the back widget is handled; clicks from other views are ignored.
		if( nType == R.id.btnBack )		// 위젯 -> 뒤로가기
			finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.f03_cert_activity_cert_manger);

		closeButton = (FrameLayout) findViewById(R.id.btnBack);
		closeButton.setOnClickListener(this);

		getResources();
		tabHost = getTabHost();

		//인증서 가져오기
		Intent intentImport = new Intent().setClass(this, CertManagerImport.class);
		// Each tab's intent carries FLAG_ACTIVITY_CLEAR_TOP.
		intentImport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec tabSpecImport = tabHost.newTabSpec(TAB_TAGS[0])
				.setIndicator("인증서\n가져오기")
				.setContent(intentImport);
		tabHost.addTab(tabSpecImport);

		//인증서 내보내기
		Intent intentExport = new Intent().setClass(this, CertManagerExport.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentExport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec tabSpecExport = tabHost
				.newTabSpec(TAB_TAGS[1])
				.setIndicator("인증서\n내보내기")
				.setContent(intentExport);
		tabHost.addTab(tabSpecExport);

		//인증서 삭제
		Intent intentDelete = new Intent().setClass(this, CertManagerDelete.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentDelete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec tabSpecDelete = tabHost.newTabSpec(TAB_TAGS[2])
				.setIndicator("인증서\n삭제")
				.setContent(intentDelete);
		tabHost.addTab(tabSpecDelete);

		//비밀번호 변경
		Intent intentPassChange = new Intent().setClass(this, CertManagerPassChange.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentPassChange.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec tabSpecPassChange = tabHost.newTabSpec(TAB_TAGS[3])
				.setIndicator("비밀번호\n변경")
				.setContent(intentPassChange);
		tabHost.addTab(tabSpecPassChange);


		/* 탭 버튼 모양 설정 */
		int height = (int) getResources().getDimension(R.dimen.menu_height);

		// Sets the height on both the tab view and its title, and setSingleLine(false) lets the
		// "\n" in each label break onto a second line.
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			View tab = tabHost.getTabWidget().getChildAt(i);
			tab.setBackgroundResource(R.drawable.menu_bar_background);
			tab.getLayoutParams().height = height;

			TextView txtv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			txtv.setSingleLine(false);
			txtv.getLayoutParams().height = height;
			txtv.setTextColor(Color.parseColor("#000000"));
			txtv.setGravity(Gravity.CENTER);
			txtv.setTextSize(14);
			txtv.setPaintFlags(txtv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

		}

		//탭 버튼 글자색 설정
		TextView txtv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
		txtv.setTextColor(Color.parseColor("#007DFA"));

		tabHost.setOnTabChangedListener(this);

	}

	/**
	 * 	탭버튼을 클릭했을때 글자색 바꾸기
	 */
	@Override
	public void onTabChanged(String tabId) {

		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
			TextView txtv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			txtv.setTextColor(Color.parseColor("#000000"));
		}
		// getCurrentTab matches the widget child index because the tabs were added in the same
		// order as the widget's children.
		TextView txtv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
		txtv.setTextColor(Color.parseColor("#002F69"));
	}
}
