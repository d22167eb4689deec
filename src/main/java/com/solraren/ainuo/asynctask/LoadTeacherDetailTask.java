/*
 * Fetches a teacher's detail, a photo URL and a description, and reports it to a Handler.
 * doInBackground calls the API with two params and stores the two strings in fields. onPostExecute
 * puts them in a Bundle under "headimg" and "content". Both branches call handleMessage directly,
 * so the handler runs synchronously inside onPostExecute rather than through the message queue.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.TeacherDetailActivity;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * 加载教师风采详情（头像、内容）
 *
 *
 */
public class LoadTeacherDetailTask extends AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private Context context;
	private boolean error = false;
	/**
	 * Starts as "", so a success message sends empty strings rather than null when a key is
	 * absent.
	 */
	private String headUrl ="";
	private String content ="";
	
	public LoadTeacherDetailTask(Context context,Handler mHander) {
		super();
		this.context = context;
		this.mHandler = mHander;
	}
	
	
	@Override
	protected Void doInBackground(String... params) {

		// Logs the fixed text "userid", not the parameter's value.
		Log.d("LoadTeacherDetailTask", "userid");
		WebApi mWebService = new WebApi();
		JSONObject jsonOb = mWebService.getTeacherDetail("TeacherStyle_Details",params[0], params[1]);
		Log.d("LoadTeacherDetailTask", jsonOb+"");
		soveDataByJsonObject(jsonOb);
		return null;
	}
	
	/**
	 * Maps the reply's "photo" to headUrl and "description" to content. error is set only when
	 * jsonOb is null, because optString itself does not throw on missing keys.
	 */
	private void soveDataByJsonObject(JSONObject jsonOb) {
		try {
			headUrl = jsonOb.optString("photo");
			content = jsonOb.optString("description");
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
	
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Message msg = new Message();
		if (error) {
			msg.what = TeacherDetailActivity.DATA_ERROR;
			mHandler.handleMessage(msg);
		} else {
			Bundle data = new Bundle();
			data.putString("headimg", headUrl);
			data.putString("content", content);
			msg.setData(data);
			msg.what = TeacherDetailActivity.LOAD_TEACHER_DETAIL;
			mHandler.handleMessage(msg);
		}
	}
}
