/*
 * Shows the class timetable for one weekday, split into a morning list and an afternoon list. On
 * start it highlights today in a row of seven day buttons and asks LoadLessionListTask for that
 * day's lessons, sending the stored user id; tapping another day does the same through doClick.
 * The task replies through recordHandler, which sorts the lessons by end time into two LSAdapter
 * lists, shows or hides the section headers and resizes both ListViews so each shows all its rows.
 * A progress dialog covers each request and is dismissed on success or error.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadLessionListTask;
import com.solraren.ainuo.bean.LessionItem;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 每日功课
 */
public class LessionActivity extends BaseActivity {
	private Logger logger = new Logger("LessionActivity");
	public static final int DATA_ERROR = 0x36;
	public static final int GETLESSIONLIST = 0x38;
	private ListView listAm;
	private ListView listPm;
	private LSAdapter mAdapterAm; // 上午
	private LSAdapter mAdapterPm; // 下午
	private ProgressDialog pDialog;

	private TextView tvAm; // 上午
	private TextView tvPm; // 下午

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 holds Sunday's views (zhou7) and index
	 * 6 holds Saturday's.
	 */
	private int[] ImageViews = { R.id.iv_lession2_zhou7, R.id.iv_lession2_zhou1, R.id.iv_lession2_zhou2,
			R.id.iv_lession2_zhou3, R.id.iv_lession2_zhou4, R.id.iv_lession2_zhou5, R.id.iv_lession2_zhou6 };
	private int[] TextViews = { R.id.tv_lession2_zhou7, R.id.tv_lession2_zhou1, R.id.tv_lession2_zhou2,
			R.id.tv_lession2_zhou3, R.id.tv_lession2_zhou4, R.id.tv_lession2_zhou5, R.id.tv_lession2_zhou6 };
	/**
	 * Day number sent to the server, from 1 for Monday to 7 for Sunday.
	 */
	private int SearchDayNum; // 周天是7

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView already starts a load before setListener looks up the lists; this works because
		// recordHandler runs on the main thread and cannot handle the reply until onCreate
		// returns.
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		this.setContentView(R.layout.activity_lession);

		this.setTitleBarTitle("每日课程");

		iv_top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LessionActivity.this.finish();
				LessionActivity.this.overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
		// 获取当前日期
		Calendar calendar = Calendar.getInstance();
		// Calendar numbers Sunday as 1, so subtracting one gives 0 for Sunday up to 6 for
		// Saturday, matching the two view-id arrays.
		int nowWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		setSelectedWeekNum(nowWeek);
		loadData(SearchDayNum);
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void setListener() {
		listAm = (ListView) findViewById(R.id.lv_lession_am);
		listPm = (ListView) findViewById(R.id.lv_lession_pm);
		tvAm = (TextView) findViewById(R.id.tv_lession_am);
		tvPm = (TextView) findViewById(R.id.tv_lession_pm);
	}

	@Override
	public void fillData() {

	}

	/**
	 * 根据星期设置是否选中
	 * 
	 * @param i
	 */
	private void setSelectedWeekNum(int i) {
		// Sunday arrives as 0 and is stored as 7; for example Sunday gives SearchDayNum 7 while
		// the views at index 0 are highlighted.
		if (i == 0) {
			SearchDayNum = 7;
		} else {
			SearchDayNum = i;
		}
		TextView tv = (TextView) findViewById(TextViews[i]);
		ImageView iv = (ImageView) findViewById(ImageViews[i]);
		// Every day is reset first, so only the chosen day stays highlighted.
		cleanAllSelected();
		iv.setImageResource(R.drawable.icon_lession_week_selected);
		tv.setTextColor(Color.WHITE);
	}

	/**
	 * 把所有的天都设置为没选中状态
	 */
	private void cleanAllSelected() {
		for (int i = 0; i < ImageViews.length; i++) {
			TextView tv = (TextView) findViewById(TextViews[i]);
			ImageView iv = (ImageView) findViewById(ImageViews[i]);
			tv.setTextColor(Color.BLACK);
			iv.setImageResource(R.drawable.icon_lession_week_noselected);
		}
	}

