/*
 * Fetches one question-and-answer entry with its reply and sends it to a Handler. doInBackground
 * calls the "QuestionInfo" API with two params, getDataByJsonObject maps eleven JSON keys into a
 * WendaInfoItem, and the item is wrapped in a one-element list. onPostExecute queues the list
 * under "loadWendaInfo" with LOAD_WENDAINFO. On failure it delivers DATA_ERROR by calling
 * handleMessage directly.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.WendaInfoActivity;
import com.solraren.ainuo.bean.WendaInfoItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 问答详情数据
 */
public class LoadWendaInfoTask extends AsyncTask<String, Void, Void> {

	/**
	 * Never read in this class; the annotation silences that warning.
	 */
	@SuppressWarnings("unused")
	private Context context;
	private Handler mHandler;
	private boolean error = false;
	private List<WendaInfoItem> metaDataList;

	public LoadWendaInfoTask(Context context, Handler mHander) {
		super();
		this.context = context;
		this.mHandler = mHander;
	}

	@Override
	protected Void doInBackground(String... params) {

		WebApi mWebService = new WebApi();
		JSONObject jsonOb = mWebService.listWendaInfoByUserId("QuestionInfo",
				params[0], params[1]);
		WendaInfoItem item = getDataByJsonObject(jsonOb);
		metaDataList = new ArrayList<WendaInfoItem>();
		// After a parse failure the item is null, so the list holds [null]. The error flag keeps
		// that list from being sent.
		metaDataList.add(item);
		return null;
	}

	/**
	 * optString returns "" for absent keys, so the catch is reached only when jo is null. The
	 * catch returns null instead of a partly filled item.
	 */
	private WendaInfoItem getDataByJsonObject(JSONObject jo) {
		WendaInfoItem item = new WendaInfoItem();
		try {
			item.setId(jo.optString("id"));
			item.setTitle(jo.optString("title"));
			item.setContent(jo.optString("content"));
			item.setPublishTime(jo.optString("publishTime"));
			item.setTcontent(jo.optString("tcontent"));
			// The answer time is read from the key "ttime", not "answerTime".
			item.setAnswerTime(jo.optString("ttime"));
			item.setAnswer(jo.optString("answer"));
			item.setFavorite(jo.optString("favorite"));
			item.setAskerName(jo.optString("askerName"));
			item.setHeadImg(jo.optString("headImg"));
			item.setType(jo.optString("type"));

		} catch (Exception e) {
			e.printStackTrace();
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
			// The error is handled synchronously through handleMessage, while success is queued
			// with sendMessage.
			msg.what = WendaInfoActivity.DATA_ERROR;
			mHandler.handleMessage(msg);
		} else {
			Bundle data = new Bundle();
			data.putSerializable("loadWendaInfo",
					(Serializable) metaDataList);
			msg.what = WendaInfoActivity.LOAD_WENDAINFO;
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}
}
