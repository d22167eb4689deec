/*
 * Opens a fixed web page in a WebView with JavaScript and zoom enabled, scaled so that a page laid
 * out WEBSITE_WIDTH pixels wide fits the screen width. onCreate runs initView, setListener and
 * fillData in that order; setListener looks up the WebView, so the layout set in initView must
 * come first.
 */
package com.solraren.ainuo.activityb;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;

public class WebSiteActivity extends BaseActivity {
	private static final String URL = "http://cloud.example/index_parent.html";
	private WebView webView;
	//网页的客户端宽度，高度为根据宽度自适应的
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

		setTitleBarTitle("官方网站");
		// The back control closes the screen with the reverse transition.
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
	}

	@Override
	public void setListener() {
		webView = (WebView) findViewById(R.id.wv_summary);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);// 启用JavaScript
		settings.setBuiltInZoomControls(true);// 是否可以缩放，默认false,必须与setSupportZoom(boolean
												// support)一起使用才有
		settings.setSupportZoom(true);// 是否可以缩放，默认true

		// 获取屏幕的宽度，按指定的客户端网页宽度计算初始缩放比例
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The initial scale is a percentage using integer division: a 720-pixel screen gives 720 *
		// 100 / 1050 = 68.
		int scale = screenWidth * 100 / WEBSITE_WIDTH;
		webView.setInitialScale(scale);
		webView.loadUrl(URL);

	}

	@Override
	public void fillData() {
	}

}
