/*
 * Handles sign-in: it fills the username and password fields from saved preferences and signs in
 * automatically when both are saved and the islogout flag reads false. doLogin checks the input
 * and the network, then runs LoginThread off the main thread to call WebApi.login. On errorcode
 * 0x0300 the thread posts the reply to saveuserinfoHandler to store the profile, sets the logout
 * flag to false, fills LoginSuccessIntent and starts RegisterAndLoginChatServiceTask; other
 * replies become failure codes for loginHandler. loginHandler dismisses the progress dialog on
 * every message and, on TASK_LOGINCHAT_SUCCESS, opens MainActivity and finishes this screen.
 */
package com.solraren.ainuo.activityb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.AppRuntime;
import com.solraren.ainuo.asynctask.RegisterAndLoginChatServiceTask;
import com.solraren.ainuo.utils.CommonActivityUtil;
import com.solraren.ainuo.utils.DialogUtil;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONObject;

/**
 * 此类用来实现登陆功能。
 * 
 */

public class LoginActivity extends Activity {

	private static final String Tag = "LoginActivity";
	private EditText view_userName;
	private EditText view_password;
	private Button btn_login;
	private View holder;
	private TextView tv_copyright;// 根据人定制的版权信息

	// --定义传递到服务器的参数值
	private String userName = "";
	private String password = "";
	/**
	 * Platform code sent with every login request; init sets it again to the same value.
	 */
	private String os = "2";
	private Logger logger;
	private String clientVersion = "";

	/**
	 * Preference file and keys for the saved credentials; LessionActivity reads its userid from a
	 * file with the same name.
	 */
	private String SHARE_LOGIN_TAG = "MAP_SHARE_LOGIN_TAG";
	private String SHARE_LOGIN_USERNAME = "MAP_LOGIN_USERNAME";
	private String SHARE_LOGIN_PASSWORD = "MAP_LOGIN_PASSWORD";
	private boolean autoSubmit = true;
	private String username = "";

	/**
	 * Filled by LoginThread on success and started by loginHandler only after the chat service
	 * reports TASK_LOGINCHAT_SUCCESS.
	 */
	private Intent LoginSuccessIntent = new Intent();
	private ProgressDialog proDialog;

	// ---------------------------------------------------

	public static final int TASK_LOGINCHAT_SUCCESS = 0x10;
	/**
	 * Result codes from the chat service task, handled in loginHandler; only
	 * TASK_LOGINCHAT_SUCCESS completes sign-in.
	 */
	public static final int TASK_REGISTER_FAILE = 0x11;
	public static final String CHAT_PASSWORD = "CHAT_SERVICE_PASSWORD";// 即时通讯账号的密码，联系人列表注册时同用

