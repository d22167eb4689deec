/*
 * Fetches a cookbook through WebApi on a background thread, parses its title and food entries, and
 * reports the result to the caller's Handler on the UI thread. doInBackground hands the JSON to
 * getDataByJsonObject, which fills titleString and foodListItem or sets error. onPostExecute reads
 * those fields only after the background step has finished. execute must be given at least two
 * strings, because params[0] and params[1] are both read.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.ShipuActivity;
import com.solraren.ainuo.bean.FoodListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadCookBookTask extends AsyncTask<String, Void, Void>{
	
	private Handler mHandler;
	private List<FoodListItem> foodListItem;
	private String titleString;
	
	/**
	 * Set on any exception while parsing, including a null response. Once it is true, the
	 * collected fields are not sent.
	 */
	private boolean error=false;
	private Context context;
	
	public LoadCookBookTask(Context context,Handler handler) {
		this.context=context;
		mHandler=handler;
	}
	@Override
	protected Void doInBackground(String... params) {
		WebApi api=new WebApi();
		JSONObject jsonObject = api.listCookBookByUserId("CookBook_List", params[0], params[1]);
		getDataByJsonObject(jsonObject);
		return null;
		
	}

	private void getDataByJsonObject(JSONObject jsonObject){
		FoodListItem item=null;
		try {
			// optString returns "" when "title" is missing, so a missing title is not an error. A
			// null jsonObject throws here and is caught below.
			titleString=jsonObject.optString("title");
			
			Log.d("LoadCookBookTask", "titleString->"+titleString);
			// getJSONArray throws if "foodList" is absent or is not an array, which fails the
			// whole load.
			JSONArray jsonArray=jsonObject.getJSONArray("foodList");
			Log.d("LoadCookBookTask", "foodlist->"+jsonArray.toString());
			
			foodListItem=new ArrayList<FoodListItem>();
			for(int i=0;i<jsonArray.length();i++){
				item=new FoodListItem();
				JSONObject aFoodObject=jsonArray.getJSONObject(i);
				item.setName(aFoodObject.optString("name"));
				item.setPhoto(aFoodObject.optString("photo"));
				item.setDescription(aFoodObject.optString("description"));
				foodListItem.add(item);
			}
			
			
		} catch (Exception e) {
			error=true;
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg=new Message();
		if(error){
			Log.d("LoadCookBook", "获取数据发生异常！");
			msg.what=ShipuActivity.DATA_ERROR;
			mHandler.handleMessage(msg);
		}else{
			Bundle bundle=new Bundle();
			bundle.putSerializable("TitleString", titleString);
			// The handler must read the title and the list under these exact keys.
			bundle.putSerializable("foodList", (Serializable)foodListItem);
			msg.setData(bundle);
			msg.what=ShipuActivity.LOAD_COOKBOOK;
			mHandler.sendMessage(msg);
		}
		
		
	}

}
