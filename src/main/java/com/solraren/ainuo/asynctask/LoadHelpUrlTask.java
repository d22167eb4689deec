/*
 * Fetches a help URL through WebApi with one parameter and posts it to the Handler under "url"
 * with LOAD_URL, or DATA_ERROR if the response could not be read.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.HelpActivity;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class LoadHelpUrlTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private String url="";
	private boolean error=false;
	private Context context;
	
	public LoadHelpUrlTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi webApi=new WebApi();
		JSONObject jsonObject=webApi.loadHelpUrlByUserId("Help", params[0]);
		
		try {
			// A missing "url" gives "" and still counts as success. Only a null response throws
			// here.
			url=jsonObject.optString("url");
			
		} catch (Exception e) {
			e.printStackTrace();
			error=true;	
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Message msg=new Message();
		if(error){
			msg.what=HelpActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else{
			msg.what=HelpActivity.LOAD_URL;
			Bundle bundle=new Bundle();
			
			bundle.putString("url", url);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
