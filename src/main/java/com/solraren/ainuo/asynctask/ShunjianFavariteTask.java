/*
 * Adds or removes a favorite for one item in the background and passes the server reply to the
 * detail screen. The third argument is kept as isFavorite so that onPostExecute can choose the
 * message code. The reply goes into the bundle under result.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.ShunjianDetailActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * 收藏或取消收藏某条瞬间内容
 *
 */
public class ShunjianFavariteTask extends AsyncTask<String, Void, Void>{

	private Context context;
	private Handler mHandler;
	
	private String result = "";
	private String isFavorite = "";
	
	public ShunjianFavariteTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// params[2] is also forwarded to the API, so the same string drives both the request and
		// the message code.
		isFavorite = params[2];
		
		/*params strings */
		//userID    itemID   isFavorite
		WebApi api = new WebApi();
		result = api.shunjianFavoriteByUserId("WonderfulMoment_Operation", params[0], params[1], params[2]);
		Log.d("ShunjianFavoriteTask", "返回的结果是：" +result);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();
		
		bundle.putString("result", this.result);
		
		Message msg = new Message();
		msg.setData(bundle);
		// The comparison is exact and case-sensitive, so True or an empty string matches neither
		// branch and leaves what at 0 while the reply is still sent.
		if(isFavorite.equals("true")){  //代表收藏成功
			msg.what = ShunjianDetailActivity.DEL_TOFAVORITE;
		}
		else if(isFavorite.equals("false")){//代表取消收藏成功
			msg.what = ShunjianDetailActivity.ADD_TOFAVORITE;
		}
		
		mHandler.sendMessage(msg);
	}

}
