/*
 * Loads the weekly activities list for a user and sends it to a Handler. doInBackground passes two
 * params to the API, and getDataByJsonArray converts the returned array into WeeklyActivitiesItem
 * objects holding id, title, date, address and peoples. Its return value becomes metaDataList.
 * onPostExecute queues that list under "weeklyActivitiesList" with LOAD_WEEKLYACTIVITIESLIST, or
 * DATA_ERROR.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.HuodongActivity;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载每周活动列表
 * 
 * 
 */
public class LoadWeeklyActivitiesListTask extends
		AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private Context context;
	private boolean error = false;
	private List<WeeklyActivitiesItem> metaDataList;

	public LoadWeeklyActivitiesListTask(Context context, Handler mHander) {
		super();
		this.context = context;
		this.mHandler = mHander;
	}

	@Override
	protected Void doInBackground(String... params) {

		WebApi mWebService = new WebApi();
		JSONArray jsonArray = mWebService.listWeeklyActivitiesByUserId(
				"WeeklyActivities_List", params[0], params[1]);
		// Null after a failure. onPostExecute checks error first, so a null list is never bundled.
		metaDataList = getDataByJsonArray(jsonArray);

		return null;
	}

	/**
	 * A null response (a failed request) logs as "null" and then fails inside the try, which sets
	 * error. The id is read from the upper-case key "ID", unlike the other fields.
	 */
	private List<WeeklyActivitiesItem> getDataByJsonArray(JSONArray jsonArray) {

		// Built locally and returned, so the field is assigned once, after parsing ends.
		List<WeeklyActivitiesItem> weeklyActivitiesList = new ArrayList<WeeklyActivitiesItem>();

		Log.d("LoadWeeklyActivitiesListTask", String.valueOf(jsonArray));
		try {
			// For example, a three-element array gives three items in reply order, and an empty
			// array gives an empty list with no error. An element that is not an object throws on
			// getJSONObject. That discards the items parsed before it, because the whole list is
			// replaced by null.
			for (int i = 0; i < jsonArray.length(); i++) {
				WeeklyActivitiesItem item = new WeeklyActivitiesItem();
				JSONObject jo = jsonArray.getJSONObject(i);
				item.setId(jo.optString("ID"));
				item.setTitle(jo.optString("title"));
				item.setInDate(jo.optString("inDate"));
				item.setAddress(jo.optString("address"));
				item.setPeoples(jo.optString("peoples"));
				weeklyActivitiesList.add(item);
			}
		} catch (Exception e) {
			error = true;
			weeklyActivitiesList = null;
		}
		return weeklyActivitiesList;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = HuodongActivity.DATA_ERROR;
			// Both branches queue through sendMessage, so the handler runs later on its own
			// looper.
			mHandler.sendMessage(msg);
		} else {
			Bundle data = new Bundle();
			data.putSerializable("weeklyActivitiesList",
					(Serializable) metaDataList);
			msg.setData(data);
			msg.what = HuodongActivity.LOAD_WEEKLYACTIVITIESLIST;
			mHandler.sendMessage(msg);
		}
	}

}
