/*
 * Fetches a school's introduction record for a user and passes it to a Handler. doInBackground
 * requests "SchoolIntroduction" with params[0] and copies eight JSON fields into the aSchool
 * field. onPostExecute then queues either DATA_ERROR or LOAD_SHOOL_INFOS, the latter with the
 * SchoolItem under "schoolinfo".
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.SchoolActivity;
import com.solraren.ainuo.bean.SchoolItem;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * 查询本校校园风采数据
 *
 */
public class LoadSchoolInfosTask extends AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private Context context;
	private boolean error = false;
	/**
	 * Recreated on every parse, and doInBackground always parses, so it is non-null by the time
	 * onPostExecute reads it.
	 */
	private SchoolItem aSchool;
	
	public LoadSchoolInfosTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		WebApi wa = new WebApi();
		JSONObject jsonOb = wa
				.loadSchoolInfosByUserid("SchoolIntroduction", params[0]);
		soveDataByJsonObject(jsonOb);
		return null;
	}
	
	/**
	 * Missing keys become "" through optString. The catch is reached only when jsonOb is null,
	 * since the first optString then throws NullPointerException.
	 */
	private void soveDataByJsonObject(JSONObject jsonOb){
		aSchool = new SchoolItem();
		
		try {
			aSchool.setId(jsonOb.optString("id"));
			aSchool.setSchoolName(jsonOb.optString("schoolName"));
			aSchool.setContact(jsonOb.optString("contact"));
			aSchool.setContactPhone(jsonOb.optString("contactPhone"));
			aSchool.setAddress(jsonOb.optString("address"));
			aSchool.setDescription(jsonOb.optString("description"));
			aSchool.setPhoto(jsonOb.optString("photo"));
			aSchool.setUrl(jsonOb.optString("url"));
		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();

		if (error) {
			msg.what = SchoolActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		} else {
			msg.what = SchoolActivity.LOAD_SHOOL_INFOS;
			Bundle data = new Bundle();
			// A reply that lacks some keys is still sent as a success, with those fields empty.
			data.putSerializable("schoolinfo", aSchool);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
