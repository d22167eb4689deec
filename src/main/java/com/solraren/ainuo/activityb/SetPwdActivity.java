/*
 * Lets a logged-in user change their password. The old, new and confirmation fields are checked
 * against the password saved in the "MAP_SHARE_LOGIN_TAG" preferences, and UpdatePwdTask is then
 * started with the saved user id, saved password and new password. The task answers through
 * recordHandler, which on success sets a logout flag and opens LoginActivity. onCreate must run
 * initView before setListener, because the listeners attach to the views found there. The result
 * and pwdsafe fields are shared by testData and both focus listeners.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UpdatePwdTask;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.StaticString;

import java.util.regex.Pattern;

//修改密码界面
public class SetPwdActivity extends BaseActivity {
	private  EditText etOldpwd = null ;         //原始密码
	private  EditText etNewpwd = null;          //新密码
	private EditText etConformpwd = null;       //确认密码
	private ProgressDialog pDialog = null;
	/**
	 * Overwritten by testData and by each focus listener; only testData's return value decides
	 * whether the task runs.
	 */
	private boolean result = true;
	/**
	 * Holds the outcome of the last letter-and-digit check made when the new-password field lost
	 * focus. It starts true, so testData passes that step if the check never ran.
	 */
	private boolean pwdsafe = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		initView();
		setListener();
		fillData();
		
	
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_setpwd);
		setTitleBarTitle("修改密码");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_top_right_submit));
		                             
		etOldpwd = (EditText)findViewById(R.id.et_setpwd_pwdold);
		etNewpwd = (EditText)findViewById(R.id.et_setpwd_pwdnew);
		etConformpwd = (EditText)findViewById(R.id.et_setpwd_pwdconform);
	}

	@Override
	public void fillData() {
	
	}
	
	/**
	 * Runs the checks in order; the first one that fails shows a single toast and returns false. A
	 * new password must be 6 to 16 characters long, so lengths 5 and 17 both fail.
	 */
	private boolean testData(){
		result = true;
		if(etOldpwd.getText().toString().equals("")){
			result = false;
			Toast.makeText(SetPwdActivity.this, "请输入原始密码。。。", Toast.LENGTH_SHORT).show();
		}else if(!etOldpwd.getText().toString().equals(getPwd())){
			result = false;
			Toast.makeText(SetPwdActivity.this, "原始密码不正确，请重新输入。。。", Toast.LENGTH_SHORT).show();
		}else if(etNewpwd.getText().toString().equals("")){
			result = false;
			Toast.makeText(SetPwdActivity.this, "新密码不能为空。。。", Toast.LENGTH_SHORT).show();
		}else if(etNewpwd.getText().length() < 6){
			result = false;
			Toast.makeText(SetPwdActivity.this, "密码不能少于6位 。。。", Toast.LENGTH_SHORT).show();
		}else if(etNewpwd.getText().length() > 16){
			result = false;
			Toast.makeText(SetPwdActivity.this, "密码不能大于16位。。。", Toast.LENGTH_SHORT).show();
		}else if(!pwdsafe){
			result = false;
			Toast.makeText(SetPwdActivity.this, StaticString.PwdNotSafe, Toast.LENGTH_SHORT).show();
		}else if(etConformpwd.getText().toString().equals("")){
			result = false;
			Toast.makeText(SetPwdActivity.this, "确认密码不能为空。。。", Toast.LENGTH_SHORT).show();
		}else if(etConformpwd.getText().length() < 6){
			result = false;
			Toast.makeText(SetPwdActivity.this, "密码不能少于6位 。。。", Toast.LENGTH_SHORT).show();
		}else if(!etNewpwd.getText().toString().equals( etConformpwd.getText().toString())){
			Log.d("SetpwdAcativity","newpwd and conformpwd do not match");
			result = false;
			Toast.makeText(SetPwdActivity.this, "输入的两次密码不相同", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		
		iv_top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both a failed check and a missing network connection end the click without
				// starting a request.
				if (testData()) {
					if (NetworkUtils.isNetworkConnected(SetPwdActivity.this)) {
						// The dialog can be cancelled with the back key but not by a touch outside
						// it; recordHandler dismisses it once a result arrives.
						pDialog = ProgressDialog.show(SetPwdActivity.this, "请稍候", "数据加载中。。。", true, true);
						pDialog.setCanceledOnTouchOutside(false);
						// Sending the saved password as the old one is equivalent to sending the
						// typed one, since testData has required them to be equal.
						new UpdatePwdTask(SetPwdActivity.this, recordHandler)
								.execute(getUserid(),getPwd(),etNewpwd.getText().toString());
					}
				}
				
			}
		});
		
		etNewpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when focus is lost (hasFocus false). A length over 16 shows a
				// toast but leaves pwdsafe as it was; testData rejects that length anyway.
				result = true;
				if (!hasFocus) {
					if (etNewpwd.getText().length() < 6) {
						Toast.makeText(SetPwdActivity.this, "请输入不少于6位密码", Toast.LENGTH_SHORT).show();
						result = false;
					}else if (etNewpwd.getText().length() > 16) {
						Toast.makeText(SetPwdActivity.this, "密码不能大于16位。。。", Toast.LENGTH_SHORT).show();
					}else {
						String strPwd = etNewpwd.getText().toString();
						// 密码须同时包含字母和数字
						Pattern p = Pattern.compile(".*[a-zA-Z].*[0-9].*|.*[0-9].*[a-zA-Z].*");
						if (p.matcher(strPwd).matches()) {
							pwdsafe = true;
							Toast.makeText(SetPwdActivity.this, "密码合乎规范", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(SetPwdActivity.this, StaticString.PwdNotSafe, Toast.LENGTH_SHORT).show();
							result = false;
							pwdsafe = false;
						}
					}
					
				}
				
			}
		});
		etConformpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				result = true;
				if (!hasFocus) {
					// Compares the two fields as they are when the confirmation field loses focus;
					// testData repeats this check before any submission.
					if (!etConformpwd.getText().toString().equals(etNewpwd.getText().toString())) {
						Toast.makeText(SetPwdActivity.this, "输入的两次密码不相同", Toast.LENGTH_SHORT).show();
						 result = false;
					}
					
				}
				
			}
		});
		
		
		
		
	}
	
	private String getPwd(){
		SharedPreferences sp = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String pwd = sp.getString("MAP_LOGIN_PASSWORD", "");
 		return pwd;
		
	}
	
	public String getUserid() {
		SharedPreferences sp = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sp.getString("userid", "");
	}
	
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The task puts its outcome under the key "result", and only the exact string "true"
			// counts as success.
			String result = msg.getData().getString("result");
			Log.d("SetPwdActivity.recordHandler", "返回的结果是:" + result);
			if (result.equals("true")) {
				Toast.makeText(SetPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				SharedPreferences sharedPreferences = getSharedPreferences(
						"LOG_OUT_SP",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Stores "true" under "islogout" in "LOG_OUT_SP" before LoginActivity opens, and
				// commit writes it synchronously.
				editor.putString("islogout", "true");
				editor.commit();	
				Intent it = new Intent(SetPwdActivity.this,LoginActivity.class);
				startActivity(it);
				finish();
			} else {
				Toast.makeText(SetPwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();

			}
			// Runs on both success and failure, so the progress dialog is closed whatever the
			// outcome.
			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	};

}
