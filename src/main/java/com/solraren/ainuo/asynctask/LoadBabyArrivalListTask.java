/*
 * Fetches arrival records for params[0] and params[1] from WebApi, turns each row into a
 * BabyArrivalItem holding its time and a weekday name, and sends either the list or DATA_ERROR to
 * the caller's Handler.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.BabyArrivalActivity;
import com.solraren.ainuo.bean.BabyArrivalItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBabyArrivalListTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<BabyArrivalItem> metaDataList;
	/**
	 * Index 0 is Monday, so a week value from 1 to 7 maps to index week minus one.
	 */
	private String[] weekday = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	public LoadBabyArrivalListTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		JSONArray jsonArray = new WebApi().loadBabyArrivalListByUsreId("BabySign_List", params[0], params[1]);
		soveDataByJsonArray(jsonArray);
		return null;
	}

	private void soveDataByJsonArray(JSONArray jsonArray) {
		metaDataList = new ArrayList<BabyArrivalItem>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				BabyArrivalItem item = new BabyArrivalItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				item.setTime(jsonObject.optString("comein_time"));
				// A "week" of "3" gives index 2 and "星期三"; an empty or non-numeric value, or one
				// outside 1 to 7, throws and is caught below.
				int week = Integer.parseInt(jsonObject.optString("week")) - 1;
				item.setWeek(weekday[week]);
				metaDataList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		Message msg = new Message();
		if (error) {
			msg.what = BabyArrivalActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		} else {
			msg.what = BabyArrivalActivity.LOAD_BABYARRIVALLIST;
			Bundle bundle = new Bundle();
			// An empty reply yields an empty list here, not an error.
			bundle.putSerializable("babyarrivallist", (Serializable) metaDataList);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
}
