package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadZhidaoListTask;
import com.solraren.ainuo.bean.ZhidaoItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of questions with pull down to refresh and pull up to load the next page of
 * ITEM_COUNT_PERPAGE items.
 */
public class ZhidaoActivity extends BaseActivity implements PullPushListView.PullPushListViewListener{
	public static final int DATA_ERROR=353;
	public static final int LOAD_ZHIDAOLIST=354;
	private List<ZhidaoItem> metaDataList;
	private List<ZhidaoItem> dataList;
	// The rows and the page shown before the last refresh, put back if its page 1 does not load.
	private List<ZhidaoItem> lastDataList;
	private int lastPage;
	private ProgressDialog pDialog;
	private PullPushListView list;
	private ZDLAdapter mAdapter;
	private int curPage=1;
	private static final int ITEM_COUNT_PERPAGE=10;
	private boolean noMoreDate=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		loadData(curPage);
	}

	Handler recordHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DATA_ERROR:
				// The page did not load: the counter goes back, so the next pull asks for it again; a
				// failed refresh puts back what it cleared.
				pageNotLoaded();
				list.stopLoadMore();
				if(pDialog!=null){
					pDialog.dismiss();			
				}
				Toast.makeText(ZhidaoActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				
				break;
			case LOAD_ZHIDAOLIST:

				List<ZhidaoItem> metadatalist = (List<ZhidaoItem>) msg.getData().get("ZhidaoList");
				// metaDataList only holds the latest page; dataList accumulates all pages and
				// backs the adapter.
				if(metaDataList.size()!=0) metaDataList.clear();
				metaDataList.addAll(metadatalist);
				
				for(int i=0;i<metaDataList.size();i++){
					ZhidaoItem item=new ZhidaoItem();
					item.setId(metaDataList.get(i).getId());
					item.setTitle(metaDataList.get(i).getTitle());
					// Only the part before the first space is kept, so "2015-03-01 10:20" shows as
					// "2015-03-01".
					String[] date=metaDataList.get(i).getPublishDate().split(" ");
					try{
						item.setPublishDate(date[0]);
					}catch(Exception e){
						e.printStackTrace();
					}
					item.setUpCount(metaDataList.get(i).getUpCount());
					dataList.add(item);
				}
				
				//返回的数据为0条时才认为是没有更多数据了
				if(metaDataList.size()==0){
					Toast.makeText(ZhidaoActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
					noMoreDate=true;
					//没有更多数据，直接停止上拉
					list.stopLoadMore();
				}else if(curPage==1){
					mAdapter = new ZDLAdapter(ZhidaoActivity.this,dataList);
					list.setAdapter(mAdapter);
					list.stopLoadMore();
				}else{
					mAdapter.notifyDataSetChanged();
					// Scrolls to the first row of the new page, for example row 10 when page 2
					// arrives.
					list.setSelection((curPage-1)*ITEM_COUNT_PERPAGE);
					list.stopLoadMore();
				}
				if(pDialog!=null){
					pDialog.dismiss();			
				}
				break;
			}
		}
		
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_zhidao_list);
		setTitleBarTitle("教学知道");
		rl_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
		
		list=(PullPushListView)findViewById(R.id.lv_zhidao_list);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);
		// curPage and both lists are reset here so the first load starts clean.
		curPage=1;
		dataList=new ArrayList<ZhidaoItem>();
		metaDataList=new ArrayList<ZhidaoItem>();
		lastDataList=new ArrayList<ZhidaoItem>();
	}

	// A refresh whose page 1 did not load puts back the rows and the page that it cleared; any
	// other page takes the counter back by one.
	private void pageNotLoaded(){
		if(curPage==1&&lastDataList.size()>0){
			dataList.addAll(lastDataList);
			mAdapter.notifyDataSetChanged();
			curPage=lastPage;
		}else{
			curPage--;
		}
	}

	//curpage值是一定会发生变化的，所以当上拉到最后并且没有更多数据的时候，我们需要在外接判断
	//如果没有更多数据了就不去加载
	private void loadData(int curPages){
		// curPage has already been raised by onLoadMore, so the end flag is checked here rather
		// than the page number. It is not decremented at the end, so after the end it keeps growing
		// until a refresh.
		if(noMoreDate){
			Toast.makeText(ZhidaoActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		}
		else if(NetworkUtils.isNetworkConnected(this)){
			pDialog=ProgressDialog.show(this,"请稍候", "数据加载中。。。", true,true);
			pDialog.setCanceledOnTouchOutside(false);
			
			LoadZhidaoListTask task=new LoadZhidaoListTask(ZhidaoActivity.this, recordHandler);
			// The page number is sent as text, starting at 1.
			task.execute(new String[]{getUserid(),""+curPages});
		}else{
			// Nothing loads: the page counter goes back, so the next pull asks for it again; a
			// refresh puts back what it cleared.
			pageNotLoaded();
			list.stopLoadMore();
			Toast.makeText(ZhidaoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	public String getUserid(){
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return sp.getString("userid", "");
	}
	@Override
	public void setListener() {
		
	}

	@Override
	public void fillData() {
		
	}

	//这个地方的处理我们是需要根据上拉下拉事件对curPage的值进行修改来重新加载数据的，下拉刷新，上拉加载更多
	@Override
	public void onRefresh() {

		// The list is cleared before the new page 1 arrives, and comes back if that page does not
		// load; the refresh indicator stops at once, not when the data comes back.
		lastDataList=new ArrayList<ZhidaoItem>(dataList);
		lastPage=curPage;
		dataList.clear();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		curPage=1;
		noMoreDate=false;
		loadData(curPage);
		list.stopRefresh();
		
	}

	@Override
	public void onLoadMore() {
		// Increased before the request; a failed or offline load takes it back.
		curPage++;
		loadData(curPage);
	}
	
	class ViewHolder{
		TextView tvTitle;
		TextView tvUpCount;
		ImageView ivUpIcon;
		TextView tvPublishDate;
		RelativeLayout rl;
	}
	class ZDLAdapter extends BaseAdapter{
		private Context context;
		private List<ZhidaoItem> datas;
		public ZDLAdapter(Context context,List<ZhidaoItem> lists){
			this.context=context;
			this.datas=lists;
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
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_zhidao_list, null);
				
				holder=new ViewHolder();
				holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_item_zhidao_list_title);
				holder.tvUpCount=(TextView)convertView.findViewById(R.id.tv_item_zhidao_list_upcount);
				holder.tvPublishDate=(TextView)convertView.findViewById(R.id.tv_item_zhidao_list_date);
				holder.rl=(RelativeLayout)convertView.findViewById(R.id.rl_item_zhidao_list);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.tvTitle.setText(datas.get(position).getTitle());
			holder.tvUpCount.setText(datas.get(position).getUpCount());
			holder.tvPublishDate.setText(datas.get(position).getPublishDate());

			// A new listener is set on each bind so a recycled row opens the item at its current
			// position.
			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String itemId=datas.get(position).getId();
					
					Intent it=new Intent();
					it.setClass(ZhidaoActivity.this, ZhidaoDetailActivity.class);
					it.putExtra("itemId", itemId);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
				}
			});
			return convertView;
		}
		
	}
}
