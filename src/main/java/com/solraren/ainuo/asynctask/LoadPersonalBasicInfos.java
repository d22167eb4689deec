/*
 * Fetches one user's baby-and-parent profile in the background and hands it to a Handler.
 * doInBackground calls the web API with the user id in params[0] and maps the JSON reply into a
 * BabyParentInfoItem held in the item field. onPostExecute runs afterwards on the UI thread and
 * reads that field and the error flag. It then queues either a LOAD_ERRORS message or a LOAD_INFOS
 * message carrying the item.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.SetPersonalInfoActivity2;
import com.solraren.ainuo.bean.BabyParentInfoItem;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * 查询个人信息的基本数据
 *
 */
public class LoadPersonalBasicInfos extends AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private Context context;
	/**
	 * Set only by the catch in the parser and read once in onPostExecute to choose the message
	 * type.
	 */
	private boolean error = false;
	private BabyParentInfoItem item;

	public LoadPersonalBasicInfos(Context context, Handler mHander) {
		super();
		this.context = context;
		this.mHandler = mHander;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		JSONObject jsonOb = new WebApi().loadPersonalBasicInfosByUserId(
				"getBaby_parentAll", params[0]);
		item = soveDataByJsonObject(jsonOb);
		return null;
	}
	
	/**
	 * optString returns "" for an absent key, so missing fields become empty strings rather than
	 * errors. The catch is reached only when jsonOb is null, because the first optString then
	 * throws NullPointerException. The item is still returned in that case, but onPostExecute
	 * ignores it because error is set.
	 */
	private BabyParentInfoItem soveDataByJsonObject(JSONObject jsonOb) {
		BabyParentInfoItem item = new BabyParentInfoItem();
		
		try {			
			item.setBabyName(jsonOb.optString("babyName"));
			item.setBabySex(jsonOb.optString("babySex"));
			item.setBabyBirthday(jsonOb.optString("babyBirthday"));
			item.setBabyHead(jsonOb.optString("babyHead"));

			item.setParentName(jsonOb.optString("parentName"));
			item.setParentRelation(jsonOb.optString("parentRelation"));
			item.setParentBirthday(jsonOb.optString("parentBirthday"));
			item.setParentHead(jsonOb.optString("parentHead"));
			item.setParentSignature(jsonOb.optString("parentSignature"));
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
		return item;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Message msg = new Message();
		if (error) {
			msg.what = SetPersonalInfoActivity2.LOAD_ERRORS;
			mHandler.sendMessage(msg);
		} else {
			msg.what = SetPersonalInfoActivity2.LOAD_INFOS;
			Bundle data = new Bundle();
			// The receiving handler must read the item back under the key "babyparentinfo".
			data.putSerializable("babyparentinfo", item);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
