/*
 * Shows the user's stored points split into three units of 100 each. The stored "integral" string
 * becomes guo (the ten-thousands), hua (the next two digits) and ye (the last two digits). Ye is
 * drawn as a bitmap inside the round image, and hua and guo go into the two text views.
 */
package com.solraren.ainuo.activityb;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.utils.ImageTools;
import com.solraren.ainuo.view.CircleImageView;

public class MyScoreActivity extends BaseActivity {
	private Bitmap bitmap;
	private CircleImageView civScore;
	/**
	 * The three parts stay 0 when parsing fails, because parseInt throws before any of them is
	 * assigned.
	 */
	private int scoreYe = 0;
	private int scoreHua = 0;
	private int scoreGuo = 0;
	private TextView tvHua = null;
	private TextView tvGuo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		setContentView(R.layout.activity_myscore);
		setTitleBarTitle("我的积分");
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
		civScore=(CircleImageView) findViewById(R.id.civ_mycore_score);
		civScore.setFrameColor(Color.WHITE);
		civScore.setFrameWidth(5);
		
		tvHua = (TextView) findViewById(R.id.tv_myscore_huacount);
		tvGuo = (TextView) findViewById(R.id.tv_myscore_guocount);
		
		try {
			// For example, 123456 gives scoreGuo 12, leaving 3456. That gives scoreHua 34 and
			// scoreYe 56.
			int finalScore=Integer.parseInt(getScore());
			scoreGuo = (finalScore /10000);
			finalScore = finalScore-(scoreGuo*10000);
			scoreHua = (finalScore/100);
			scoreYe = (finalScore-(scoreHua*100))%100;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// Only the lowest unit is drawn as an image; the other two are shown as text below.
		bitmap=ImageTools.createBitmapByString(scoreYe);
		civScore.setImageBitmap(bitmap);
		
		String strHua = scoreHua+"";
		String strGuo = scoreGuo+"";
		
		tvHua.setText(strHua);
		tvGuo.setText(strGuo);
		
		
	}
	
	/**
	 * 获取积分
	 */
	private String getScore(){
		// Falls back to "0" when no points are stored, so the screen then shows zero in every
		// unit.
		SharedPreferences sp =getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String score=sp.getString("integral", "0");
		return score;
	}
	
	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
	}

}
