/*
 * Shows the school introduction for the user id kept in the login preferences. fillData opens a
 * progress dialog and starts LoadSchoolInfosTask with that id. recordHandler then either loads the
 * returned SchoolItem's URL into the WebView, or shows an error toast; the dialog is dismissed in
 * both cases. Without a network only a toast appears, and the page is not requested again.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadSchoolInfosTask;
import com.solraren.ainuo.bean.SchoolItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;

/**
 * 
 * @note 关于园所
 */
public class SchoolActivity extends BaseActivity {

	private ImageView imageView;
	private ImageDownLoader imageDownLoader;
	private WebView webView;
	private Display display;
	private SchoolItem aSchool; // 园所的bean
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_school);
		setTitleBarTitle("园所介绍");
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		imageView = (ImageView) findViewById(R.id.iv_school_photo);
		display = getWindowManager().getDefaultDisplay();
		// The photo's width is set to the screen width minus 10 px; for example, 720 gives 710.
		imageView.getLayoutParams().width = display.getWidth() - 10;
		webView = (WebView) findViewById(R.id.wv_school_content);
		imageDownLoader = new ImageDownLoader(this,
				getWindowManager().getDefaultDisplay());
		// Placeholder until the handler stores the SchoolItem from the task.
		aSchool = new SchoolItem();
	}

	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
		// Offline, only a toast appears, and nothing retries the load.
		if (NetworkUtils.isNetworkConnected(this)) {
			pDialog = ProgressDialog
					.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadSchoolInfosTask(this, recordHandler).execute(getUserid());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// 获取当前用户的ID
	public String getUserid() {
		// Returns an empty string when no user id has been stored.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return sharedPreferences.getString(
				"userid", "");
	}

	/**
	 * Message codes recordHandler switches on; any other code is ignored.
	 */
	public static final int DATA_ERROR = 25;
	public static final int LOAD_SHOOL_INFOS = 24;

	Handler recordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_SHOOL_INFOS:
				// The bundle's "schoolinfo" entry replaces the placeholder, and its URL is loaded
				// into the WebView.
				aSchool = (SchoolItem) msg.getData().get("schoolinfo");
				webView.loadUrl(aSchool.getUrl());
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(SchoolActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
