/*
 * Collects a free-text suggestion, keeps a live character counter under it, and uploads it when
 * the title bar's submit button is tapped. Submitting checks the length and the network, then
 * starts UploadSuggestionTask with the stored user id and the text. The task reports back through
 * recordHandler, which closes the progress dialog and shows a toast for success, failure or error.
 * onCreate runs initView before setListener because initView looks up etSuggestion and tvCount,
 * which the text listener uses.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UploadSuggestionTask;
import com.solraren.ainuo.utils.NetworkUtils;

/**
 * 意见反馈界面
 * 
 */
public class SuggestionActivity extends BaseActivity {

	/**
	 * 意见最大长度 - 200个字
	 */
	private static final int SUGGESTIONLENGTH_LIMIT = 200;

	private TextView tvCount;

	private EditText etSuggestion;

	private ProgressDialog pDialog;

	public static final int DATA_ERROR = 0x80;// 提交时发生异常

	public static final int UPLOADSUGGESTION = 0x81;// 上传意见时

	/**
	 * Created on the main thread, so messages from the upload task are handled on the UI thread,
	 * where the dialog and toasts can be touched.
	 */
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOADSUGGESTION:
				if (pDialog != null) {
					pDialog.dismiss();
				}

				String result = msg.getData().getString("result");
				Log.d("SuggestionActivity", "返回的结果是-》" + result);

				// Only the exact reply "true" counts as success; any other text, such as "false",
				// shows the retry toast.
				if (result.equals("true")) {
					Toast.makeText(SuggestionActivity.this, "提交成功，感谢您的反馈！",
							Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(SuggestionActivity.this, "提交失败，请重试！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case DATA_ERROR:
				Toast.makeText(SuggestionActivity.this, "提交发生错误，请重试！",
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
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_suggestion);

		setTitleBarTitle("意见反馈");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_top_right_submit));

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

		rl_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text of ten characters or fewer is refused; an eleven-character suggestion goes
				// on to the network check.
				if (etSuggestion.length() <= 10) {
					Toast.makeText(SuggestionActivity.this, "意见不能少于十个字。",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each ASCII double quote is replaced by a typographic quote before the text
					// is logged and uploaded.
					String finalSuggestion = etSuggestion.getText().toString()
							.replace("\"", "“");
					// 网络连接
					if (NetworkUtils.isNetworkConnected(SuggestionActivity.this)) {

						// Indeterminate and cancelable; recordHandler dismisses it when the task
						// answers with either message.
						pDialog = ProgressDialog.show(SuggestionActivity.this,
								"请稍候", "数据上传中。。。", true, true);
						Log.d("SuggestionActivity", "要上传的文字是->"
								+ finalSuggestion);
						new UploadSuggestionTask(SuggestionActivity.this,
								recordHandler).execute(getUserid(),
								finalSuggestion);
					} else {
						Toast.makeText(SuggestionActivity.this, "网络连接失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		tvCount = (TextView) this.findViewById(R.id.tv_suggestion_count);
		etSuggestion = (EditText) this.findViewById(R.id.et_suggestion);
	}

	@Override
	public void setListener() {
		etSuggestion.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { // 每一次改变文字都会调用

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { // 在文字改变之前调用
			}

			@Override
			public void afterTextChanged(Editable s) {// 最后调用
				// Shows the current length against the limit; with 37 characters typed the counter
				// reads (37/200).
				tvCount.setText("(" + s.length() + "/" + SUGGESTIONLENGTH_LIMIT + ")");
			}

		});

	}

	@Override
	public void fillData() {

	}

	/**
	 * Reads the user id saved in private preferences under MAP_SHARE_LOGIN_TAG, returning an empty
	 * string when none is stored.
	 */
	public String getUserid() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sharedPreferences.getString("userid", "");
	}
}
