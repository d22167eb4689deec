/*
 * Shows one teacher's profile. onCreate builds the views and loads the page URL passed in the
 * intent extras into the WebView. fillData fetches details through LoadTeacherDetailTask, using
 * the user id and item id. recordHandler then loads the head image and replaces the WebView
 * content with the unescaped HTML. It dismisses the progress dialog on both success and error. The
 * extras "itemId" and "itemUrl" are the ones TeachersActivity puts in when a head image is tapped.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadTeacherDetailTask;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;

/**
 * 教师介绍详细界面
 * 
 */
public class TeacherDetailActivity extends BaseActivity {

	private ProgressDialog pDialog;

	private ImageDownLoader imageDownLoader;

	public static final int DATA_ERROR = 0x90;// 获得数据时发生异常

	public static final int LOAD_TEACHER_DETAIL = 0x91;// 获取教师详细信息

	private ImageView imageView;
	
	private Display display;

	private WebView webView;

	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TEACHER_DETAIL:
				String headimg = msg.getData().getString("headimg");
				String content = msg.getData().getString("content");

				String finalContent = "";
				try {
					// If unescaping throws, the trace is printed and finalContent keeps its
					// initial value for the WebView.
					finalContent = EscapeUnescape.unescape(content);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The head image is fetched and shown through the ImageDownLoader built in
				// initView.
				imageDownLoader.loadImage(imageView, headimg,
						TeacherDetailActivity.this);

				Log.d("TeacherDetailActivity", "finalContent=" + finalContent);
				
				// Loading this HTML replaces whatever page the WebView loaded from itemUrl in
				// onCreate.
				webView.loadDataWithBaseURL(null, finalContent, "/text/html",
						"utf-8", null);

				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			case DATA_ERROR:
				Toast.makeText(TeacherDetailActivity.this, "获取数据时发生异常。",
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
		setContentView(R.layout.activity_teacher_detail);

		setTitleBarTitle("教师风采");

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

		imageView = (ImageView) findViewById(R.id.iv_teacher_detail_headimg);
		display = this.getWindowManager().getDefaultDisplay();
		
		// For a 720-pixel-wide display this gives a 710-pixel image.
		imageView.getLayoutParams().width = display.getWidth() - 10;// 图片宽度设为屏幕宽度减10
		
		webView = (WebView) findViewById(R.id.wv_teacher_detail_content);
		imageDownLoader = new ImageDownLoader(this, this.getWindowManager()
				.getDefaultDisplay());

	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {
		// 网络连接
		if (NetworkUtils.isNetworkConnected(this)) {
			// With the next line, the back key can cancel the dialog but a touch outside it
			// cannot.
			pDialog = ProgressDialog
					.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadTeacherDetailTask(this, recordHandler).execute(getUserid(),
					getItemId());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	public String getUserid() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sharedPreferences.getString("userid", "");
	}

	public String getItemId() {
		String itemId = this.getIntent().getExtras().getString("itemId");
		return itemId;
	}

	public String getItemUrl() {
		String itemUrl = this.getIntent().getExtras().getString("itemUrl");
		return itemUrl;
	}
}
