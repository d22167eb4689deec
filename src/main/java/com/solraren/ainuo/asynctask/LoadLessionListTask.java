/*
 * Loads a day's lessons through WebApi as a JSON array, maps each element to a LessionItem, and
 * sorts the list by begin time. It then delivers the list to the Handler under GETLESSIONLIST. Any
 * exception in parsing or sorting sets error, and onPostExecute reports DATA_ERROR instead.
 * execute must be given two strings.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.LessionActivity;
import com.solraren.ainuo.bean.LessionItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadLessionListTask extends AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private boolean error = false;
	private Context context;

	/**
	 * The list is created with the instance and is only appended to. AsyncTask allows one execute
	 * per instance, so the list holds only that run's lessons.
	 */
	private List<LessionItem> metadataList = new ArrayList<LessionItem>();

	public LoadLessionListTask(Context context, Handler handler) {
		this.context = context;
		mHandler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi api = new WebApi();
		JSONArray jsonArray = api.listLessionsByUserId("DayCourse_List",
				params[0], params[1]);
		getDataByJsonArray(jsonArray);
		return null;

	}

	private void getDataByJsonArray(JSONArray jsonArray) {
		try {
			// A null array throws NullPointerException here, which the catch block turns into the
			// error flag.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject aLession = jsonArray.getJSONObject(i);
				LessionItem item = new LessionItem();
				item.setLessionId(aLession.optString("ID"));
				item.setLessionName(aLession.optString("name"));
				item.setLessionBeginTime(aLession.optString("beginTime"));
				item.setLessionEndTime(aLession.optString("endTime"));
				item.setCourseTeacher(aLession.optString("courseTeacher"));
				metadataList.add(item);
			}

			// order lessons by begin time
			Collections.sort(metadataList, new sortByTime());
			
		} catch (Exception e) {
			error = true;
		}
		

	}
	/**
	 * A raw Comparator that casts both arguments to LessionItem and compares begin times as
	 * strings. Clock order is kept only when every time uses one zero-padded format, for example
	 * "08:30" before "10:00". An entry with no begin time has "" and sorts first.
	 */
	class sortByTime implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			LessionItem ls1=(LessionItem)lhs;
			LessionItem ls2=(LessionItem)rhs;
			return ls1.getLessionBeginTime().compareTo(ls2.getLessionBeginTime());
			
		}
		
	}
	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		Message msg = new Message();
		if (error) {
			msg.what = LessionActivity.DATA_ERROR;
			// The error code is passed to handleMessage directly, while the success message below
			// is queued with sendMessage.
			mHandler.handleMessage(msg);
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("lessionList",
					(Serializable) metadataList);
			msg.setData(bundle);
			msg.what = LessionActivity.GETLESSIONLIST;
			mHandler.sendMessage(msg);
			
		}

	}

}