	// 登陆失败
	public final int FAILE_NOUSERNAME = 0x01;// 用户不存在
	/**
	 * Failure codes chosen by LoginThread from the server errorcode, with 0x0301 to 0x0305 mapping
	 * in order onto the five values declared here.
	 */
	public final int FAILE_PWDERROR = 0x02;// 密码错误
	public final int FAILE_NETWORKERROR = 0x03;// 网络异常
	public final int FAILE_SERVICEERROR = 0x04;// 服务器异常
	public final int FAILE_NOTEACHER = 0x05;// 非班主任

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// initView must follow init because it writes into the views that init looks up.
		initView(false);
	}

	private void initView(boolean isRememberMe) {
		SharedPreferences share = this.getSharedPreferences(SHARE_LOGIN_TAG, Context.MODE_PRIVATE);
		String userName = share.getString(SHARE_LOGIN_USERNAME, "");
		String password = share.getString(SHARE_LOGIN_PASSWORD, "");
		// Defaults to an empty string, so automatic sign-in needs islogout to have been written as
		// false, which LoginThread does after a successful login.
		SharedPreferences sharedPreferences = this.getSharedPreferences("LOG_OUT_SP", Context.MODE_PRIVATE);
		String isLogout = sharedPreferences.getString("islogout", "");

		if (!"".equals(userName)) {
			view_userName.setText(userName);
		}
		if (!"".equals(password)) {
			view_password.setText(password);
		}

		// 如果密码和名字都不为空,且没有退出登录，直接自动登陆
		if (!"".equals(password) && !"".equals(userName) && isLogout.equals("false")) {
			Log.d("Ldd", "isLogout 的值是-》" + isLogout);
			doLogin();
		}

		// Attached after the saved values are restored, so filling in the username above does not
		// clear the saved password; after that, any edit of the name empties the password field.
		view_userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				view_password.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void init() {
		// setFullscreen must run before setContentView, because requestWindowFeature is rejected
		// once content has been added.
		setFullscreen();
		setContentView(R.layout.activity_login2);
		findViewsById();
		logger = new Logger(Tag);
		os = "2";
		clientVersion = getVersionCode() + "";
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	private int getVersionCode() {
		// Stays 0 when the package cannot be found; the result is sent as the client version.
		int versionCode = 0;
		try {
			versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void findViewsById() {
		view_userName = (EditText) findViewById(R.id.et_login_username);
		view_password = (EditText) findViewById(R.id.et_login_pwd);
		tv_copyright = (TextView) findViewById(R.id.tv_login_copyright);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_copyright.setText("Example Corp");
		holder = findViewById(R.id.vw_login_view);
		// Tapping either input field hides the holder view.
		view_userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.setVisibility(View.GONE);
			}
		});
		view_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.setVisibility(View.GONE);
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard through the decor view's window token before signing in;
				// peekDecorView returns null if the window has no decor yet.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				doLogin();

			}
		});
	}

	/**
	 * 开始登陆
	 */
	private void doLogin() {
		// The dialog is shown first and dismissed on each early exit below; on the thread path
		// loginHandler dismisses it.
		proDialog = ProgressDialog.show(this, "", "登录中，请稍后。。。", true, true);

		proDialog.setCanceledOnTouchOutside(false);
		userName = view_userName.getText().toString();
		password = view_password.getText().toString();
		DialogUtil util = new DialogUtil();
		if (!userName.equals("") && !password.equals("")) {
			// 存在用户名，判断是否有网络
			if (!NetworkUtils.isNetworkConnected(this)) {
				proDialog.dismiss();
				Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			} else {
				// 有网络，开始登陆处理
				Thread loginThread = new Thread(new LoginThread());
				// The network call runs on a new thread so it does not block the main thread;
				// results come back only through the two handlers.
				loginThread.start();
			}
		} else {
			proDialog.dismiss();
			util.toast(this, "请输入用户名或密码");
		}
	}

	public String getPersonid() {

		SharedPreferences share = this.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		String personId = share.getString("personId", ""); // 默认为空串
		Log.d("MainActivity", "psersonid  是  ->" + personId);
		return personId;
	}

	// 登陆线程
	class LoginThread implements Runnable {

		@Override
		public void run() {

			// Reads the fields again, so the values that saveuserinfoHandler stores are the ones
			// taken here.
			userName = view_userName.getText().toString();
			password = view_password.getText().toString();

			WebApi webapi = new WebApi();
			JSONObject returnJson = webapi.login(userName, password, os, clientVersion);

			// Only errorcode 0x0300 counts as success; a null reply is treated as a network
			// failure below.
			if (null != returnJson && returnJson.optString("errorcode").equals("0x0300")) {
				// The profile is saved on the main thread through saveuserinfoHandler.
				Message msg = new Message();
				msg.obj = returnJson;
				saveuserinfoHandler.sendMessage(msg);

				// 登陆成功，不是退出登录,初始化logout标记为false
				SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences("LOG_OUT_SP",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("islogout", "false");
				// commit writes synchronously, so the flag is stored before the chat task starts.
				editor.commit();

				// 登陆成功
				username = returnJson.optString("personId").toLowerCase();
				AppRuntime.getInstance().setLogined();// 设置登陆状态
				String changedPwd = returnJson.optString("isUpdate");

				LoginSuccessIntent.setClass(LoginActivity.this, MainActivity.class);
				LoginSuccessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Compared case-sensitively with True; any other value, including an empty or
				// missing field, sets the extra to false.
				if (changedPwd.equals("True")) {
					LoginSuccessIntent.putExtra("isUpdated", true);
				} else {
					LoginSuccessIntent.putExtra("isUpdated", false);
					Log.d("LoginActivity", "密码已经修改");
				}

				if (returnJson.optString("resultBuild").equals("True")) {
					LoginSuccessIntent.putExtra("mastUpdate", true);
				} else {
					LoginSuccessIntent.putExtra("mastUpdate", false);

				}

				// 注册并登录即时通讯服务
				RegisterAndLoginChatServiceTask task = new RegisterAndLoginChatServiceTask(LoginActivity.this,
						loginHandler);
				// The chat account uses the personId and the fixed CHAT_PASSWORD, and its result
				// reaches loginHandler.
				task.execute(returnJson.optString("personId"), CHAT_PASSWORD);

			} else {
				if (null == returnJson) {
					Message msg = new Message();
					msg.what = FAILE_NETWORKERROR;
					loginHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					// 0x0306 and any unknown code leave what at 0, which matches no case in
					// loginHandler, so only the progress dialog is dismissed.
					if (returnJson.optString("errorcode").equals("0x0301")) {
						msg.what = FAILE_NOUSERNAME;
					} else if (returnJson.optString("errorcode").equals("0x0302")) {
						msg.what = FAILE_PWDERROR;
					} else if (returnJson.optString("errorcode").equals("0x0303")) {
						msg.what = FAILE_NETWORKERROR;
					} else if (returnJson.optString("errorcode").equals("0x0304")) {
						msg.what = FAILE_SERVICEERROR;
					} else if (returnJson.optString("errorcode").equals("0x0305")) {
						msg.what = FAILE_NOTEACHER;
					} else if (returnJson.optString("errorcode").equals("0x0306")) {
					}
					loginHandler.sendMessage(msg);
				}
			}
		}

	}

	// 用户界面handler
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Every message, success or failure, closes the progress dialog first.
			if (proDialog != null) {
				proDialog.dismiss();
			}

			switch (msg.what) {
			case TASK_REGISTER_FAILE:
				Toast.makeText(LoginActivity.this, "即时通讯服务器登录失败，请重试！", Toast.LENGTH_SHORT).show();
				break;
			// 登陆失败的case
			case FAILE_NOUSERNAME:
				Toast.makeText(LoginActivity.this, "账户不存在", Toast.LENGTH_SHORT).show();
				break;
			case FAILE_PWDERROR:
				Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
				break;
			case FAILE_NETWORKERROR:
				Toast.makeText(LoginActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
				break;
			case FAILE_SERVICEERROR:
				Toast.makeText(LoginActivity.this, "服务器故障", Toast.LENGTH_SHORT).show();
				break;
			case FAILE_NOTEACHER:
				Toast.makeText(LoginActivity.this, "教师不是班主任", Toast.LENGTH_SHORT).show();
				break;

			// 登陆成功的跳转
			case TASK_LOGINCHAT_SUCCESS: {

				AppRuntime.getInstance().setLogined();
				
				// LoginSuccessIntent carries FLAG_ACTIVITY_CLEAR_TOP and the isUpdated and
				// mastUpdate extras set in LoginThread.
				LoginActivity.this.startActivity(LoginSuccessIntent);
				LoginActivity.this.finish();
				break;
			}

			}
		}
	};

	// 保存用户信息
	Handler saveuserinfoHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject returnJson = (JSONObject) msg.obj;
			// Uses the userName and password fields last set by LoginThread, together with profile
			// fields from the reply; any missing field arrives as an empty string from optString.
			new CommonActivityUtil(LoginActivity.this).saveSharePreferencesUserInfo(returnJson.optString("userid"),
					returnJson.optString("personId"), userName, password, returnJson.optString("ParentName"),
					returnJson.optString("babyID"), returnJson.optString("Relation"), returnJson.optString("headImg"),
					returnJson.optString("birthday"), returnJson.optString("signature"),
					returnJson.optString("schoolName"), returnJson.optString("ClassID"),
					returnJson.optString("integral"));

		}
	};

	public void setFullscreen() {
		// Removes the title bar and sets the full-screen flag on the window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sends the user to the home screen and then ends the whole process, returning true
		// so the default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 回到桌面并退出进程
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			System.exit(0);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
