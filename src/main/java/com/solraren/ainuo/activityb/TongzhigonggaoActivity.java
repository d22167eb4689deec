/*
 * Shows two entries, one opening the notice list and one the announcement list, each started
 * through startList with a forward animation. The back button finishes the screen with a reverse
 * animation. fillData has nothing to load.
 */
package com.solraren.ainuo.activityb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solraren.ainuo.app.BaseActivity;

/**
 * 通知公告：班级通知和校园公告两个入口
 */
public class TongzhigonggaoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongzhigonggao);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setTitleBarTitle("通知公告");
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// This is called right after finish so the exit uses these animations instead of
				// the default ones.
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
		findViewById(R.id.ll_tongzhigonggao_tongzhi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startList(TongzhiListActivity.class);
			}
		});
		findViewById(R.id.ll_tongzhigonggao_gonggao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startList(GonggaoListActivity.class);
			}
		});
	}

	@Override
	public void fillData() {
	}

	private void startList(Class<?> list) {
		startActivity(new Intent(this, list));
		// This must follow startActivity to apply to that transition.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

}
