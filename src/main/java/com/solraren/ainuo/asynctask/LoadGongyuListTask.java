/*
 * Requests records as a JSON array through loadGrownRecordList with the "Baby_GrownRecord_List"
 * name and turns each element into a RecordListItem. It then sends the list to the Handler under
 * GongyuListActivity's LOAD_GROWNRECORDLIST, or DATA_ERROR on failure. Parsing runs on the
 * background thread and only the error flag and the list cross over to onPostExecute. Two strings
 * are required by execute.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.GongyuListActivity;
import com.solraren.ainuo.bean.RecordListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadGongyuListTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private boolean error=false;
	private Context context;
	
	private List<RecordListItem> metaDataList;
	
	public LoadGongyuListTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi webApi=new WebApi();
		JSONArray jsonArray=webApi.loadGrownRecordList("Baby_GrownRecord_List", params[0], params[1]);
		
		// A null array (a failed request) logs as "null"; the parse below then sets error.
		Log.d("LoadGrownRecordListTask",String.valueOf(jsonArray));
		
		soveDataByJsonArray(jsonArray);
		return null;
	}

	private void soveDataByJsonArray(JSONArray jsonArray){
		// A new list is made for each parse. It is only sent when every element was read without
		// an exception.
		metaDataList=new ArrayList<RecordListItem>();
		
		try {
			
			for(int i=0;i<jsonArray.length();i++){
				
				RecordListItem item=new RecordListItem();
				// getJSONObject throws if an element is not an object. That aborts the whole list
				// instead of skipping the one entry.
				JSONObject tempObject=jsonArray.getJSONObject(i);
				item.setId(tempObject.optString("baby_GrownRecord_ID"));
				item.setContent(tempObject.optString("textWord"));
				item.setVoice(tempObject.optString("voice"));
				item.setCreateTime(tempObject.optString("createTime"));
				// JSON keys are case-sensitive. If the response spells this key differently, the
				// item gets "" instead of failing.
				item.setIsFavorite(tempObject.optString("IsFavorite"));
				
				metaDataList.add(item);
				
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
			msg.what=GongyuListActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else{
			msg.what=GongyuListActivity.LOAD_GROWNRECORDLIST;
			Bundle bundle=new Bundle();
			
			// The key "grownRecordList" differs in case from the key used by
			// LoadGrownRecordListTask, so each receiver must use its own spelling.
			bundle.putSerializable("grownRecordList", (Serializable)metaDataList);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}
}
