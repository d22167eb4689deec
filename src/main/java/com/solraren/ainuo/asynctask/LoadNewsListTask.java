/*
 * Loads school news through WebApi and splits the response into a one-item header list, built from
 * the top-level picture and title, and a list of articles taken from "details". Both lists are
 * posted to the Handler under LOAD_SCHOOLNEWS, or DATA_ERROR if any step throws. Both lists are
 * allocated before parsing, and the error flag alone decides what onPostExecute sends. Two strings
 * must be passed to execute.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.NewsActivity;
import com.solraren.ainuo.bean.NewsListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadNewsListTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<NewsListItem> metaDataList;
	private List<NewsListItem> metaDataFirstItemList;
	
	public LoadNewsListTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		JSONObject jsonObject=api.loadNewsListByUserId("SchoolNew_List", params[0],params[1]);
		soveDataByJsonObject(jsonObject);
		return null;
	}

	private void soveDataByJsonObject(JSONObject jsonObject){
		// These lists are allocated outside the try block, so they exist even after a failure.
		// Partial contents are never sent, because error takes the other branch.
		metaDataList=new ArrayList<NewsListItem>();
		metaDataFirstItemList=new ArrayList<NewsListItem>();
		
		try {
			
			NewsListItem item=new NewsListItem();
			// A null response throws NullPointerException here, before any item is added.
			item.setpicture(jsonObject.optString("keypicture"));
			item.setTitle(jsonObject.optString("title"));
			metaDataFirstItemList.add(item);
			
			// A missing or non-array "details" fails the whole load, including the header item
			// already built.
			JSONArray jsonArray=jsonObject.getJSONArray("details");
			for(int i=0;i<jsonArray.length();i++){
				NewsListItem aNews=new NewsListItem();
				JSONObject aObject=jsonArray.getJSONObject(i);
				aNews.setId(aObject.optString("id"));
				aNews.setTitle(aObject.optString("title"));
				aNews.setCreatetime(aObject.optString("createtime"));
				// The summary is taken from the article's "content" field.
				aNews.setSummary(aObject.optString("content"));
				aNews.setpicture(aObject.optString("keypicture"));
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
			msg.what=NewsActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else{
			msg.what=NewsActivity.LOAD_SCHOOLNEWS;
			Bundle bundle=new Bundle();
			
			// The receiver must read the two lists under these exact keys. The header list holds
			// exactly one item.
			bundle.putSerializable("metadatafirstitemlist", (Serializable)metaDataFirstItemList);
			bundle.putSerializable("metadatalist", (Serializable)metaDataList);
			
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

}
