/*
 * Sends a favorite change to WebApi in the background and passes the raw reply string to the
 * caller's Handler, tagged by which direction the change went.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.GongyuListActivity;
import com.solraren.ainuo.web.WebApi;

public class GongyuFavoriteTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	private String result = "";
	private String isFavorite = "";

	public GongyuFavoriteTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// params[2] is both sent with the request and kept to choose the reply code afterwards.
		isFavorite = params[2];
		result = new WebApi().gongyuFavoriteByUserId(
				"Baby_GrownRecord_Operation", params[0], params[1], params[2]);
		Log.d("GongyuFavoriteTask", "返回的结果是:" + result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();
		bundle.putString("result", this.result);
		Message msg = new Message();
		msg.setData(bundle);
		// Any value other than "true" or "false" leaves what at 0, yet the message is still sent;
		// a null params[2] makes equals throw.
		if (isFavorite.equals("true")) {
			msg.what = GongyuListActivity.DEL_TOFAVORITE;
		} else if (isFavorite.equals("false")) {
			msg.what = GongyuListActivity.ADD_TOFAVORITE;
		}
		mHandler.sendMessage(msg);
	}
}
