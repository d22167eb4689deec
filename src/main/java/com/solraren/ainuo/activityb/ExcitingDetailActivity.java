/*
 * Shows a web page whose address arrives in the "targetUrl" intent extra, in a zoomable WebView
 * under a titled bar. onCreate runs initView, setListener and fillData in that order, because
 * fillData loads into the WebView that setListener looks up.
 */
package com.solraren.ainuo.activityb;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;

public class ExcitingDetailActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_news_detail);
		setTitleBarTitle("精彩活动");
		// Back closes the screen and plays the back animation instead of the default one.
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExcitingDetailActivity.this.finish();
				ExcitingDetailActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});
	}

	@Override
	public void setListener() {
		webView = (WebView) findViewById(R.id.wv_news_detail);
		// Scale 100 starts the page at 100 percent before the user zooms.
		webView.setInitialScale(100);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public void fillData() {
		String targetUrl = getUrl();
		
		webView.loadUrl(targetUrl);
	}

	private String getUrl() {
		// The value is null if the starter sent no "targetUrl" extra.
		String url = getIntent().getStringExtra("targetUrl");
		Log.d("ExcitingDetailActivity", url);
		return url;
	}
}
