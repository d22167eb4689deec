/*
 * Sends five strings to the server in the background and hands the reply to a Handler on the UI
 * thread. onPostExecute wraps the reply in a Bundle under "result", inside a Message whose what is
 * SetPersonalInfoActivity2.UPLOAD_USERINFORMATION.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.SetPersonalInfoActivity2;
import com.solraren.ainuo.web.WebApi;

/**
 * 上传宝宝及家长头像、家长生日和签名的异步任务类
 */
public class UpdatePersonalInfoTask2 extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;

	/**
	 * The AsyncTask result type is Void, so the reply travels in this field: it is written in
	 * doInBackground and read in onPostExecute, which runs after doInBackground returns.
	 */
	private String result;

	public UpdatePersonalInfoTask2(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// userid 宝宝头像 家长头像 生日 签名
		WebApi api = new WebApi();

		result = api.setPersonInformationByUserId("UpdatePersonInfo", params[0], params[1], params[2], params[3],
				params[4]);
		Log.d("UpdatePersonalInfoTask2", "返回的结果是：" + result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();
		bundle.putString("result", this.result);
		Message msg = new Message();
		msg.what = SetPersonalInfoActivity2.UPLOAD_USERINFORMATION;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
