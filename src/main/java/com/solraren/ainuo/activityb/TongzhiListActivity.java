/*
 * Shows a class's notices page by page in a pull-to-refresh list. onCreate asks for page 1, and
 * the pull-down and pull-up callbacks change curPage and noMoreData before calling loadData.
 * loadData starts LoadBanjitongzhiListTask with the stored user id and the page number. The task
 * answers through recordHandler, which appends the items to metaDataList and either builds the
 * adapter (page 1) or refreshes it; on error it steps curPage back. The adapter holds this same
 * list instance, so clearing or appending to it changes what the list shows once it is notified.
 */
package com.solraren.ainuo.activityb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.asynctask.LoadBanjitongzhiListTask;
import com.solraren.ainuo.bean.TongzhiItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

//查看班级通知，分页显示
public class TongzhiListActivity extends Activity implements PullPushListView.PullPushListViewListener {

	/**
	 * Page size, used to scroll to the first row of a newly loaded page.
	 */
	protected static final int ITEM_COUNT_PERPAGE = 10;
	/**
	 * recordHandler switches on msg.what and takes this value as a failed load.
	 */
	public static final int DATA_ERROR = 0X52;
	/**
	 * recordHandler switches on msg.what and takes this value as a loaded page.
	 */
	public static final int LOAD_BANJITONGZHI = 0x53;
	/**
	 * Assigned once in initView and afterwards only cleared or appended to, so the adapter, which
	 * keeps this reference, always sees the current rows.
	 */
	private List<TongzhiItem> metaDataList;
	private PullPushListView list;
	private TZAdapter mAdapter;
	private ProgressDialog pDialog;
	//该班是否没有更多通知了
	private boolean noMoreData = false;
	/**
	 * 1-based page number; load-more increments it and failed loads step it back, never below 1.
	 */
	private int curPage = 1;//当前是第几页，一页展示10条数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banjitongzhi);
		initView();
		loadData(curPage);
	}


	//初始化布局
	private void initView() {
		list = (PullPushListView) findViewById(R.id.plv_banjitongzhi);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		// Routes pull-down to onRefresh and pull-up to onLoadMore in this activity.
		list.setPullPushListViewListener(TongzhiListActivity.this);
		list.setCacheColorHint(0);
		metaDataList = new ArrayList<TongzhiItem>();
	}

	// 加载指定页数的数据
	private void loadData(int curPage) {
		
		//是否没有更多数据了
		if(noMoreData){
			Toast.makeText(TongzhiListActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
			
		}else{
			
			//判断网络是否连接
			if (NetworkUtils.isNetworkConnected(this)) {
				// Cancelable progress dialog, dismissed in recordHandler on either result.
				pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
				// The page goes to the task as a string; the result comes back as a message on
				// recordHandler.
				new LoadBanjitongzhiListTask(TongzhiListActivity.this,recordHandler).execute(getUserid(),curPage+"");
			}else{
				Toast.makeText(TongzhiListActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				// A load-more that cannot go out keeps its page for the next pull.
				if (curPage > 1) {
					this.curPage--;
				}
				list.stopLoadMore();
			}
			
		}
		
		

	}
	
	/**
	 * 接受子线程消息
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_BANJITONGZHI:

				// The bundle key must match the one the task fills; this cast assumes a non-null
				// list is present.
				List<TongzhiItem> metadatalist = (List<TongzhiItem>) msg.getData().get("banjitongzhiList");
				// Appended before the size check, so an empty page adds nothing but still sets
				// noMoreData.
				metaDataList.addAll(metadatalist);
				if (metadatalist.size() == 0){// 没有额外数据
					Toast.makeText(TongzhiListActivity.this, "没有更多数据...",Toast.LENGTH_SHORT).show();
					noMoreData = true;
					list.stopLoadMore();
					
					
				}else{
					
					// Page 1 sets a new adapter over the shared list, which also covers a refresh
					// after the list was cleared; if page 1 is empty no adapter is set.
					if (curPage == 1) {//第一页数据
						mAdapter = new TZAdapter(TongzhiListActivity.this,metaDataList);
						list.setAdapter(mAdapter);

					} else {// 后面
						mAdapter.notifyDataSetChanged();
						// Jumps to the first row of the new page: for curPage 3 this selects
						// position (3 - 1) * 10 = 20, assuming earlier pages were full.
						list.setSelection((curPage - 1)
								* ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					}
					
				}
			
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(TongzhiListActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				// A failed load-more keeps its page for the next pull.
				if (curPage > 1) {
					curPage--;
				}
				list.stopLoadMore();
				break;

			default:
				break;
			}
		}
	};

	/**********************下面两个方法是下拉刷新和加载更多监听的回调～ bengin**************************************/
	@Override
	public void onRefresh() {
		 //重新获取第一页
		 metaDataList.clear();
		 if (mAdapter != null) {
			 mAdapter.notifyDataSetChanged();
		 }
		 // Resetting the page and the end flag lets loadData request page 1 again instead of only
		 // showing the toast.
		 this.curPage = 1;
		 noMoreData = false;
		 loadData(curPage);
		 // The header closes right away; the progress dialog covers the request in flight.
		 list.stopRefresh();	 
	}

	@Override
	public void onLoadMore() {
		
		// 加载下一页
		 if(!noMoreData){		
			 // Once noMoreData is set the page stays the same, and loadData only shows the toast
			 // and ends the load-more.
			 curPage++;
		 }
		 loadData(curPage);
		
	}
	
	/**********************上面两个方法是下拉刷新和加载更多监听的回调~ end**************************************/

	class TZAdapter extends BaseAdapter{

		private List<TongzhiItem> datas;
		private Context context;
		
		public TZAdapter(Context context, List<TongzhiItem> lists) {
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

			// Each row view is inflated once; its holder is kept in the tag so recycled rows skip
			// the view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tongzhi, null);
				ViewHolder holder = new ViewHolder();
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_item_tongzhi);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_title);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_date);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_content);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tvTitle.setText(datas.get(position).getTitle());
			// A read flag of "1" greys the title; other values set the layout's black again, so a
			// recycled row does not keep the read colour.
			if (datas.get(position).getReaded().equals("1")) {//已读
				holder.tvTitle.setTextColor(Color.parseColor("#414141"));
			} else {
				holder.tvTitle.setTextColor(Color.parseColor("#000000"));
			}
			String []dates = null;
			try {
				// Keeps the part before the first space, splits it on "-" and shows the second and
				// third fields, so "year-month-day time" shows as "month-day"; a date with too few
				// fields is caught below and no date text is set.
				dates = datas.get(position).getDate().split(" ")[0].split("-");
				if (!dates[1].equals(" ") && !dates[2].equals(" "))// 只显示月-日
					holder.tvDate.setText(dates[1] + "-" + dates[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.tvContent.setText(datas.get(position).getContent());

			// Row backgrounds alternate by position between white and light grey.
			if(position % 2 == 0 ){//偶数项
				holder.ll.setBackgroundColor(Color.WHITE);
				
			}else {//奇数项
				holder.ll.setBackgroundColor(Color.parseColor("#f6f6f6"));
			}
			
			
			// The listener is set again on every bind so it captures this row's position; the
			// detail screen receives the item's id and url.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//跳转到通知详情界面
					String itemid = datas.get(position).getId();
					String itemUrl = datas.get(position).getUrl();
					
					Intent it = new Intent(TongzhiListActivity.this,TongzhiDetailActivity.class);
					it.putExtra("itemId", itemid);
					it.putExtra("itemUrl", itemUrl);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				}
			});
			
			
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		LinearLayout ll;
		TextView tvTitle,tvDate,tvContent;
		
	}


	/**
	 * Reads the user id from the login preferences; it is an empty string if none is stored.
	 */
	public String getUserid(){
		SharedPreferences sharedPreferences= getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE); //获取sharedPreferences对象 
		return sharedPreferences.getString("userid", "");
	}
	
}
