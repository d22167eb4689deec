/*
 * Shows an introduction page in a WebView. initView sets the layout, title and back button.
 * setListener finds the WebView, turns on single-column layout, JavaScript and zoom, then loads
 * the fixed URL. The settings are applied before loadUrl so that the first load already uses them.
 */
package com.solraren.ainuo.activityb;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solraren.ainuo.app.BaseActivity;

/**
 * 简介界面
 * 
 */
public class SummaryActivity extends BaseActivity {

	private WebView webView;

	// 网页打开地址
	private static final String URL = "http://cloud.edu-portal.example/services/introduction.html";

	public static final int WEBSITE_WIDTH = 1050;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_summary);

		setTitleBarTitle("简介");

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the screen with the back-style transition animations.
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
	}

	@Override
	public void setListener() {
		webView = (WebView) this.findViewById(R.id.wv_summary);
		WebSettings settings = webView.getSettings();

		// Single-column layout puts the page content into one column the width of the view.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		settings.setJavaScriptEnabled(true);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放
		settings.setBuiltInZoomControls(true);
		// 设置是否支持缩放
		settings.setSupportZoom(true);

		webView.loadUrl(URL);
	}

	@Override
	public void fillData() {

	}

}
