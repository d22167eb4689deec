/*
 * Loads activity items through WebApi in the background and splits the response into one header
 * item, built from the top-level picture and title, and a list of detail entries. Both lists are
 * then posted to the Handler. soveDataByJsonObject sets error on any exception, and onPostExecute
 * uses that flag to choose between DATA_ERROR and LOAD_EXCITINGACTIVITIES. Two strings must be
 * passed to execute.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.ExcitingActivity;
import com.solraren.ainuo.bean.ExcitingListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadExcitingActivitiesListTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<ExcitingListItem> metaDataList;
	private List<ExcitingListItem> metaDataFirstItemList;
	
	public LoadExcitingActivitiesListTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		JSONObject jsonObject=api.loadNewsListByUserId("ExcitingActivities_List", params[0],params[1]);
		soveDataByJsonObject(jsonObject);
		return null;
	}

	private void soveDataByJsonObject(JSONObject jsonObject){
		// Both lists are created before the try block, so they are non-null even after a failure.
		// A partial result is still never sent, because the error flag takes the DATA_ERROR
		// branch.
		metaDataList=new ArrayList<ExcitingListItem>();
		metaDataFirstItemList=new ArrayList<ExcitingListItem>();
		
		try {
			//第一个 顶部图片和标题
			ExcitingListItem item=new ExcitingListItem();
			item.setPicture(jsonObject.optString("keypicture"));
			item.setTitle(jsonObject.optString("title"));
			metaDataFirstItemList.add(item);
			//其他的新闻
			JSONArray jsonArray=jsonObject.getJSONArray("details");
			for(int i=0;i<jsonArray.length();i++){
				ExcitingListItem aNews=new ExcitingListItem();
				JSONObject aObject=jsonArray.getJSONObject(i);
				aNews.setId(aObject.optString("id"));
				aNews.setTitle(aObject.optString("title"));
				aNews.setCreatetime(aObject.optString("createtime"));
				// The summary text comes from the "content" field. The link comes from "url".
				aNews.setSummary(aObject.optString("content"));
				aNews.setPicture(aObject.optString("keypicture"));
				aNews.setTargetUrl(aObject.optString("url"));
				
				
				metaDataList.add(aNews);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			error=true;
		}
		
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(error){
			msg.what=ExcitingActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else{
			msg.what=ExcitingActivity.LOAD_EXCITINGACTIVITIES;
			Bundle bundle=new Bundle();
			
			// On success the header list holds exactly one item. The details list may be empty if
			// "details" is an empty array.
			bundle.putSerializable("metadatafirstitemlist", (Serializable)metaDataFirstItemList);
			bundle.putSerializable("metadatalist", (Serializable)metaDataList);
			
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

}
