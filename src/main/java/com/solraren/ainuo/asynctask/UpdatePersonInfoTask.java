/*
 * Reuses the parent task's upload and its Handler reply, changing only how the arguments are laid
 * out.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.Handler;

/**
 * 上传头像、生日和签名的异步任务类，头像为家长的头像
 */
public class UpdatePersonInfoTask extends UpdatePersonalInfoTask2 {

	public UpdatePersonInfoTask(Context context, Handler mHandler) {
		super(context, mHandler);
	}

	/**
	 * Fewer than four params throws ArrayIndexOutOfBoundsException on the background thread.
	 */
	@Override
	protected Void doInBackground(String... params) {
		// userid 头像 生日 签名：没有宝宝头像，头像放在家长头像的位置
		return super.doInBackground(params[0], "", params[1], params[2], params[3]);
	}

}
