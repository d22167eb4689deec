/*
 * Stand-in for the EaseMob instant-messaging SDK (a sign-in and messaging cloud that cannot be had
 * here): the callback of its asynchronous calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);

}
