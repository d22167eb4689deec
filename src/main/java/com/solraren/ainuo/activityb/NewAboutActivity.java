/*
 * About screen: it shows the app version and links to a summary page and a website page. initView
 * sets the layout and the back button. setListener looks up the views and wires two taps and a
 * logo long-press that spins the icon. fillData writes the version text. fillData relies on
 * setListener having already assigned tvVersion, so the order in onCreate matters.
 */
package com.solraren.ainuo.activityb;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.ainuo.app.BaseActivity;

/**
 *关于
 */
public class NewAboutActivity extends BaseActivity {
	private TextView tvVersion;
	private RelativeLayout rlSummary;
	private RelativeLayout rlWebSite;
	private ImageView ivLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_newabout);
		setTitleBarTitle("关于");
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
	}

	@Override
	public void setListener() {
		// Views are looked up here instead of in initView; fillData would fail if this ran after
		// it.
		tvVersion=(TextView) findViewById(R.id.tv_newabout_version);
		rlSummary=(RelativeLayout) findViewById(R.id.rl_newabout_subject);
		rlWebSite=(RelativeLayout) findViewById(R.id.rl_newabout_website);
		ivLogo=(ImageView) findViewById(R.id.iv_newabout_icon);
		rlSummary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(NewAboutActivity.this,SummaryActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		rlWebSite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(NewAboutActivity.this,WebSiteActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The rotation comes from an animation resource. The linear interpolator keeps it
				// at a constant speed rather than easing.
				Animation operatingAnim=AnimationUtils.loadAnimation(NewAboutActivity.this, R.anim.routericon);
				LinearInterpolator lin=new LinearInterpolator();
				operatingAnim.setInterpolator(lin);//匀速播放
				ivLogo.startAnimation(operatingAnim);//图标开始播放动画
				// Returning true consumes the long press, so no click is delivered to the logo
				// afterwards.
				return true;
			}
		});
	}

	@Override
	public void fillData() {
		tvVersion.setText("版本号："+getVersionName());
	}
	
	/**
	 * Returns an empty string if the package lookup fails, so the label then shows only its
	 * prefix.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
