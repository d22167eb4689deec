/*
 * Submits a feedback text for a user in the background and sends the server reply to the
 * suggestion screen. onPostExecute picks the failure or success code from error, and on success it
 * puts the reply under result.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.SuggestionActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * 提交意见反馈的异步任务类
 */
public class UploadSuggestionTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;

	private boolean error;
	private String result = "";

	public UploadSuggestionTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// userid content

		WebApi api = new WebApi();

		// execute must pass at least two strings; any extra strings are ignored.
		result= api.uploadSuggestion("suggestAdd", params[0],params[1]);
		Log.d("UploadSuggestion", "结果是->"+result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();

		if (error) {
			msg.what = SuggestionActivity.DATA_ERROR; // 上传建议失败
			mHandler.sendMessage(msg);
		} else {
			// On this path the reply string goes to the handler under result, and the handler
			// reads the server's verdict from it.
			msg.what = SuggestionActivity.UPLOADSUGGESTION; // 上传建议成功
			Bundle bundle = new Bundle();
			bundle.putString("result", this.result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

	}

	
	
}
