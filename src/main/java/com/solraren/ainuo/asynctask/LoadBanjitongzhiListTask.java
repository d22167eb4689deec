/*
 * Fetches class notices for params[0] and params[1] from WebApi in the background, maps each JSON
 * row onto a TongzhiItem, and sends the list with LOAD_BANJITONGZHI, or DATA_ERROR when parsing
 * failed.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.TongzhiListActivity;
import com.solraren.ainuo.bean.TongzhiItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadBanjitongzhiListTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	/**
	 * Written in the background step and read afterwards in onPostExecute.
	 */
	private boolean error = false;

	private List<TongzhiItem> metaDataList;

	public LoadBanjitongzhiListTask(Context context, Handler handler) {
		super();
		this.context = context;
		this.mHandler = handler;
	}

	@Override
	protected Void doInBackground(String... params) {
		JSONArray jsonArray = new WebApi().listClassNotifyByUserId(
				"ArticleClass_List", params[0], params[1]);
		metaDataList = getDataByJsonArray(jsonArray);
		return null;
	}

	private List<TongzhiItem> getDataByJsonArray(JSONArray jsonArray) {
		List<TongzhiItem> tongzhiList = new ArrayList<TongzhiItem>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				TongzhiItem item = new TongzhiItem();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// optString gives an empty string for absent keys, so missing fields never fail
				// the parse; "result" feeds the read flag and "summary" the content.
				item.setId(jsonObject.optString("articleID"));
				item.setTitle(jsonObject.optString("title"));
				item.setDate(jsonObject.optString("createTime"));
				item.setReaded(jsonObject.optString("result"));
				item.setContent(jsonObject.optString("summary"));
				// Every plus sign becomes an ampersand, e.g. "page?a=1+b=2" becomes
				// "page?a=1&b=2".
				String url = jsonObject.optString("url").replace('+', '&');
				item.setUrl(url);
				tongzhiList.add(item);
			}
		} catch (Exception e) {
			tongzhiList = null;
			error = true;
		}
		return tongzhiList;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error==true) {
			msg.what = TongzhiListActivity.DATA_ERROR;
			mHandler.sendMessage(msg);
		}else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("banjitongzhiList", (Serializable) metaDataList);
			msg.setData(bundle);
			msg.what = TongzhiListActivity.LOAD_BANJITONGZHI;
			mHandler.sendMessage(msg);			
		}

	}
}
