/*
 * Builds a list of screens that can be opened directly. Each addScreen call appends a label and a
 * matching Intent, and a tap on row n starts the n-th Intent. The two lists grow together and must
 * keep the same length and order, because the row position is the only link between them.
 */
package com.solraren.ainuo.activityb;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试页：列出没有其他入口的界面，点击打开
 */
public class TestPageActivity extends ListActivity {

	private List<String> names = new ArrayList<String>();
	private List<Intent> intents = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 发现
		addScreen("校园新闻", NewsActivity.class, null);
		addScreen("精彩活动", ExcitingActivity.class, null);
		addScreen("教学知道", ZhidaoActivity.class, null);
		addScreen("每日一问", WendaActivity.class, null);
		addScreen("爱已抵达", BabyArrivalActivity.class, null);
		addScreen("园所介绍", SchoolActivity.class, null);
		addScreen("教师风采", TeachersActivity.class, null);

		// 成长记录
		addScreen("成长档案", GrownRecordActivity.class, null);
		addScreen("成长档案（新）", NewGrownRecordActivity.class, null);
		// The flag extra tells apart entries that open the same screen; the photo screen is listed
		// twice, once with "1" and once with "2".
		addScreen("成长记录", AddGrownRecordActivity.class, "0");
		addScreen("成长记录（拍照）", AddGrownRecordPhotoActivity.class, "1");
		addScreen("成长记录（相册）", AddGrownRecordPhotoActivity.class, "2");
		addScreen("语音记录", AddGrownRecordVoiceActivity.class, null);

		// 个人设置
		addScreen("修改信息", SetPersonalInfoActivity2.class, null);
		addScreen("个人信息", SetPersonalInfoActivity.class, null);
		addScreen("修改密码", SetPwdActivity.class, null);
		addScreen("我的积分", MyScoreActivity.class, null);
		addScreen("意见反馈", SuggestionActivity.class, null);
		addScreen("帮助", HelpActivity.class, null);
		addScreen("关于", NewAboutActivity.class, null);

		// 联系人
		addScreen("联系人", ContactListActivity.class, null);

		// This is set after every addScreen call so the adapter shows all names; the adapter reads
		// the names list itself.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private void addScreen(String name, Class<?> screen, String flag) {
		Intent it = new Intent(this, screen);
		// A null flag adds no extra at all, rather than an extra that holds null.
		if (flag != null) {
			it.putExtra("flag", flag);
		}
		names.add(name);
		intents.add(it);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(intents.get(position));
	}

}
