/*
 * Fetches a photo strip and two header values through WebApi with a single parameter. All parsing
 * happens inline in doInBackground. Non-empty photo strings are collected, and the results are
 * sent to the Handler as LOAD_PHOTOS, or as LOAD_PHOTO_ERROR on failure.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.GrownRecordActivity;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadGrownRecordTopPhotosTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<String> metaDataList;
	private String dayCount="";
	private String babyHeadImg="";
	
	public LoadGrownRecordTopPhotosTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		// The list is created before the request so that it is never null when it is bundled.
		metaDataList=new ArrayList<String>();
		WebApi webApi=new WebApi();
		JSONObject jsonObject=webApi.LoadGrownRecordTopPhotosByUserId("GrownRecord_Photo", params[0]);
		
		try {
			
			// dayCount is read from "babyIntoSchool" and the head image from "babyHead". Either
			// becomes "" when it is missing.
			dayCount=jsonObject.optString("babyIntoSchool");
			babyHeadImg=jsonObject.optString("babyHead");
			JSONArray jsonArray=jsonObject.getJSONArray("photos");
			
			for(int i=0;i<jsonArray.length();i++){
				String aphoto=jsonArray.getJSONObject(i).optString("photo");
				// Entries with a missing or empty "photo" are dropped. For example, three entries
				// of which one is empty give a two-item list.
				if(!aphoto.equals("")){
					metaDataList.add(aphoto);
				}
			}
			
			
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
			msg.what=GrownRecordActivity.LOAD_PHOTO_ERROR;
			mHandler.sendMessage(msg);
		}else{
			msg.what=GrownRecordActivity.LOAD_PHOTOS;
			Bundle bundle=new Bundle();
			
			bundle.putSerializable("photolist", (Serializable)metaDataList);
			// The two header values are sent as plain strings, not as serializables.
			bundle.putString("babyHeadImg", babyHeadImg);
			bundle.putString("dayCount", dayCount);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
