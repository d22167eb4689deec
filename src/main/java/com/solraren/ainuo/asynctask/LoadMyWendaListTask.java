/*
 * Loads the user's question list through WebApi as a JSON array and turns each element into a
 * MyWendaItem with an id, a title and an answered flag. soveDataByJsonArray returns either the
 * full list or null, and it sets error on failure. onPostExecute sends LOAD_MYWENDALIST with the
 * list, or DATA_ERROR. execute needs two strings.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.MyWendaActivity;
import com.solraren.ainuo.bean.MyWendaItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadMyWendaListTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<MyWendaItem> metaDataList;
	
	public LoadMyWendaListTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		JSONArray jsonArray=api.loadMyWendaListByUserId("QuestionMe", params[0],params[1]);
		metaDataList=soveDataByJsonArray(jsonArray);
		return null;
	}

	private List<MyWendaItem> soveDataByJsonArray(JSONArray jsonArray){
		
		List<MyWendaItem> metadatalist=new ArrayList<MyWendaItem>();
		
		try {
			for(int i=0;i<jsonArray.length();i++){
				MyWendaItem item=new MyWendaItem();
				JSONObject object=jsonArray.getJSONObject(i);
				item.setId(object.optString("id"));
				item.setTitle(object.optString("title"));
				// The answered flag is copied as the raw "IsQuestion" string, and "" when the key
				// is missing.
				item.setAnswered(object.optString("IsQuestion"));
				
				metadatalist.add(item);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			error=true;
			// On failure the method returns null instead of a partial list. error is true in that
			// case, so the null is never put in the bundle.
			metadatalist=null;
		}
		
		return metadatalist;
	}
	
	
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(error){
			msg.what=MyWendaActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else{
			Bundle bundle=new Bundle();
			bundle.putSerializable("myWendaList", (Serializable)metaDataList);
			msg.setData(bundle);
			
			msg.what=MyWendaActivity.LOAD_MYWENDALIST;
			mHandler.sendMessage(msg);
		}
		
		
		
	}

}
