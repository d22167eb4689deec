/*
 * Lists the logged-in user's questions, one page of ten at a time, in a pull-to-refresh list.
 * loadData starts LoadMyWendaListTask with the user id and page number, and the result returns
 * through recordHandler as LOAD_MYWENDALIST or DATA_ERROR. Each page is appended to metaDataList,
 * the same list the adapter reads. onRefresh clears that list and restarts at page 1. onLoadMore
 * advances the page. An empty page sets noMoreData, which stops further requests until the next
 * refresh.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadMyWendaListTask;
import com.solraren.ainuo.bean.MyWendaItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

public class MyWendaActivity extends BaseActivity implements PullPushListView.PullPushListViewListener{
	/**
	 * Message codes that recordHandler switches on.
	 */
	public static final int LOAD_MYWENDALIST = 0x19;
	public static final int DATA_ERROR = 0x18;
	
	/**
	 * Used to scroll to the first row of a newly appended page: page 3 selects row (3 - 1) * 10 =
	 * 20.
	 */
	public static final int ITEM_COUNT_PERPAGE = 10;
	/**
	 * One-based page number. onLoadMore raises it, onRefresh resets it, and a failed load steps it
	 * back.
	 */
	private int curPage = 1;
	private boolean noMoreData = false;
	private PullPushListView list;

	/** 加载对话框 **/
	private ProgressDialog pDialog;
	/**
	 * Holds every page loaded so far. The adapter is given this same list object, so appending to
	 * it and calling notifyDataSetChanged shows the new rows.
	 */
	private List<MyWendaItem> metaDataList;
	private List<MyWendaItem> dataList;
	
	private MWDAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
		
		// Requests the first page as soon as the screen is built.
		loadData(curPage);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_mywenda);
		setTitleBarTitle("我的提问");
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
		setTitleBarRightImage(getResources().getDrawable(R.drawable.icon_top_add));//右侧添加按钮
		rl_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到添加界面
				Intent it=new Intent(MyWendaActivity.this,AddQuestionActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		
		list=(PullPushListView) findViewById(R.id.lv_mywenda);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);
		metaDataList = new ArrayList<MyWendaItem>();
		dataList = new ArrayList<MyWendaItem>();
	}

	@Override
	public void setListener() {
	}
	
	@Override
	public void fillData() {
		
	}
	
	/**
	 * The parameter hides the field of the same name, which is why the offline branch writes
	 * this.curPage.
	 */
	public void loadData(int curPage) {
		// 填充数据
		if (noMoreData) {
			Toast.makeText(MyWendaActivity.this, "没有更多数据...", Toast.LENGTH_SHORT)
					.show();
			list.stopLoadMore();
			return;
		}
		if (NetworkUtils.isNetworkConnected(MyWendaActivity.this)) {
			// The dialog can be cancelled with back but not by a touch outside; both handler
			// branches dismiss it.
			pDialog = ProgressDialog.show(MyWendaActivity.this, "请稍候",
					"数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);

			new LoadMyWendaListTask(this, recordHandler).execute(getUserid(),""+curPage);
		} else {
			// Nothing loads: the page counter goes back, so the next pull asks for it again.
			this.curPage--;
			list.stopLoadMore();
			Toast.makeText(MyWendaActivity.this, "网络连接失败，请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns an empty string when no user id has been saved.
	 */
	public String getUserid() {
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return sp.getString("userid", "");
	}
	
	/** Handler消息处理 **/
	Handler recordHandler = new Handler() {
		// LOAD_MYWENDALIST carries the page list under "myWendaList"; DATA_ERROR reports, closes the
		// dialog and takes the page back.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ERROR:
				// The page did not load: the counter goes back, so the next pull asks for it again.
				curPage--;
				list.stopLoadMore();
				Toast.makeText(MyWendaActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				if(pDialog!=null) pDialog.dismiss();
				break;
				
			case LOAD_MYWENDALIST:
				// 获取服务器端传递过来的提问列表
				List<MyWendaItem> metadatalist = (List<MyWendaItem>) msg.getData().get("myWendaList");
				// Appended before the size check, so an empty page adds nothing and only sets
				// noMoreData.
				metaDataList.addAll(metadatalist);
				if (metadatalist.size() == 0) {
					noMoreData = true;
					Toast.makeText(MyWendaActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
					list.stopLoadMore();
				} else {
					// 填充数据
					if (curPage == 1) {
						mAdapter = new MWDAdapter(MyWendaActivity.this, metaDataList);
						list.setAdapter(mAdapter);
						list.stopLoadMore();
					} else {
						mAdapter.notifyDataSetChanged();
						list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					}
				}
				if (pDialog != null)
					pDialog.dismiss();
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	public void onRefresh() {
		// 刷新数据
		metaDataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		Log.d("TongzhiActivity", "onRefresh() doing");
		// Stops the refresh header right after the request starts, not when the data arrives.
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// 加载更多数据
		if (!noMoreData) {
			curPage++;
		}
		loadData(curPage);
	}

	
	
	/**
	 * Reads straight from the list it is given, so rows follow changes made to metaDataList.
	 */
	class MWDAdapter extends BaseAdapter{
		
		private Context context;
		private List<MyWendaItem> datas;

		public MWDAdapter(Context context, List<MyWendaItem> lists) {
			this.context = context;
			this.datas = lists;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused, so visibility is set in both branches below to clear the state left
			// by an earlier row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_mywenda, null);
			}
			
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item_mywenda_title);
			//是否已有人回答，"True" 则显示回答标签，否则隐藏
			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_item_wenda_answered);
			
			tv.setText(datas.get(position).getTitle());
			Log.d("MyWendaActivity  208", datas.get(position).getAnswered());
			// Only the exact string "True" shows the answered label; any other value hides it.
			if(datas.get(position).getAnswered().equals("True")){
				rl.setVisibility(View.VISIBLE);
			}else{
				rl.setVisibility(View.INVISIBLE);
			}
			
			RelativeLayout rll = (RelativeLayout) convertView.findViewById(R.id.rl_item_mywenda);
			
			// The listener is set again on every bind, so the captured position always matches the
			// row now shown.
			rll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent();
					it.setClass(MyWendaActivity.this, WendaInfoActivity.class);
					String itemId = datas.get(position).getId();
					it.putExtra("itemId", itemId);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				}
			});
			
			return convertView;
		
		}
		
	}
	

}
