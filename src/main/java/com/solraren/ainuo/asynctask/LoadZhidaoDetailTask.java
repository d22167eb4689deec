/*
 * Loads one detail record for a user in the background and reports it to the detail screen.
 * doInBackground copies fields of the returned JSON object into a single ZhidaoDetailItem and
 * wraps it in a one-element list. If reading the object throws, it marks error instead.
 * onPostExecute then sends either the failure code or the success code with that list under
 * ItemList.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.ZhidaoDetailActivity;
import com.solraren.ainuo.bean.ZhidaoDetailItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 加载智道内容的详情
 */
public class LoadZhidaoDetailTask extends AsyncTask<String, Void, Void>{

	private Context context;
	private Handler mHandler;
	
	private boolean error = false;
	private List<ZhidaoDetailItem> metaDataList;
	private ZhidaoDetailItem item;
	
	public LoadZhidaoDetailTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		
		// Both are created before the request, so the try block always has an item and a list to
		// fill.
		item = new ZhidaoDetailItem();
		metaDataList = new ArrayList<ZhidaoDetailItem>();
		
		WebApi api = new WebApi();
		// A null result makes the first optString call throw, and the catch turns that into the
		// error path.
		JSONObject object = api.LoadZhidaoDetaiByUserId("ParentAinuo_Details", params[0], params[1]);
		
		try {
			// optString yields an empty string for any missing key, so absent fields leave blanks
			// instead of causing an error.
			item.setCourseType(object.optString("ainuocourseType"));
			item.setTitle(object.optString("title"));
			item.setContent(object.optString("course"));
			item.setPhoto(object.optString("coursePhoto"));
			item.setSummary(object.optString("summary"));
			item.setCreater(object.optString("Creater"));
			item.setCreateTime(object.optString("createrTime"));
			item.setRaiseCount(object.optString("PraisedCount"));
			
			item.setIsPraised(object.optString("isPraised"));
			
			// The list only ever holds this single item.
			metaDataList.add(item);
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Message msg = new Message();
		
		if(error){
			msg.what = ZhidaoDetailActivity.DATA_ERROR;  //加载智道内容详情失败后的消息
			mHandler.sendMessage(msg);
		}
		else {
			msg.what = ZhidaoDetailActivity.LOAD_ZHIDAODETAIL;  //加载智道内容详情成功后的消息
			Bundle bundle = new Bundle();
			bundle.putSerializable("ItemList", (Serializable)metaDataList);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
}
