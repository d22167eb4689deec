/*
 * Loads the list of teachers for a user and passes it to a Handler. doInBackground receives a JSON
 * array from the API, and getDataByJsonArray turns each element into a TeacherListItem in
 * metaDataList. onPostExecute then either queues the list under "teachersList" with LOAD_TEACHERS
 * or reports DATA_ERROR.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.TeachersActivity;
import com.solraren.ainuo.bean.TeacherListItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载教师风采列表
 *
 *
 */
public class LoadTeachersTask extends AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private Context context;
	private boolean error = false;
	private List<TeacherListItem> metaDataList;
	
	public LoadTeachersTask(Context context,Handler mHander) {
		super();
		this.context = context;
		this.mHandler = mHander;
	}
	
	@Override
	protected Void doInBackground(String... params) {

		WebApi mWebService = new WebApi();
		JSONArray jsonArray = mWebService.listTeachersByUserId("TeacherStyle_List",params[0]);		
		getDataByJsonArray(jsonArray);
		return null;
	}
	
	private void getDataByJsonArray(JSONArray jsonArray) {

		// A fresh list on each run. After an error it may hold the items parsed before the
		// failure, but onPostExecute does not send it then.
		metaDataList = new ArrayList<TeacherListItem>();
		try {
			// A null array throws on length(), and an element that is not an object throws on
			// getJSONObject; both set error. An empty array gives an empty list and no error.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				TeacherListItem item = new TeacherListItem();
				item.setId(jo.optString("id"));
				item.setHeadImg(jo.optString("headImg"));
				item.setName(jo.optString("name"));
				item.setUrl(jo.optString("url"));
				metaDataList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}

	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Message msg = new Message();
		if (error) {
			Log.d("LoadTeachersTask", "获取数据发生异常！");
			msg.what = TeachersActivity.DATA_ERROR;
			// The error reaches the handler synchronously through handleMessage, while success is
			// queued with sendMessage.
			mHandler.handleMessage(msg);
		} else {
			Bundle data = new Bundle();
			data.putSerializable("teachersList",
					(Serializable) metaDataList);
			msg.setData(data);
			msg.what = TeachersActivity.LOAD_TEACHERS;
			mHandler.sendMessage(msg);
		}
	}
}
