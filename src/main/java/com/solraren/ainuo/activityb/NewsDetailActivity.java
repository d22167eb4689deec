/*
 * Shows one news article by loading into a WebView the URL passed as the "targetUrl" extra.
 * onCreate's order matters: initView sets the layout, setListener finds the WebView, and fillData
 * loads the URL into it.
 */
package com.solraren.ainuo.activityb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.solraren.ainuo.app.BaseActivity;

/**
 * 校园新闻 详情
 * 
 */
public class NewsDetailActivity extends BaseActivity {

	private WebView webView;

	/**
	 * 调用父类 Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		// Must come after setListener, because fillData uses the webView that setListener assigns.
		fillData();
	}

	/**
	 * 设置布局参数
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_news_detail);
		setTitleBarTitle("校园新闻");
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

	}

	/**
	 * 获取布局组件
	 */
	@Override
	public void setListener() {
		// Only looks up the WebView; it relies on initView having already set the layout.
		webView = (WebView) findViewById(R.id.wv_news_detail);
	}

	/**
	 * 填充数据
	 */
	@Override
	public void fillData() {
		// 获取传入的参数中我们需要的部分，用以设置页面展示的内容
		String url = getUrl();
		webView.loadUrl(url);
	}

	/**
	 * 获取页面链接
	 */
	private String getUrl() {
		Intent it = getIntent();
		// This is the extra that the news list puts on the launching intent.
		String url = it.getStringExtra("targetUrl");
		Log.d("NewsDetailActivity", url);
		return url;
	}
}
