/*
 * Sends a praise request for one item in the background and reports the server's reply to the
 * detail screen. Any exception from the web call sets error, which onPostExecute turns into the
 * failure code. Otherwise the raw reply string goes out under result.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.ZhidaoDetailActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * 点赞某条智道的内容
 *
 */
public class RaisedZhidaoItemTask extends AsyncTask<String, Void, Void>{
	private Context context;
	private Handler mHandler;
	
	private boolean error = false;
	
	/**
	 * Stays empty if the call throws, but it is only sent on the success path.
	 */
	private String result = "";
	
	public RaisedZhidaoItemTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		
		try {
			// The client is built inside the try, so an exception while creating it is also
			// reported as a praise error.
			WebApi api = new WebApi();
			
															//userID			//itemID
			result = api.RaiseZhidaoItemByUserId("TeachingKnowAdd", params[0], params[1]);
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Message msg = new Message();
		
		if(error){
			msg.what = ZhidaoDetailActivity.RAISE_ERROR;  //点赞失败后的消息
			mHandler.sendMessage(msg);
		}
		else {
			msg.what = ZhidaoDetailActivity.RAISE_RESULT;   //点赞成功后的消息类型
			Bundle bundle = new Bundle();
			bundle.putString("result", this.result);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		
		super.onPostExecute(result);
	}

	

}
