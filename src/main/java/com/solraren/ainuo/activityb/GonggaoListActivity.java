/*
 * Shows campus announcements as a paged list with pull-to-refresh and pull-to-load-more. loadData
 * runs LoadXiaoyuangonggaoListTask with the user id and page number. recordHandler appends each
 * returned page to metaDataList, which the adapter shares, and an empty page sets noMoreData.
 * curPage, noMoreData and metaDataList are shared between the refresh, load-more and handler
 * paths. On an error or no network, a page above 1 is stepped back so the next pull asks for it
 * again. Tapping a row opens GonggaoDetailActivity with that row's URL.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.asynctask.LoadXiaoyuangonggaoListTask;
import com.solraren.ainuo.bean.GonggaoItem;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

public class GonggaoListActivity extends Activity implements PullPushListView.PullPushListViewListener {

	/**
	 * The scroll target after a later page assumes every earlier page held exactly this many rows.
	 */
	protected static final int ITEM_COUNT_PERPAGE = 10;
	public static final int DATA_ERROR = 0x42;
	public static final int LOAD_XIAOYUANGONGGAO = 0x43;
	
	private ProgressDialog pDialog;
	
	private PullPushListView list;
	private GGAdapter mAdapter;
	/**
	 * Set once a page comes back empty; only onRefresh clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * The adapter holds this same list object, so appending and notifying updates the rows without
	 * a new adapter.
	 */
	private List<GonggaoItem>  metaDataList;
	/**
	 * One-based and sent to the task as a string.
	 */
	private int curPage=1;
	
	Handler recordHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_XIAOYUANGONGGAO:
				List<GonggaoItem> metadatalist = (List<GonggaoItem>) msg.getData()
						.get("schoolNotifyList");

				// Appended before the size check; an empty page adds nothing.
				metaDataList.addAll(metadatalist);
				 

				if (metadatalist.size() == 0) {
					 
							Toast.makeText(GonggaoListActivity.this, "没有更多数据...",
									Toast.LENGTH_SHORT).show();
							noMoreData = true;
							list.stopLoadMore();
					 
				} else {
					// Each arrival of page 1, including after a refresh, builds a fresh adapter
					// over the shared list.
					if (curPage == 1) {
						mAdapter = new GGAdapter(GonggaoListActivity.this,
								metaDataList);
						list.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
						// For example, when page 3 arrives this selects row 10 * 2 = 20, the first
						// row of the new page.
						list.setSelection(ITEM_COUNT_PERPAGE
								* (curPage - 1));
						list.stopLoadMore();
					}
				}
				if (pDialog != null)
					pDialog.dismiss();
				break;
			case DATA_ERROR:
				if (pDialog != null)
					pDialog.dismiss();
				Toast.makeText(GonggaoListActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				// A failed load-more keeps its page for the next pull.
				if (curPage > 1)
					curPage--;
				list.stopLoadMore();

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoyuangonggao);
		initView();
		loadData(curPage);
	}
	
	private void initView(){
		list = (PullPushListView) findViewById(R.id.plv_xiaoyuangonggao);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(this);
		// A cache colour hint of 0 is transparent, so custom row backgrounds are not painted over
		// while scrolling.
		list.setCacheColorHint(0);
		
		// Must exist before the first load, because the handler appends into it.
		metaDataList=new ArrayList<GonggaoItem>();

	}
	
	
	/**
	 * The parameter hides the field of the same name; the error branch steps back the field
	 * through this.curPage.
	 */
	private void loadData(int curPage) {
		if (noMoreData) {
			Toast.makeText(this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else {
			boolean isonline = NetworkUtils.isNetworkConnected(this);
			if (isonline) {
				pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。",true, true);
				LoadXiaoyuangonggaoListTask task = new LoadXiaoyuangonggaoListTask(
						this, recordHandler);
				task.execute(getUserid(),curPage+"");
			} else {
				Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				// A load-more that cannot go out keeps its page for the next pull.
				if (curPage > 1)
					this.curPage--;
				list.stopLoadMore();
			}
		}
	}
	
	public String getUserid() {
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sp.getString("userid", "");
	}

	@Override
	public void onRefresh() {
		// Clearing and notifying first makes the old rows disappear at once, before the new page 1
		// arrives.
		metaDataList.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		 curPage=1;
		 noMoreData=false;
		 loadData(curPage);
		// The refresh header closes right after the task starts, not when the data comes back.
		list.stopRefresh();

	}

	@Override
	public void onLoadMore() {
		// For example, from page 2 a pull asks for page 3; once noMoreData is set the page stays
		// put and loadData only shows the toast.
		if(noMoreData==false){
			curPage++;
		}
		loadData(curPage);

	}

	
/**
 * Binds rows from the activity's shared list; its size always reflects whatever the handler has
 * appended.
 */
class GGAdapter extends BaseAdapter{

	private Context context;
	private List<GonggaoItem> datas;
	
	public GGAdapter(Context context, List<GonggaoItem> lists){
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
		// The row position doubles as the id; the rows have no stable id of their own.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// With a null parent the layout's root layout params are dropped; the holder is
			// created once per new row and kept as its tag.
			convertView=LayoutInflater.from(context).inflate(R.layout.item_gonggao, null);
			ViewHolder holder=new ViewHolder();
			holder.ll=(LinearLayout) convertView.findViewById(R.id.ll_item_gonggao);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_item_gonggao_title);
			holder.tvDate=(TextView) convertView.findViewById(R.id.tv_item_gonggao_date);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tv_item_gonggao_content); 
			convertView.setTag(holder);
		}
		
		ViewHolder holder=(ViewHolder) convertView.getTag();
		
		holder.tvTitle.setText(datas.get(position).getTitle());
		// A null read flag would throw here. Unread rows set the layout's black again, so a
		// recycled row does not keep the read colour.
		if(datas.get(position).getReaded().equals("1"))
			holder.tvTitle.setTextColor(Color.parseColor("#414141"));
		else
			holder.tvTitle.setTextColor(Color.parseColor("#000000"));
		// A date without a space or with fewer than three dash parts throws, the trace is printed,
		// and the date view keeps its previous text.
		try{
			// date is "yyyy-MM-dd HH:mm:ss"; only month and day are shown
			String[] dates=datas.get(position).getDate().split(" ")[0].split("-");
			// For example, "2015-03-08 10:20:00" splits into "2015", "03", "08" and shows "03-08".
			if(!dates[1].equals("") && !dates[2].equals(""))
				holder.tvDate.setText(dates[1]+"-"+ dates[2]);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		holder.tvContent.setText(datas.get(position).getContent());
		// Even positions are white and odd ones light grey, giving striped rows.
		if(position%2==0)
			holder.ll.setBackgroundColor(Color.WHITE);
		else
			holder.ll.setBackgroundColor(Color.parseColor("#f6f6f6"));
		// A new listener is set on every bind, so a recycled row opens the item it now shows. Only
		// the URL is passed, not "itemid", and the detail screen loads that URL directly.
		holder.ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String itemUrl=datas.get(position).getUrl();
				Intent it=new Intent(GonggaoListActivity.this, GonggaoDetailActivity.class);
				it.putExtra("itemUrl", itemUrl);
				 startActivity(it);
				 GonggaoListActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			}
		});
		 
		return convertView;
	}
	
}


/**
 * Caches the row's child views so getView does not look them up on every bind.
 */
class ViewHolder{
	LinearLayout ll;
	TextView tvTitle,tvDate,tvContent;
}
}
