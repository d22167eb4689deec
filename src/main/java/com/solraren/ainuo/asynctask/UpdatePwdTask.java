/*
 * Sends a password change built from three caller strings in the background and forwards the
 * server's reply to the handler under result.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.web.WebApi;

/**
 * 更新新密码的异步任务类 
 */

public class UpdatePwdTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;

	private String result;

	public UpdatePwdTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// userid 及密码参数

		WebApi api = new WebApi();

		// execute must supply at least three strings, or reading params[2] throws.
		result= api.setNewPwdByUserId("UpdatePassword", params[0],params[1],params[2]);
		Log.d("UpdatePwdTAsk", "返回的结果是：" + result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();
		bundle.putString("result", this.result);
		// what keeps its default of 0, so the handler has to judge success from the result text
		// alone.
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
