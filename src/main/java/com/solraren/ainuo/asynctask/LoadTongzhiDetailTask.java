/*
 * Loads one class notice for a user and hands it to a Handler. doInBackground calls the API with
 * two params. The parser then builds a single TongzhiItem from createTime, title and "summany",
 * and wraps it in a one-element list. onPostExecute puts that list in the Bundle under
 * "tongzhiDetailList". Both outcomes are delivered by calling handleMessage directly, so the
 * handler runs synchronously inside onPostExecute.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.TongzhiDetailActivity;
import com.solraren.ainuo.bean.TongzhiItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级通知详情
 * 
 * 
 */
public class LoadTongzhiDetailTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<TongzhiItem> metaDataList;

	public LoadTongzhiDetailTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi mWebService = new WebApi();
		JSONObject jsonOb = mWebService.listClassNotifyDetailByUserId(
				"ArticleClass_Detils", params[0], params[1]);
		soveDataByJsonObject(jsonOb);
		return null;
	}

	private void soveDataByJsonObject(JSONObject jsonOb) {
		try {
			// The list is created before the first optString, so it exists even when a null jsonOb
			// makes that call throw and sets error.
			metaDataList = new ArrayList<TongzhiItem>();
			TongzhiItem item = new TongzhiItem();
			item.setDate(jsonOb.optString("createTime"));
			item.setTitle(jsonOb.optString("title"));
			// Content comes only from the key "summany". Because optString does not throw, any
			// other key name would leave content silently empty.
			item.setContent(jsonOb.optString("summany"));
			metaDataList.add(item);
		} catch (Exception e) {
			error = true;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (error) {
			msg.what = TongzhiDetailActivity.DATA_ERROR;
			mHandler.handleMessage(msg);
		} else {
			Bundle data = new Bundle();
			data.putSerializable("tongzhiDetailList", (Serializable) metaDataList);
			msg.setData(data);
			msg.what = TongzhiDetailActivity.LOAD_TONGZHIDETAIL;
			mHandler.handleMessage(msg);
		}
	}
}
