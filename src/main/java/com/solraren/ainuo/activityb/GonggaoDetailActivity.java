/*
 * Shows one campus announcement. onCreate loads the page from the "itemUrl" extra straight into
 * the WebView. fillData takes another path: after a connectivity check it shows a progress dialog
 * and runs LoadGonggaoDetailTask with the stored user id and the "itemid" extra. The task answers
 * through recordHandler, which fills title, date and HTML body or shows an error toast. The dialog
 * is closed in both cases.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadGonggaoDetailTask;
import com.solraren.ainuo.bean.GonggaoItem;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

public class GonggaoDetailActivity extends BaseActivity {

	public static final int DATA_ERROR = 0x58;
	public static final int LOAD_GONGGAODETAIL = 0x59;
	private ProgressDialog pDialog;

	private TextView tvTitle, tvDate;
	private WebView webView;

	/**
	 * Runs on the main thread, so the views can be touched here; msg.what tells a loaded item from
	 * an error.
	 */
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_GONGGAODETAIL:
				List<GonggaoItem> metadatalist = (List<GonggaoItem>) msg
						.getData().get("gonggaoDetailList");
				// Only the first item is shown, so the task must deliver a list with at least one
				// entry.
				GonggaoItem item = metadatalist.get(0);

				tvTitle.setText(item.getTitle());
				tvDate.setText(item.getDate());
				// The body comes escaped and is unescaped to HTML first; a null base URL means
				// relative links in it are not resolved against any site.
				webView.loadDataWithBaseURL(null,
						EscapeUnescape.unescape(item.getContent()), "text/html",
						"utf-8", null);
				// The dialog exists only if fillData started it, hence the null check.
				if (pDialog != null)
					pDialog.dismiss();

				break;
			case DATA_ERROR:
				Toast.makeText(GonggaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
						.show();
				if (pDialog != null)
					pDialog.dismiss();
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

	private void fillNewData() {
		webView.loadUrl(this.getItemUrl());
	}

	@Override
	public void initView() {
		setTitleBarTitle("校园公告");
		// The title is set before the layout is inflated here, the reverse of the order in
		// ExcitingDetailActivity.
		setContentView(R.layout.activity_gonggao_detail);
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GonggaoDetailActivity.this.finish();
				GonggaoDetailActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);

			}
		});
	}

	@Override
	public void setListener() {
		tvTitle = (TextView) findViewById(R.id.tv_gonggao_detail_title);
		tvDate = (TextView) findViewById(R.id.tv_gonggao_detail_publishdate);
		webView = (WebView) findViewById(R.id.wv_gonggao_detail);
	}

	@Override
	public void fillData() {
		boolean isonline = NetworkUtils.isNetworkConnected(this);
		if (isonline) {
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			// The dialog is cancelable, so the back key still closes it, but taps outside it do
			// not.
			pDialog.setCanceledOnTouchOutside(false);
			Log.d("GonggaoDetailActivity", "username = " + getUserid()
					+ "   itemid=" + getItemId());
			LoadGonggaoDetailTask task = new LoadGonggaoDetailTask(this,
					recordHandler);
			// The task takes its arguments in order: user id first, then item id.
			task.execute(getUserid(), getItemId());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	public String getItemUrl() {
		// getExtras() is null if the intent carries no extras at all.
		String itemUrl = getIntent().getExtras().getString("itemUrl");
		return itemUrl;
	}

	public String getItemId() {
		String itemId = getIntent().getExtras().getString("itemid");
		return itemId;
	}

	public String getUserid() {
		// The user id is read from the login preferences and falls back to an empty string when
		// none was saved.
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sp.getString("userid", "");
	}
}
