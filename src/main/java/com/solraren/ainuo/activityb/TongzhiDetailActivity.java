/*
 * Shows one notice. onCreate finds the views in setListener and loads the intent's "itemUrl" into
 * the WebView. fillData fetches the notice through LoadTongzhiDetailTask with the user id and
 * "itemId". recordHandler then fills the title, date and HTML body from the first item of
 * "tongzhiDetailList" and dismisses the progress dialog on both success and error. setListener
 * must run before any handler message, since it assigns tvTitle, tvDate and webView.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadTongzhiDetailTask;
import com.solraren.ainuo.bean.TongzhiItem;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

/**
 * 通知公告详细界面
 * 
 */
public class TongzhiDetailActivity extends BaseActivity {

	private TextView tvTitle;// 标题

	private TextView tvDate;// 发表日期

	private ProgressDialog pDialog;

	public static final int DATA_ERROR = 0x48;// 获得数据时发生异常

	public static final int LOAD_TONGZHIDETAIL = 0x49;// 获取通知公告详细内容

	private WebView webView;

	private WebSettings settings;

	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TONGZHIDETAIL:
				@SuppressWarnings("unchecked")
				List<TongzhiItem> metadatalist = (List<TongzhiItem>) msg
						.getData().get("tongzhiDetailList");

				// Only the first element is used; an empty list makes get(0) throw.
				TongzhiItem item = metadatalist.get(0);

				tvTitle.setText(item.getTitle());
				tvDate.setText(item.getDate());

				// The HTML body replaces the page loaded from itemUrl in onCreate; with a null
				// base URL, relative links resolve against about:blank.
				webView.loadDataWithBaseURL(null, item.getContent(),
						"text/html", "utf-8", null);

				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case DATA_ERROR:
				Toast.makeText(TongzhiDetailActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillNewData();
	}

	// 加载Url网络数据
	private void fillNewData() {
		webView.loadUrl(getItemUrl());
	}

	@Override
	public void initView() {
		setTitleBarTitle("通知公告");
		setContentView(R.layout.activity_tongzhi_detail);

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

	}

	@Override
	public void setListener() {
		tvTitle = (TextView) this.findViewById(R.id.tv_tongzhi_detail_title);
		tvDate = (TextView) this
				.findViewById(R.id.tv_tongzhi_detail_publishdate);

		webView = (WebView) this.findViewById(R.id.wv_tongzhi_detail);
		settings = webView.getSettings();
	}

	@Override
	public void fillData() {
		// 网络连接
		if (NetworkUtils.isNetworkConnected(this)) {

			pDialog = ProgressDialog
					.show(this, "请稍候", "数据加载中。。。", true, true);
			// The back key may cancel the dialog; touches outside it may not.
			pDialog.setCanceledOnTouchOutside(false);
			new LoadTongzhiDetailTask(this, recordHandler).execute(getUserid(),
					getItemId());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the URL extra from the launching intent; getExtras must not be null, so the intent has
	 * to carry extras.
	 */
	public String getItemUrl() {
		String itemUrl = this.getIntent().getExtras().getString("itemUrl");
		return itemUrl;
	}

	public String getItemId() {
		String itemId = this.getIntent().getExtras().getString("itemId");
		return itemId;
	}

	/**
	 * Reads the same login preferences as the other screens, giving an empty string when no user
	 * id is stored.
	 */
	public String getUserid() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sharedPreferences.getString("userid", "");
	}
}
