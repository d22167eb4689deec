/*
 * Shows a dialog titled with the new version and the given notes. The positive button opens apkUrl
 * with ACTION_VIEW, leaving the download to whatever app handles that URL. The negative button
 * only dismisses the dialog.
 */
package com.solraren.ainuo.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新：提示新版本及更新内容，点击更新打开安装包的下载地址
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate(String info, final String apkUrl, String publicVersion) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本：" + publicVersion)
				.setMessage(info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

}
