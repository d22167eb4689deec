/*
 * Fetches the photo URLs for the discovery page carousel and sends them to a Handler.
 * doInBackground requests the "photos" array and keeps each non-empty "photo" string in reply
 * order. onPostExecute logs them and queues the list under "photolist" with LOAD_PHOTOS, or
 * DATA_ERROR if parsing threw.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.DiscoveryFragment;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现首页轮播图
 * 
 */
public class LoadTopPhotosTask extends AsyncTask<String, Void, Void> {

	private Handler mHandler;
	private Context context;
	private boolean error = false;
	private List<String> metaDataList;

	public LoadTopPhotosTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Created before the request so that onPostExecute's logging loop never meets a null list,
		// even after a failure.
		metaDataList = new ArrayList<String>();

		WebApi mWebService = new WebApi();
		JSONObject jsonOb = mWebService.LoadTopPhotosByUserId(
				"DiscoveryTop_Photo",params[0]);

		try {
			// getJSONArray throws when "photos" is absent or not an array, and so does a null
			// jsonOb; either case sets error.
			JSONArray jsonArray = jsonOb.getJSONArray("photos");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				String aphoto = jo.optString("photo");
				Log.d("LoadTopPhoto 54", "地址->+" + aphoto);
				// Elements without "photo" give "" through optString and are skipped. For example,
				// three elements with the second lacking "photo" yield two URLs.
				if (!aphoto.equals("")) {
					metaDataList.add(aphoto);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		for (int i = 0; i < metaDataList.size(); i++) {
			Log.d("LoadTopPhotos 61", "图片地址是->" + metaDataList.get(i));
		}

		Message msg = new Message();
		if (error) {
			msg.what = DiscoveryFragment.DATA_ERROR;
			mHandler.sendMessage(msg);
		} else {
			msg.what = DiscoveryFragment.LOAD_PHOTOS;
			Bundle data = new Bundle();
			data.putSerializable("photolist", (Serializable) metaDataList);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
		super.onPostExecute(result);
	}
}
