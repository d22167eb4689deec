/*
 * Registers a chat account and logs it in, reporting the outcome to the login screen through the
 * handler. doInBackground first checks a HAVE_REGISTERED preference keyed by username. If that
 * entry is absent, it tries account creation up to five times, treats a conflict reply as already
 * registered, and records success in the preference. It then either notes an existing session or
 * starts an asynchronous login, whose callback loads contacts into memory and the database and
 * sends the success or failure code. onPostExecute sends a message only when no login was started,
 * because the callback reports in that case.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.solraren.ainuo.activityb.LoginActivity;
import com.solraren.ainuo.common.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册并登录聊天服务器  根据不同的情况向 Handler 发送不同的消息
 *
 */
public class RegisterAndLoginChatServiceTask  extends AsyncTask<String, Integer, Void>{

	/**
	 * The post-decrement test in the register loop runs its body at most five times, with tryCount
	 * reading 4 down to 0 inside it.
	 */
	private int tryCount = 5;
	private String chatUsername = "";  //注册和登录聊天服务器时的用户名
	private String chatPwd = ""; //注册和登录聊天服务器时的密码
	private boolean RegesterSuccess = false;  //注册成功  或已经注册
	private boolean LoginChatServerSuccess = false;  //是否登录成功
	private Handler mHandler;
	private Context context;
	private boolean firstLogin = false; //是否第一次登录  第一次登录时需要注册并进行登录
	
	private boolean noNeedReLogin = false; //已经处于登录状态时，就不用再执行登录了
	
	/**
	 * A new Message is created before each send, because an already queued Message cannot be sent
	 * again.
	 */
	private Message msg = null;
	
