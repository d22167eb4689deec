/*
 * Shows a cancellable spinner as soon as it is constructed, asks WebApi for version data in the
 * background, then either toasts that no update exists or passes the download link, notes and
 * version to UpdateManager.
 */
package com.solraren.ainuo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solraren.ainuo.app.UpdateManager;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

public class CheckUpdateTask extends AsyncTask<Integer, Void, JSONObject> {

	private ProgressDialog dialog;
	private Context mContext;
	private UpdateManager mUpdateManager;

	private static final int PRODUCT_CODE = 11;

	public CheckUpdateTask(Context context) {
		mContext = context;
		mUpdateManager = new UpdateManager(mContext);
		dialog = new ProgressDialog(mContext);
		dialog.setCancelable(true);
		dialog.setMessage("正在检测新版本...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		// params[0] is sent as text with the fixed product code; calling execute without an
		// argument throws here.
		JSONObject jsonObject = new WebApi().checkUpdate("VersionInfo", "" + params[0], ""+PRODUCT_CODE);
		return jsonObject;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// A null reply or an object with no keys counts as no update; the dialog is dismissed on
		// both paths.
		if (result == null || result.length() == 0) {
			dialog.dismiss();
			Toast.makeText(mContext, "暂无更新版本！", Toast.LENGTH_SHORT).show();
		} else {
			dialog.dismiss();
			// opt gives null for a missing key, which is passed on to UpdateManager; a non-string
			// value fails the cast.
			String apkurl = (String) result.opt("app");
			String info = (String) result.opt("info");
			String publicVersion = (String) result.opt("publicVersion");
			mUpdateManager.checkUpdate(info, apkurl, publicVersion);
		}
		super.onPostExecute(result);
	}

}
