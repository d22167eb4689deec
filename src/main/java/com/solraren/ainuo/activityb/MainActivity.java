/*
 * Hosts two fragment tabs under one radio group and one content frame. The checked radio maps to
 * an index, and showTab uses that index to pick both the title and the fragment. The fragments are
 * built once in initView, so switching tabs reuses the same instances. onCreate runs initView
 * before setListener and fillData because both of those use rgTabs and fragments.
 */
package com.solraren.ainuo.activityb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.CheckUpdateTask;
import com.solraren.ainuo.utils.CommonActivityUtil;

/**
 * 主界面：两个标签页，动态和发现
 */
public class MainActivity extends BaseActivity {

	private RadioGroup rgTabs;
	private Fragment[] fragments;
	/**
	 * Indexes line up with fragments: 0 is the first tab and 1 is the second.
	 */
	private String[] titles = { "动态", "发现" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		rgTabs = (RadioGroup) findViewById(R.id.rg_main_tabs);
		fragments = new Fragment[] { new DynamicFragment(), new DiscoveryFragment() };
	}

	@Override
	public void setListener() {
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_main_dynamic selects index 1.
				showTab(checkedId == R.id.rb_main_dynamic ? 0 : 1);
			}
		});
	}

	@Override
	public void fillData() {
		showTab(0);
		// 登录时服务器提示有新版本，则检查更新
		if (getIntent().getBooleanExtra("mastUpdate", false)) {
			new CheckUpdateTask(this).execute(new CommonActivityUtil(this).getVersionCode());
		}
	}

	private void showTab(int index) {
		setTitleBarTitle(titles[index]);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_main_content, fragments[index]).commit();
	}

}
