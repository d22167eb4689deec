/*
 * Fetches the detail of a single notice through WebApi, using two parameters, and wraps it in a
 * one-element list for the Handler. onPostExecute passes the message to the Handler's
 * handleMessage directly. Both DATA_ERROR and LOAD_GONGGAODETAIL are therefore handled at once
 * inside onPostExecute, not queued.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.GonggaoDetailActivity;
import com.solraren.ainuo.bean.GonggaoItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadGonggaoDetailTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<GonggaoItem> metaDataList;
	
	public LoadGonggaoDetailTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		JSONObject jsonObject=api.listSchoolNotifyDetailByUserId("ArticleSchool_Detils", params[0], params[1]);
		soveDataByJsonObject(jsonObject);
		return null;
	}

	private void soveDataByJsonObject(JSONObject jsonObject){
		
		try {
			// Only a null response can fail here. optString returns "" for each missing field, so
			// a response without any of the three keys still yields one item holding empty
			// strings.
			metaDataList=new ArrayList<GonggaoItem>();
			GonggaoItem item=new GonggaoItem();
			item.setDate(jsonObject.optString("createTime"));
			item.setTitle(jsonObject.optString("title"));
			item.setContent(jsonObject.optString("content"));
			
			metaDataList.add(item);
		} catch (Exception e) {
			error=true;
		}
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(error){
			msg.what=GonggaoDetailActivity.DATA_ERROR;
			mHandler.handleMessage(msg);
		}else{
			Bundle bundle=new Bundle();
			// On success the list holds exactly one GonggaoItem.
			bundle.putSerializable("gonggaoDetailList", (Serializable)metaDataList);
			msg.setData(bundle);
			msg.what=GonggaoDetailActivity.LOAD_GONGGAODETAIL;
			mHandler.handleMessage(msg);
		}
		
		
	}

}
