/*
 * Adds or removes a question favorite in the background and reports the reply to the answer
 * screen. params[2] goes both to the server and into isFavorite, which onPostExecute maps to a
 * message code.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.WendaInfoActivity;
import com.solraren.ainuo.web.WebApi;

// 问答收藏/取消收藏  的异步任务类   isFavorite 为 true 时消息为 25，为 false 时消息为 24
public class WendaFavoriteTask  extends AsyncTask<String, Void, Void>{

	private Context context;
	private Handler mHandler;
	
	private String result = "";
	/**
	 * Stays empty until doInBackground runs; onPostExecute calls equals on it, so params[2] must
	 * not be null.
	 */
	private String isFavorite = "";

	public WendaFavoriteTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		//userid    itemid  isFavorite(true/false)
		isFavorite = params[2];
		
		// Logs both ids and the flag at debug level on every call.
		Log.d("WendaFavoriteTask", "userid = " + params[0] + "    itemid =" + params[1] + "   isFavorite = " + params[2]);
		WebApi api = new WebApi();
		result = api.wendaFavoriteByUserId("Question_Operation",params[0], params[1], params[2]);
		
		Log.d("WendaFavoriteTask", "返回的结果是:"+result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();
		
		bundle.putString("result", this.result);
		
		Message msg = new Message();
		msg.setData(bundle);
		
		// Exact match only: true picks DEL_TOFAVORITE and false picks ADD_TOFAVORITE. Any other
		// text, such as TRUE, leaves what at 0 while the reply is still sent.
		if(isFavorite.equals("true")){
			msg.what = WendaInfoActivity.DEL_TOFAVORITE;
		}
		else if(isFavorite.equals("false")){
			msg.what = WendaInfoActivity.ADD_TOFAVORITE;
		}
		
		mHandler.sendMessage(msg);
	}

}
