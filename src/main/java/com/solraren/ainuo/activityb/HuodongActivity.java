/*
 * Lists weekly activities page by page in a pull-to-refresh list and opens a detail screen when a
 * row is tapped. loadData starts LoadWeeklyActivitiesListTask for a page number. recordHandler
 * turns each received entry into a DataItem appended to dataList, then either creates the adapter
 * (page 1) or refreshes it and scrolls to the new page. curPage and noMoreDate are shared by
 * loadData, the handler and the pull callbacks. A pull-up increments curPage, failures step it
 * back, and a pull-down resets both. setListener must run before the first load because it creates
 * the lists the handler fills.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadWeeklyActivitiesListTask;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

public class HuodongActivity extends BaseActivity implements PullPushListView.PullPushListViewListener{
	
	public static final int LOAD_WEEKLYACTIVITIESLIST = 0x75;
	public static final int DATA_ERROR = 0x74;
	/**
	 * Page size in rows; setSelection uses it to scroll to the first row of a newly loaded
	 * page.
	 */
	public static final int ITEM_COUNT_PERPAGE = 10;
	
	/**
	 * 设置分页
	 */
	private int curPage = 1;
	 /** 本次页码数据为最后一页，没有下一页 */
	private boolean noMoreDate = false;
	
	private List<WeeklyActivitiesItem> metaDataList;
	/**
	 * Holds the display rows across all loaded pages. The adapter holds this same list, so
	 * clearing or appending here changes what it shows after notifyDataSetChanged.
	 */
	private List<DataItem> dataList;
	class DataItem{
		String Id;
		String zhuTi;
		String canYuren;
		String shiJian;
		String diDian;
		/**
		 * "1" marks a row whose next row in the same page falls in a different month; getView
		 * shows the red icon for it.
		 */
		String redDot = "0";//是否有红点标示
	}
	private PullPushListView list;
	private HDAdapter mAdapter;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
		// Page 1 is requested here, after setListener has created the lists the handler writes
		// into.
		loadData(curPage);
	}

	@Override
	public void initView() {
		setTitleBarTitle("每周活动");
		setContentView(R.layout.activity_huodong);
		list = (PullPushListView) findViewById(R.id.lv_huodong); 
		list.setPullRefreshEnable(true);               
        list.setPullLoadEnable(true);      
        list.setPullPushListViewListener(this);
        list.setCacheColorHint(0);
        curPage = 1;
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HuodongActivity.this.finish();
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);

			}
		});
		metaDataList = new ArrayList<WeeklyActivitiesItem>();
		dataList = new ArrayList<DataItem>();
	}

	@Override
	public void fillData() {
	}
	public void loadData(int curPages){
		// Once an empty page has been received, further pull-ups only show a toast and close the
		// footer without sending a request.
		if(noMoreDate){
			Toast.makeText(HuodongActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else if(NetworkUtils.isNetworkConnected(this)){
			// The user can dismiss the dialog with the back key but not by touching outside it.
			pDialog = ProgressDialog.show(HuodongActivity.this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			LoadWeeklyActivitiesListTask  task = new LoadWeeklyActivitiesListTask(HuodongActivity.this,recordHandler);
			task.execute(getUserid(),curPages+"");
		}else {
			Toast.makeText(HuodongActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			// Undoes the increment from onLoadMore so the next pull-up asks for the same page
			// again; page 1 is never decremented.
			if(curPage > 1){
				curPage--;
			}
			list.stopLoadMore();
		}
		
	}
	Handler recordHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_WEEKLYACTIVITIESLIST:
				Bundle data = msg.getData();
				List<WeeklyActivitiesItem> metadatalist = (List<WeeklyActivitiesItem>) data.get("weeklyActivitiesList");
				// metaDataList holds only the latest page, so it is emptied before the new entries
				// are copied in, while dataList keeps growing across pages.
				if(metaDataList.size() != 0){
					Log.d("HuodongActivity", "执行一次 清空list 操作");
					metaDataList.clear();
				}
				metaDataList.addAll(metadatalist);
				
				for(int i = 0 ; i< metaDataList.size(); i++){
					DataItem item = new DataItem();
					item.Id = metaDataList.get(i).getId();
					item.zhuTi = metaDataList.get(i).getTitle();
					item.canYuren = metaDataList.get(i).getPeoples();
					item.diDian =metaDataList.get(i).getAddress();
					//只保留空格前的日期部分
					item.shiJian = metaDataList.get(i).getInDate().split(" ")[0];
					// The last row of a page has no following row to compare with, so it never
					// gets a red dot, even if the next page starts a new month.
					if(i < metaDataList.size() -1){
						String[] dataArray = metaDataList.get(i+1).getInDate().split(" ");
						try {
							// The month is the second "-"-separated field. If either date has
							// fewer fields, the index throws, the exception is only printed, and
							// the row keeps redDot "0".
							String[] strMonth1 = item.shiJian.split("-");
							String[] strMonth2 = dataArray[0].split("-");
							String month1 = strMonth1[1];
							String month2 = strMonth2[1];
							if(!month1.equals(month2)){
								item.redDot = "1";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					dataList.add(item);
				}
				// An empty page sets noMoreDate so that later pull-ups stop sending requests; if
				// that page is page 1, no adapter is created.
				if(metaDataList.size() == 0){ 
					Toast.makeText(HuodongActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
					noMoreDate = true;
					list.stopLoadMore();
				} else {
					if(curPage == 1){
						mAdapter = new HDAdapter(HuodongActivity.this, dataList);
						list.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
						// Scrolls to the first row of the page just added: page 3 gives (3-1)*10 =
						// 20, the 21st row.
						list.setSelection((curPage-1)*ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					}
				}
				if(pDialog != null){
					pDialog.dismiss();
				}
				break;
				case DATA_ERROR:
					if(pDialog != null){
						pDialog.dismiss();
					}
					Toast.makeText(HuodongActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
					// Applies the same rollback as loadData, so a failed pull-up can be retried
					// for the same page.
					if(curPage > 1){
						curPage--;
					}
					list.stopLoadMore();
				break;
					
			}
			
		};
	};
	
	public String getUserid(){
		SharedPreferences preferences = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return preferences.getString("userid", "");
	}
	public class HDAdapter extends BaseAdapter {
		private Context context;
		private List<DataItem> datas;

		public HDAdapter(Context context, List<DataItem> lists) {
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
			if (convertView == null) {
				// Views are inflated and looked up only once per recycled row; later calls reuse
				// the holder stored as the tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_huodong, null);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_hd_zhuti);
				holder.people= (TextView) convertView.findViewById(R.id.tv_hd_canyuren);
				holder.time = (TextView) convertView.findViewById(R.id.tv_hd_time);
				holder.position = (TextView) convertView.findViewById(R.id.tv_hd_position);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_item_huodong);
				holder.ivback = (ImageView) convertView.findViewById(R.id.iv_huodong_dot);
				
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Even positions are white and odd ones a light cream, giving alternating row colours.
			if(position % 2 == 0){
				holder.ll.setBackgroundColor(Color.WHITE);
			} else {
				holder.ll.setBackgroundColor(Color.rgb(253, 245, 234));
			}
			if(datas.get(position).redDot.equals("1")){
				holder.ivback.setImageResource(R.drawable.icon_huodong_red);
			} else {
				holder.ivback.setImageResource(R.drawable.icon_huodong_dot);
			}
			
			holder.title.setText(datas.get(position).zhuTi);
			holder.people.setText(datas.get(position).canYuren);
			holder.time.setText(datas.get(position).shiJian);
			holder.position.setText(datas.get(position).diDian);
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads from dataList rather than datas; both refer to the same list because
					// the adapter is built from dataList.
					String itemId = dataList.get(position).Id;
					Log.d("HuodongActivity.setClickListener", "获取到的item的id是"+itemId);
					Intent it =new Intent();
					it.putExtra("itemId", itemId);
					it.setClass(HuodongActivity.this, HuodongInfoActivity.class);
					// The id is passed as the "itemId" extra, which HuodongInfoActivity reads to
					// request the details.
					startActivity(it);
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		/** 活动的主题*/
		TextView title;
		/** 活动的日期*/
		TextView time;
		/** 活动的参与人*/
		TextView people;
		TextView position;
		LinearLayout ll;
		ImageView ivback;
	}

	@Override
	public void onRefresh() {
		// Clearing first and notifying the adapter empties the list on screen before page 1 is
		// requested again, so the new page replaces the old rows rather than following them.
		dataList.clear();
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreDate = false;
		loadData(curPage);
		// The refresh header is closed right away, without waiting for the response.
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The page number goes up even after the last page; a load that cannot go out (offline) or
		// fails takes it back.
		curPage++;
		loadData(curPage);
	}
}