	public RegisterAndLoginChatServiceTask(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(String... params) {
		chatUsername = params[0];
		chatPwd = params[1];
		
		msg = new Message();
		// The stored value is the string true once this username has registered or hit a conflict;
		// any other value, including a missing key, means registration is attempted.
		SharedPreferences share = context.getSharedPreferences("HAVE_REGISTERED", Context.MODE_PRIVATE);  //是否上次已经注册过
		if(share.getString(chatUsername, "").equals("true")){
			RegesterSuccess = true;
			firstLogin = false;
		}
		else {
			RegesterSuccess = false;
			firstLogin = true;
		}
		
		/*
		                 注  册
		 */
		while(tryCount --> 0){
			// When the user is already registered or the name is empty, each pass simply
			// continues, so the loop runs out its remaining passes doing nothing.
			if(!RegesterSuccess && !chatUsername.equals("")){  //如果未能成功注册， 而且用户名不能为空
				Log.d("RegisterAndLoginChatServiceTask", "执行注册" + tryCount);
				try {	
					EMChatManager.getInstance().createAccountOnServer(chatUsername, chatPwd);  //注册账号
					Log.d("RegisterAndLoginChatServiceTask", "LoginChatSereverSuccess");
					
					//注册成功
					BaseApplication.getInstance().setUserName(chatUsername);
					//进行注册成功的标记
					SharedPreferences sharedPreferences = context.getSharedPreferences("HAVE_REGISTERED", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(chatUsername, "true");
					editor.commit();
					
					RegesterSuccess = true;
					break;
				} 
				catch (Exception e) {  //注册部分的异常
					
					// An exception without a message cannot be classified, so it counts as a
					// failed attempt and the loop retries.
					if(e == null || e.getMessage() == null){
						continue;
					}
					
					String errorMsg = e.getMessage();
					
					// Network failures retry quietly and do not notify the handler.
					if(errorMsg.indexOf("EMNetworkUnconnectedException") != -1){
						continue;
					}
					else {  //如果异常是其他的
						//conflict 表示已经有这个用户了
						if(errorMsg.indexOf("conflict") == -1){
							// Any other failure sends message 17 and still retries, so the handler
							// may receive 17 several times; each send takes a new Message.
							msg = new Message();
							msg.what = LoginActivity.TASK_REGISTER_FAILE;
							mHandler.sendMessage(msg);
							continue;
						}
						else {//如果是重复注册，直接记录标记，然后进行登录
							// A conflict reply means the account already exists, so it is marked
							// as registered and login follows.
							RegesterSuccess = true;
							//进行注册成功的标记
							SharedPreferences sharedPreferences = context.getSharedPreferences("HAVE_REGISTERED", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString(chatUsername, "true");
							editor.commit();
							break;
						}
					}
				}//end 注册异常处理
			}//endif
			else continue;
		}//end while
		
		tryCount = 5;
		
		/*
				登   录
		 */
		if (DemoHXSDKHelper.getInstance().isLogined()) {  //已经处于登录状态
			// An existing session counts as success, and noNeedReLogin tells onPostExecute to send
			// the result itself.
			LoginChatServerSuccess = true;
			Log.d("RegisterAndLoginChatServiceTask", "登录着呢");
			noNeedReLogin = true;  //不需要再登录了
			
		} 
		else {
			if(!LoginChatServerSuccess){  //如果此用户还没有登录成功时，执行登录
				// login returns before its callback fires, so doInBackground and onPostExecute can
				// finish first; on this path only the callback sends a result. Login is attempted
				// whatever the outcome of registration.
				EMChatManager.getInstance().login(chatUsername, chatPwd, new EMCallBack() {			
					@Override
					public void onSuccess() {
						Log.d("RegisterAndLoginChatServiceTask", "登录成功");
						BaseApplication.getInstance().setUserName(chatUsername);
						BaseApplication.getInstance().setPassword(chatPwd);
						
						LoginChatServerSuccess = true;
						

						try {
							// Any failure while loading contacts is only logged, and the success
							// message is still sent afterwards.
							List<String> usernames = EMContactManager.getInstance().getContactUserNames();  //得到所有的用户名
							Map<String, User> userlist = new HashMap<String, User>();
							
							// 添加好友
							 for (String username : usernames) {
						            User user = new User();
						            user.setUsername(username);
						            userlist.put(username, user);
							 }

							 //登陆之后进行好友数据列表的初始化，此时应该把好友列表数据保存到数据库去
							// 存入内存
							BaseApplication.getInstance().setContactList(userlist);
							// 存入db
							UserDao dao = new UserDao(context);
							// Each saved User carries only a username.
							List<User> users = new ArrayList<User>(userlist.values());
							dao.saveContactList(users);  //进行数据的更新
							
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
			
						msg = new Message();
						msg.what = LoginActivity.TASK_LOGINCHAT_SUCCESS;
						mHandler.sendMessage(msg);
					}
					
					@Override
					public void onProgress(int progress, String status) {
						
					}
					
					@Override
					public void onError(int code, String message) {
						Log.d("RegisterAndLoginChatServiceTask", "登录失败");
						//登陆失败不授权进入主页
						LoginChatServerSuccess = false;
						// A failed login is reported with the registration-failure code, so the
						// handler receives the same code for both kinds of failure.
						msg = new Message();
						msg.what = LoginActivity.TASK_REGISTER_FAILE;
						mHandler.sendMessage(msg);
					}
				});
			}
			Log.d("RegisterAndLoginChatServiceTask", "执行返回");
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		Log.d("RegisterAndLoginChatServiceTask", "异步类的执行返回noNeedReLogin =" + noNeedReLogin);
		
		// After a login has been started, noNeedReLogin stays false, so no message is sent from
		// here.
		if(noNeedReLogin && LoginChatServerSuccess){  //如果不需要进行登录同时以前的登录是成功的
			Log.d("RegisterAndLoginChatServiceTask", "成功的执行返回");
			msg = new Message();
			msg.what = LoginActivity.TASK_LOGINCHAT_SUCCESS;
			mHandler.sendMessage(msg);
		}
		else if(noNeedReLogin && !LoginChatServerSuccess){ //不需要登录同时以前的登陆是失败的
			Log.d("RegisterAndLoginChatServiceTask", "失败的执行返回");
			msg = new Message();
			msg.what = LoginActivity.TASK_REGISTER_FAILE;
			mHandler.sendMessage(msg);
		}
	
		super.onPostExecute(result);
	}
	
}
