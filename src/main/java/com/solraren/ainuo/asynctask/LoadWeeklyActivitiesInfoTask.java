/*
 * Loads the detail of one weekly activity and passes it to a Handler. doInBackground calls the API
 * with a user id and an item id, getDataByJsonObject fills a WeeklyActivitiesItem, and the result
 * is wrapped in a one-element list. onPostExecute queues that list under
 * "weeklyActivitiesItemList" with LOAD_HUODONGINFO. On failure it instead delivers an ERROR
 * message by calling handleMessage directly.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.HuodongInfoActivity;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 每周活动详情详情
 * 
 * 
 */
public class LoadWeeklyActivitiesInfoTask extends
		AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	/**
	 * The parsed item is also kept on its own, but only metaDataList is sent.
	 */
	private WeeklyActivitiesItem metaDataItem;
	private List<WeeklyActivitiesItem> metaDataList;
	private boolean error = false;

	public LoadWeeklyActivitiesInfoTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {

		WebApi mWebService = new WebApi();
		JSONObject jsonOb = mWebService.listWeeklyActivitiesInfoByUserId(
				"WeeklyActivities_Details", params[0], params[1]);
		Log.d("LoadWeeklyActivityInfoTask's doInBackground", "userid="
				+ params[0] + "  itemid=" + params[1]);
		// After a parse failure the item is null and the list becomes [null]. The error flag keeps
		// that list from being sent.
		metaDataItem = getDataByJsonObject(jsonOb);
		metaDataList = new ArrayList<WeeklyActivitiesItem>();
		metaDataList.add(metaDataItem);
		return null;
	}

	/**
	 * Missing keys become "" through optString. Only a null jsonOb reaches the catch, which
	 * returns null rather than a partly filled item.
	 */
	private WeeklyActivitiesItem getDataByJsonObject(JSONObject jsonOb) {
		WeeklyActivitiesItem item = new WeeklyActivitiesItem();
		try {
			item.setTitle(jsonOb.optString("title"));
			item.setContent(jsonOb.optString("content"));
			item.setPublishTime(jsonOb.optString("publishTime"));
			item.setPublisher(jsonOb.optString("publisher"));

			item.setInDate(jsonOb.optString("inDate"));
			item.setAddress(jsonOb.optString("address"));
			item.setPeoples(jsonOb.optString("peoples"));
			item.setEvaluation(jsonOb.optString("evaluation"));
			item.setSignificance(jsonOb.optString("significance"));
		} catch (Exception e) {
			error = true;
			item = null;
		}
		return item;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			// This error path runs the handler synchronously through handleMessage. The success
			// path queues with sendMessage.
			msg.what = HuodongInfoActivity.ERROR;
			mHandler.handleMessage(msg);
		} else {
			Bundle data = new Bundle();
			data.putSerializable("weeklyActivitiesItemList",
					(Serializable) metaDataList);
			msg.what = HuodongInfoActivity.LOAD_HUODONGINFO;
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
