/*
 * Uploads a question built from four caller strings in the background and passes the server's
 * reply to the question screen. onPostExecute sends the failure code when error is set. Otherwise
 * it sends the success code with the reply under result.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.AddQuestionActivity;
import com.solraren.ainuo.web.WebApi;

//  上传问题的异步任务
public class UploadQuestionTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;

	private boolean error = false;
	private String result = "";

	public UploadQuestionTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// execute must supply all four strings, or reading params[3] throws before the request is
		// made.
		WebApi api = new WebApi();
		
		/* params strings */
		// userID question addr content
		result = api.uploadQuestionByUserId("QuestionAdd", params[0], params[1],
				params[2], params[3]);
		
		Log.d("UploadQuestionTask", "返回的结果是->"+result);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Message msg = new Message();

		if (error) {
			msg.what = AddQuestionActivity.DATA_ERROR; // 上传问题失败
			mHandler.sendMessage(msg);
		} else {
			// The reply is sent unchanged, so the handler must read the result text to tell what
			// the server decided.
			msg.what = AddQuestionActivity.UPLOADQUESTION; // 上传问题成功
			Bundle bundle = new Bundle();
			bundle.putString("result", this.result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

}