	/**
	 * 点击星期
	 * 
	 * @param view
	 */
	public void doClick(View view) {
		Log.d("LessionActivity2", "点击了星期某");
		switch (view.getId()) {
		case R.id.iv_lession2_zhou1:
			setSelectedWeekNum(1);
			loadData(SearchDayNum);
			break;
		case R.id.iv_lession2_zhou2:
			setSelectedWeekNum(2);
			loadData(SearchDayNum);
			break;
		case R.id.iv_lession2_zhou3:
			setSelectedWeekNum(3);
			loadData(SearchDayNum);
			break;
		case R.id.iv_lession2_zhou4:
			setSelectedWeekNum(4);
			loadData(SearchDayNum);
			break;
		case R.id.iv_lession2_zhou5:
			setSelectedWeekNum(5);
			loadData(SearchDayNum);
			break;
		case R.id.iv_lession2_zhou6:
			setSelectedWeekNum(6);
			loadData(SearchDayNum);
			break;
		// Sunday passes 0, not 7, because 0 is its index in the view arrays; setSelectedWeekNum
		// turns it into day 7.
		case R.id.iv_lession2_zhou7:
			setSelectedWeekNum(0);
			loadData(SearchDayNum);
			break;

		default:
			break;
		}
	}

	Handler recordHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(LessionActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			case GETLESSIONLIST:
				// The lesson list travels in the message's Bundle under the key lessionList.
				List<LessionItem> metadatalist = (List<LessionItem>)msg.getData().get("lessionList");
				if(metadatalist.size() >= 1){
					List<LessionItem> dataAm = new ArrayList<LessionItem>();
					List<LessionItem> dataPm = new ArrayList<LessionItem>();
					for(int i = 0; i < metadatalist.size(); i ++){
						LessionItem item = metadatalist.get(i);
						// Plain string comparison, which orders times correctly only when they are
						// zero-padded HH:mm; for example 11:45 goes to the morning list, while
						// 12:00 and later go to the afternoon list.
						if(item.getLessionEndTime().compareTo("12:00") < 0){
							dataAm.add(item);
						}else{
							dataPm.add(item);
						}
					}
					
					logger.d("dataAm 的值是-》" + dataAm.size());
					// Each section header is shown only when its list has at least one lesson.
					if(dataAm != null && dataAm.size() > 0){
						tvAm.setVisibility(View.VISIBLE);
					}else{
						tvAm.setVisibility(View.GONE);
					}
					
					if(dataPm != null && dataPm.size() > 0){
						tvPm.setVisibility(View.VISIBLE);
					}else{
						tvPm.setVisibility(View.GONE);
					}
					mAdapterAm = new LSAdapter(LessionActivity.this, dataAm);
					mAdapterPm = new LSAdapter(LessionActivity.this, dataPm);
					listAm.setAdapter(mAdapterAm);
					listPm.setAdapter(mAdapterPm);
					// Heights are recomputed after setAdapter because the measurement reads the
					// adapter that was just set.
					setListViewHeightBasedOnChildren(listAm);
					setListViewHeightBasedOnChildren(listPm);
				}else{
					// An empty reply clears both lists and hides both headers, so the previous
					// day's lessons do not stay on screen.
					Toast.makeText(LessionActivity.this, "没有数据。。。", Toast.LENGTH_SHORT).show();
					listAm.setAdapter(null);
					listPm.setAdapter(null);
					tvAm.setVisibility(View.GONE);
					tvPm.setVisibility(View.GONE);
					
				}
				

				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			}
		};
	};

	/**
	 * 加载数据
	 * 
	 * @param num
	 */
	private void loadData(int num) {

		if (NetworkUtils.isNetworkConnected(this)) {
			// Can be cancelled with the back key but not by touching outside; recordHandler
			// dismisses it when the task replies.
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			// The task gets the user id and the day number as strings, and is given recordHandler,
			// which expects GETLESSIONLIST or DATA_ERROR.
			LoadLessionListTask task = new LoadLessionListTask(LessionActivity.this, recordHandler);
			// 执行并且传递数据
			task.execute(getUserid(), num + "");
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取家长ID(userid即是parentid)
	 * 
	 * @return
	 */
	public String getUserid() {

		// Reads the same preference file name that LoginActivity uses for its login data; returns
		// an empty string when no userid has been stored.
		SharedPreferences share = this.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return share.getString("userid", ""); // 默认为空串
	}

	// 课表适配器
	public class LSAdapter extends BaseAdapter {

		private Context context;
		private List<LessionItem> datas;

		public LSAdapter(Context context, List<LessionItem> lists) {
			this.context = context;

			datas = lists;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one and inflates a new row only
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_lession, null);
			}
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_item_lession_time);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_lession_lessionname);

			// The row time reads begin-end, for example 08:30-09:10.
			tvTime.setText(datas.get(position).getLessionBeginTime() + "-" + datas.get(position).getLessionEndTime());
			tvName.setText(datas.get(position).getLessionName());
			return convertView;
		}

	}

	/***
	 * 重新计算ListView的高度，解决 ScrollView和ListView两个View都有滚动的效果，在嵌套使用时引起的冲突
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) measures each row with an unspecified size, giving its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; for example three rows of 60 px with a 2 px
		// divider give 180 + 2 * 2 = 184 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
