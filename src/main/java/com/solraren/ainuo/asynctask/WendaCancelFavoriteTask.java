/*
 * Cancels a question favorite in the background and reports the reply to the answer screen. Unlike
 * WendaFavoriteTask, it always sends DEL_TOFAVORITE whatever params[2] holds, so the handler must
 * judge success from the result string.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.ainuo.activityb.WendaInfoActivity;
import com.solraren.ainuo.web.WebApi;

/**
 * 专门用于取消收藏某条问答的异步类
 */
public class WendaCancelFavoriteTask extends AsyncTask<String, Void, Void>{

	private Context context;
	private Handler mHandler;
	
	private String result = "";

	public WendaCancelFavoriteTask(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		// userid questionID isFavorite(true/false)
		WebApi api = new WebApi();

		// params[2] is forwarded to the server but not stored, so it plays no part in choosing the
		// message code.
		result = api.cancelQuestionFavoriteByUserId("Question_Operation",
				params[0], params[1], params[2]);
		
		Log.d("WendaCancelFavoriteTask", "返回的结果是->" + result);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Bundle bundle = new Bundle();

		bundle.putString("result", this.result);

		Message msg = new Message();
		msg.setData(bundle);

		msg.what = WendaInfoActivity.DEL_TOFAVORITE; // 取消收藏成功 ，收藏失败通过返回的值加以判断就可以了
		mHandler.sendMessage(msg);
	}

}
