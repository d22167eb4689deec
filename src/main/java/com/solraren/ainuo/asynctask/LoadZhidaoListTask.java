/*
 * Fetches a user's list of ZhidaoItem entries in the background and passes it to the list screen.
 * soveDataByJsonArray reads the id, title, creation time and praise count from each JSON object
 * and flags error on any exception. onPostExecute delivers the outcome by calling the handler's
 * handleMessage directly, so the handler runs at once on the UI thread rather than through the
 * message queue.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.ZhidaoActivity;
import com.solraren.ainuo.bean.ZhidaoItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载智道内容列表
 *
 */
public class LoadZhidaoListTask extends AsyncTask<String, Void, Void>{
	private Context context;
	private Handler mHandler;
	
	private boolean error = false;
	
	private List<ZhidaoItem> metaDataList;
	
	public LoadZhidaoListTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		WebApi api = new WebApi();
		
		JSONArray array = api.loadZhidaoListByUserId("TeachingKnow", params[0], params[1]);
		
		metaDataList = soveDataByJsonArray(array);
		
		return null;
	}
	
	//解析 上面json中得到的数据
	private List<ZhidaoItem> soveDataByJsonArray(JSONArray array){
		List<ZhidaoItem> metaDataList = new ArrayList<ZhidaoItem>();
		
		try {
			
			// A null array throws here and is caught, which leaves an empty list with error set.
			for(int i = 0; i < array.length(); i ++){
				JSONObject object = array.getJSONObject(i);
				
				ZhidaoItem item = new ZhidaoItem();
				
				item.setId(object.optString("id"));
				item.setTitle(object.optString("title"));
				item.setPublishDate(object.optString("Creater_Time"));
				item.setUpCount(object.optString("PraisedCount"));
				
				metaDataList.add(item);
			}
		}
		catch (Exception e) {
			// Items parsed before the failure stay in the returned list, but onPostExecute does
			// not send them once error is set.
			error = true;
			e.printStackTrace();
		}
		
		
		return metaDataList;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Message msg = new Message();
		if(error){
			msg.what = ZhidaoActivity.DATA_ERROR;  //加载智道列表出错后的消息类型
			mHandler.handleMessage(msg);
		}
		else {
			// metaDataList cannot be null here, because soveDataByJsonArray returns its list on
			// every path.
			Log.d("LoadZhidaoListActivity,71", metaDataList.size()+"");
			Bundle bundle  = new Bundle();
			bundle.putSerializable("ZhidaoList", (Serializable)metaDataList);
			msg.setData(bundle);
			msg.what = ZhidaoActivity.LOAD_ZHIDAOLIST;  //加载智道列表成功后的消息类型
			mHandler.handleMessage(msg);
		}
	}

}
