/*
 * Shows a paged, pull-to-refresh list of arrival entries, each with a time and a week label.
 * curPage and noMoreData are shared by the pull callbacks and recordHandler, and they decide which
 * page LoadBabyArrivalListTask fetches for the stored user id. The task's reply reaches
 * recordHandler, which appends items to metaDataList and either builds the adapter on page 1 or
 * refreshes it on later pages. A failed load steps curPage back so the next pull repeats the same
 * page, and an empty page stops further loads until a refresh.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadBabyArrivalListTask;
import com.solraren.ainuo.bean.BabyArrivalItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 爱已抵达类
 */
public class BabyArrivalActivity extends BaseActivity implements PullPushListView.PullPushListViewListener {
	private PullPushListView list;
	private BAAdapter mAdapter;
	/**
	 * Page to request, counted from 1; it is advanced before a load-more and stepped back when a
	 * load fails.
	 */
	private int curPage =1;
	/**
	 * The single list the adapter shows; replies are appended to it, and it is emptied only on
	 * refresh.
	 */
	private List<BabyArrivalItem> metaDataList;
	private ProgressDialog pDialog;
	/**
	 * Set by the first empty page and reset only by onRefresh.
	 */
	private boolean noMoreData = false; // 当期的数据是否请求完毕
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		// setListener has already created metaDataList, which the handler appends this first page
		// to.
		loadData(curPage);
	}

	@Override
	public void initView() {
		setTitleBarTitle("爱已抵达");
		setContentView(R.layout.activity_babyarrival);
		list = (PullPushListView) findViewById(R.id.plv_babyarrival);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true); 
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);
		curPage = 1;
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BabyArrivalActivity.this.finish();
				BabyArrivalActivity.this.overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
		metaDataList = new ArrayList<BabyArrivalItem>();
	}
	
	/**
	 * Requests the page held in the curPage field.
	 */
	public void loadData(int curPages){
		if(noMoreData){
			Toast.makeText(BabyArrivalActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
			return;
		}
		//判断网络，进行数据加载
		if(NetworkUtils.isNetworkConnected(BabyArrivalActivity.this)){
			pDialog = ProgressDialog.show(BabyArrivalActivity.this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			LoadBabyArrivalListTask task = new LoadBabyArrivalListTask(BabyArrivalActivity.this, recordHandler);
			task.execute(getUserid(),curPage+"");
		}else{
			// Nothing loads: the page counter goes back, so the next pull asks for it again.
			curPage--;
			list.stopLoadMore();
			Toast.makeText(BabyArrivalActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	public String getUserid() {
		return this.getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE)
				.getString("userid", "");
	}

	@Override
	public void fillData() {
	}

	/**
	 * 上下拉的相应事件
	 */
	@Override
	public void onRefresh() {
		// Clearing and notifying first keeps the adapter from showing old rows while page 1
		// reloads.
		metaDataList.clear();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		//更新
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		// Stops the refresh indicator right away; the progress dialog covers the wait for the
		// reply.
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Once the last page is reached the counter stays put, and loadData only shows the
		// no-more-data message.
		if(!noMoreData){
			curPage++;
		}
		loadData(curPage);
	}

	class BAAdapter extends BaseAdapter {

		public BAAdapter(Context context, List<BabyArrivalItem> datas) {
			this.context = context;
			lists = datas;
		}

		private Context context;
		private List<BabyArrivalItem> lists;

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and its ViewHolder only when no recycled view is given; recycled rows
		 * reuse the holder kept in their tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_babyarrival, null);
				ViewHolder holder = new ViewHolder();
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_babyarrival_datetime);
				holder.tvWeek = (TextView) convertView
						.findViewById(R.id.tv_item_babyarrival_week);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.tvTime.setText(lists.get(position).getTime());
			holder.tvWeek.setText(lists.get(position).getWeek());
			return convertView;
		}

	}

	class ViewHolder {
		TextView tvTime;
		TextView tvWeek;
	}
	
	/**
	 * Page size, used to scroll to the first row of a newly loaded page.
	 */
	public static final int ITEM_COUNT_PERPAGE = 10;
	public static final int LOAD_BABYARRIVALLIST = 0x90;
	public static final int DATA_ERROR = 0x89;
	Handler recordHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			case DATA_ERROR:
				// The page did not load: the counter goes back, so the next pull asks for it again.
				curPage--;
				list.stopLoadMore();
				if(pDialog!=null){
					pDialog.dismiss();
				}
				Toast.makeText(BabyArrivalActivity.this, "获取数据时发生异常。",Toast.LENGTH_SHORT).show();
				break;
			case LOAD_BABYARRIVALLIST:
				List<BabyArrivalItem> metadatalist = (List<BabyArrivalItem>)msg.getData().get("babyarrivallist");//本次返回的数据
				
				Log.d("BabyArivalActivity", "metadatalist="+(metadatalist==null));
				Log.d("BabyArivalActivity", "metaDataList="+(metaDataList==null));
				
				// The reply arrives in the bundle under "babyarrivallist"; an empty reply adds
				// nothing, so appending before the size check changes nothing in that case.
				metaDataList.addAll(metadatalist);
				
				if(metadatalist.size()==0){
					Toast.makeText(BabyArrivalActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
					noMoreData = true;
					list.stopLoadMore();
				}else{
					// Page 1 sets a fresh adapter over metaDataList; later pages only notify it,
					// because it reads that same list.
					if(curPage == 1){
						mAdapter = new BAAdapter(BabyArrivalActivity.this, metaDataList);
						list.setAdapter(mAdapter);
						list.stopLoadMore();
					}else{
						mAdapter.notifyDataSetChanged();
						// Scrolls to the first row of the new page: page 3 gives (3 - 1) * 10 =
						// 20.
						list.setSelection((curPage -1) * ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					}
				}	
				// The dialog is closed on every reply, empty or not.
				if(pDialog!=null){
					pDialog.dismiss();
				}
				break;
			}
		}
	};
}
