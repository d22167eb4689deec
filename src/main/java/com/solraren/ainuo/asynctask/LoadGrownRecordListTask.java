/*
 * Requests record entries as a JSON array with the "GrownRecord_List" name and maps each element
 * into a GrownRecordItem. It reports the list or an error to the Handler through
 * GrownRecordActivity's codes. getDataByJsonArray builds and returns the list, and the flag it
 * sets tells onPostExecute which message to send. execute needs two strings.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.GrownRecordActivity;
import com.solraren.ainuo.bean.GrownRecordItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadGrownRecordListTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<GrownRecordItem> metaDataList;
	
	public LoadGrownRecordListTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi webApi=new WebApi();
		JSONArray jsonArray=webApi.loadGrownRecordList("GrownRecord_List", params[0], params[1]);
		
		Log.d("LoadGrownRecordListTask", "jsonArray = " + jsonArray);
		
		// getDataByJsonArray returns its list even after an exception. metaDataList can therefore
		// hold a partial list, but error then sends DATA_ERROR without it.
		metaDataList=getDataByJsonArray(jsonArray);
		return null;
	}

	private List<GrownRecordItem> getDataByJsonArray(JSONArray jsonArray){
		List<GrownRecordItem> list=new ArrayList<GrownRecordItem>();
		try {
			
			// A null array throws NullPointerException at length(), which is caught below and
			// marks the load as failed.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				GrownRecordItem item=new GrownRecordItem();
				
				item.setId(jsonObject.optString("id"));	
				item.setTime(jsonObject.optString("time"));
				// The text comes from the "txtword" key, the voice field from "video", and the
				// detail time from "hourminute".
				item.setTextword(jsonObject.optString("txtword"));
				item.setPhoto(jsonObject.optString("photo"));
				item.setVoice(jsonObject.optString("video"));
				
				item.setType(jsonObject.optString("type"));
				item.setDetailTime(jsonObject.optString("hourminute"));
				
				list.add(item);
			}
			
			
		} catch (Exception e) {
			error=true;
		}
		
		return list;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(error){
			msg.what=GrownRecordActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else{
			msg.what=GrownRecordActivity.LOAD_GROWNRECORDLIST;
			Bundle bundle=new Bundle();
			
			// The receiver must read the list under "grownrecordList" with this exact lower-case
			// r.
			bundle.putSerializable("grownrecordList", (Serializable)metaDataList);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}
}
