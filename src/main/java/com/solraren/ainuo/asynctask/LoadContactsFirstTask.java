/*
 * Loads the contact rows for the user in params[0] from WebApi, then builds three parallel lists:
 * group names in arrival order, one list of ContactItems per group, and an "n/n" member count per
 * group. The steps run in sequence, each only while the error flag is still clear. The lists go to
 * the caller's Handler in a Bundle with message code 51, or ContactListActivity.DATA_ERROR is sent
 * when any step failed.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.ContactListActivity;
import com.solraren.ainuo.bean.ContactItem;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadContactsFirstTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	private List<String> groupList;
	private List<List<ContactItem>> mList;
	private List<String> groupCount;
	private Logger logger = new Logger("LoadContactsTask");
	/**
	 * Shared by the background steps and read in onPostExecute; once set to true it stays true.
	 */
	private boolean error = false;

	public LoadContactsFirstTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		JSONArray jsonArray = new WebApi().listContactByUserId("ContactsList",
				params[0]);
		if (error == false) {
			// Only the error flag from this pass is used: it fails when the array is null or its
			// first entry is not an object.
			parseJsonArray(jsonArray, params[0]);
			if (error == false) {
				groupList = getGroupByJsonArray(jsonArray);
				if (error == false) {
					// Must run after getGroupByJsonArray because it walks groupList.
					mList = getGroupItemByJsonArray(this.groupList, jsonArray);
					if (error == false) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * For each group name it rescans the whole array and collects every row whose groupName equals
	 * it, so the work is groups times rows; a non-string groupName never matches because opt
	 * returns the raw value.
	 */
	private List<List<ContactItem>> getGroupItemByJsonArray(
			List<String> groupList, JSONArray jsonArray) {
		List<List<ContactItem>> mlist = new ArrayList<List<ContactItem>>();
		try {
			for (int i = 0; i < groupList.size(); i++) {
				List<ContactItem> list = new ArrayList<ContactItem>();
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);// 组成员
					if (groupList.get(i).equals(jsonObject.opt("groupName"))) {
						ContactItem item = new ContactItem();
						item.setPersonId(jsonObject.optString("personId"));
						item.setPersonName(jsonObject.optString("personName"));
						item.setGroupName(jsonObject.optString("groupName"));
						item.setPersonPhoto(jsonObject.optString("personImg"));
						item.setPersonSignature(jsonObject
								.optString("signature"));
						item.setPersonMobile(jsonObject
								.optString("personMobile"));
						list.add(item);
					}
				}
				mlist.add(list);
			}
		} catch (Exception e) {
			logger.d("error 1");
			error = true;
			mlist = null;
		}
		return mlist;
	}

	/**
	 * Boundaries come from comparing each row with the previous one, so rows must arrive sorted by
	 * group: A, A, B gives names [A, B] and counts ["2/2", "1/1"], while A, B, A gives [A, B, A]
	 * and each A entry later collects both A rows.
	 */
	private List<String> getGroupByJsonArray(JSONArray jsonArray) {
		List<String> groupnames = new ArrayList<String>();
		groupCount = new ArrayList<String>();
		int j = 0;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (i == 0) {
					groupnames.add(jsonObject.optString("groupName"));
					j++;
				} else {
					JSONObject previousObject = jsonArray.getJSONObject(i - 1);
					if (!jsonObject.optString("groupName").equals(
							previousObject.optString("groupName"))) {
						groupCount.add(j + "/" + j);
						j = 0;
						groupnames.add(jsonObject.optString("groupName"));
					}
					j++;
				}
			}
			// 最后一组的人数
			if (j != 0) {
				// j is zero here only for an empty array, which leaves both lists empty.
				groupCount.add(j + "/" + j);
			}
		} catch (Exception e) {
			logger.d("error 2");
			error = true;
			groupnames = null;
		}
		return groupnames;
	}

	// 只解析第一条记录，数组为空时返回null
	private ArrayList<Map<String, Object>> parseJsonArray(
			JSONArray jsonArray, String user) {
		ArrayList<Map<String, Object>> mapslist = new ArrayList<Map<String, Object>>();
		int i = 0;
		try {
			// An empty array does not set error, so the load goes on and reports success with
			// empty lists.
			if (i < jsonArray.length()) {
				Map<String, Object> tmpmap = new HashMap<String, Object>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				tmpmap.put("userid", user);
				tmpmap.put("personId", jsonObject.optString("personId"));
				tmpmap.put("personType", jsonObject.optString("personType"));
				tmpmap.put("groupName", jsonObject.optString("groupName"));
				tmpmap.put("personName", jsonObject.optString("personName"));
				tmpmap.put("personImg", jsonObject.optString("personImg"));
				tmpmap.put("personMobile", jsonObject.optString("personMobile"));
				mapslist.add(tmpmap);
			} else {
				mapslist = null;
			}
		} catch (Exception e) {
			logger.d("error 3");
			e.printStackTrace();
			error = true;
			mapslist = null;
		}
		return mapslist;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message message = new Message();
		if (error==false) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("groupList", (Serializable) groupList);
			bundle.putSerializable("itemList", (Serializable) mList);
			bundle.putSerializable("groupCount", (Serializable) groupCount);
			message.setData(bundle);
			// The success code is the literal 51, not a ContactListActivity constant, so the
			// receiving handler must match on that value.
			message.what = 51;
			mHandler.sendMessage(message);
		} else {
			// 1 报告加载失败，与 LoadContactsTask 相同
			message.what = ContactListActivity.DATA_ERROR;
			mHandler.sendMessage(message);
		}
	}
}
