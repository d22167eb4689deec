/*
 * Presents a launcher screen with three buttons that open the login screen, the main screen or a
 * test page. Each click starts the target activity without finishing this one, so pressing back
 * returns here.
 */
package com.solraren.ainuo.activityb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 这个Activity主要是设置Login或者MainHome的位置
 */
public class LoadingActivity extends Activity {

	private Button btnLogin;
	private Button btnMain;
	private Button btnTestPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		// The three ids must exist in activity_loading; otherwise findViewById returns null and
		// the listener calls below fail.
		btnLogin = (Button) findViewById(R.id.btn_loading_login);
		btnMain = (Button) findViewById(R.id.btn_loading_main);
		btnTestPage = (Button) findViewById(R.id.btn_loading_testpage);
		
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(LoadingActivity.this, LoginActivity.class);
				LoadingActivity.this.startActivity(it);
			}
		});
		btnMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(LoadingActivity.this, MainActivity.class);
				LoadingActivity.this.startActivity(it);
			}
		});
		btnTestPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Works like the other two listeners, but passes the target class to the Intent
				// constructor instead of calling setClass.
				Intent it = new Intent(LoadingActivity.this, TestPageActivity.class);
				LoadingActivity.this.startActivity(it);
			}
		});

	}

}
