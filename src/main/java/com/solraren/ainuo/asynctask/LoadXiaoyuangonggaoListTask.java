/*
 * Fetches a user's school notice list in the background and hands it to the list screen through
 * the handler. doInBackground passes two caller strings to the web API. getDataByJsonArray then
 * turns each JSON object into a GonggaoItem and sets the error flag if reading fails.
 * onPostExecute runs back on the UI thread and uses that flag and the list field to send either a
 * failure message or a message whose bundle holds the list under schoolNotifyList.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.activityb.GonggaoListActivity;
import com.solraren.ainuo.bean.GonggaoItem;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面加载报名学校的 校园公告列表
 */
public class LoadXiaoyuangonggaoListTask extends AsyncTask<String, Void, Void>{
	
	private Context context;
	private Handler mHandler;
	
	/**
	 * Set only inside getDataByJsonArray and read by onPostExecute after doInBackground has
	 * finished.
	 */
	private boolean error = false;
	private List<GonggaoItem> metaDataList;
	
	public LoadXiaoyuangonggaoListTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}



	@Override
	protected Void doInBackground(String... params) {
		
		WebApi api = new WebApi();
		
		// Both params are passed straight through, so execute must be given at least two strings.
		JSONArray array = api.listSchoolNotifyByUserId("ArticleSchool_List", params[0], params[1]);
		
		metaDataList = getDataByJsonArray(array);
		
		return null;
	}
	
	//解析 上面json中得到的数据
	private List<GonggaoItem> getDataByJsonArray(JSONArray array){
		// This local list shadows the field; doInBackground copies the returned value into the
		// field.
		List<GonggaoItem> metaDataList = new ArrayList<GonggaoItem>();
		
		try {
			// A null array throws here inside the try, so it ends on the error path rather than as
			// an empty list.
			for(int i = 0; i < array.length() ; i ++){
				GonggaoItem item = new GonggaoItem();
				JSONObject object = array.getJSONObject(i);
				
				item.setId(object.optString("ID"));
				item.setTitle(object.optString("title"));
				item.setDate(object.optString("createTime"));
				item.setReaded(object.optString("result"));
				item.setContent(object.optString("summary"));
				String url = object.optString("url");
				// Every plus sign becomes an ampersand, so a=1+b=2 turns into a=1&b=2.
				url = url.replace('+', '&');
				item.setUrl(url);
				
				metaDataList.add(item);
			}
		}
		catch (Exception e) {
			error = true;
			// Items parsed before the failure are dropped, so the field is null exactly when error
			// is true.
			metaDataList = null;
		}
		
		return metaDataList;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		Message msg = new Message();
		
		if(error){
			msg.what = GonggaoListActivity.DATA_ERROR;  //加载失败
			mHandler.sendMessage(msg);
		}
		else{
			Bundle bundle = new Bundle();
			// The cast works because the list built above is an ArrayList, which is Serializable.
			bundle.putSerializable("schoolNotifyList", (Serializable)metaDataList);
			msg.setData(bundle);
			msg.what = GonggaoListActivity.LOAD_XIAOYUANGONGGAO;
			mHandler.sendMessage(msg);
		}
	}

}
