/*
 * Shows a paged, pull-to-refresh list of the logged-in user's photo records, each sized to a
 * common display width. A background task fetches one page from the web API and builds the items.
 * Back on the UI thread it either replaces the adapter contents (refresh) or appends to them (load
 * more). The adapter and the activity share favoriteRecord, a list of "0"/"1" flags kept
 * index-aligned with the adapter items. Tapping a row saves its position and favourite state and
 * opens the detail screen for a result; onActivityResult then flips that row's flag and icon when
 * the detail screen reports a change.
 */
package com.solraren.ainuo.activityb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.web.WebApi;
import com.solraren.waterflow.model.ShunjianItem;
import com.solraren.waterflow.utils.ImageFetcher;
import com.solraren.waterflow.view.XListView;
import com.solraren.waterflow.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精彩瞬间
 * 
 */
public class ShunjianActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListview;
	private SJAdapter mAdapter;
	/**
	 * Replaced by a fresh list on every doInBackground run; it holds only the latest page.
	 */
	private List<ShunjianItem> duitangs;

	/**
	 * onRefresh resets this to 1 and onLoadMore pre-increments it. An empty page steps it back in
	 * onPostExecute.
	 */
	private int curPage = 1; // 当前是第几页
	private int selectedIndex = 0; // 被点击条目相对于第一个可见条目的位置
	private int currentIndex = 0; // 被点击条目在列表中的位置
	private int favoriteState = -1; // -1=未知 0=进入详情前未收藏 1=进入详情前已收藏
	/**
	 * One entry per adapter item, in the same order. addItemLast fills it from IsHot and
	 * removeAllItem clears it. getView and the click handler read it by list position, so it must
	 * stay as long as mInfos.
	 */
	private List<String> favoriteRecord = new ArrayList<String>();

	/**
	 * Half the screen width minus 100 px, e.g. 1080 gives 440. doInBackground uses it as every
	 * item's display width.
	 */
	private int width;
	private int height;

	// 定义图片异步加载
	private ImageFetcher mImageFetcher;

	LoadShunjianTask task = new LoadShunjianTask(ShunjianActivity.this, 2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shunjian);
		setTitleBarTitle("精彩瞬间");
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

		mListview = (XListView) this.findViewById(R.id.xlv_shunjian);
		mListview.setPullLoadEnable(true);
		mListview.setXListViewListener(this);

		mAdapter = new SJAdapter(ShunjianActivity.this, mListview);

		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.zhanweitu);
		mImageFetcher.setExitTasksEarly(false);

		mListview.setAdapter(mAdapter);

		// The first load uses type 2 (append), since the adapter starts empty.
		AddItemToContainer(curPage, 2);
		// 根据屏幕宽度计算每张图片的显示宽度
		width = getWindowManager().getDefaultDisplay().getWidth() / 2 - 100;
	}

	@Override
	public void initView() {
	}

	@Override
	public void setListener() {
	}

	@Override
	public void fillData() {
	}

	/**
	 * Runs a new LoadShunjianTask with the user id and the page number as a string. Type 1
	 * replaces the list when the task finishes; type 2 appends to it.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			LoadShunjianTask mTask = new LoadShunjianTask(
					ShunjianActivity.this, type);
			mTask.execute(getUserid(), String.valueOf(pageindex));
		}
	}

	/**
	 * 获取userid
	 * 
	 * @return
	 */
	public String getUserid() {
		// Returns "" when no user id has been saved.
		SharedPreferences aSharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return aSharedPreferences.getString("userid", "");
	}

	/**
	 * 加载最新数据的线程
	 */
	@Override
	public void onRefresh() {
		// Reloads page 1. The adapter is cleared only if that page comes back non-empty.
		curPage = 1;
		AddItemToContainer(curPage, 1);
	}

	/**
	 * 加载更多数据的线程
	 */
	@Override
	public void onLoadMore() {
		// Pre-increments so the request asks for the next page; onPostExecute rolls it back if the
		// page is empty.
		AddItemToContainer(++curPage, 2);
	}

	/**
	 * 用于刷新ListView的线程
	 * 
	 * 
	 */
	private class LoadShunjianTask extends
			AsyncTask<String, Integer, List<ShunjianItem>> {

		private Context mContext;
		private int mType = 1;
		/**
		 * Set when the page yields no items, whether the response was null, parsing failed before
		 * the first item, or the server sent an empty array.
		 */
		private boolean nomoredata = false;

		public LoadShunjianTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		/**
		 * 信息加载类
		 */
		@Override
		protected List<ShunjianItem> doInBackground(String... params) {
			// params[0] is the user id and params[1] is the page number.
			JSONArray response = new WebApi().loadShunjianByUserId("WonderfulMoment_List_s",params[0], params[1]);

			duitangs = new ArrayList<ShunjianItem>();
			if (response != null) {
				try {
					// An exception part way through ends the loop, but items already added are
					// kept and returned.
					for (int i = 0; i < response.length(); i++) {
						ShunjianItem sjitem = new ShunjianItem();
						JSONObject item = response.getJSONObject(i);
						sjitem.setAlbid(item.optString("GrownRecordID")); // 记录ID
						sjitem.setIsrc(item.optString("Photo"));
						sjitem.setPublishDate(item.optString("createTime")); // 创建日期
						sjitem.setIsHot(item.optString("IsHot"));
						
						int mheight;
						int mwidth;
						mwidth = width;
							try {
								int orgHeight = Integer.parseInt(item.optString("height"));
								int orgWidth = Integer.parseInt(item
										.optString("Width"));
								// Keeps the aspect ratio: original height 800 and Width 600 at
								// width 440 gives 800*440/600.0 = 586.67, truncated to 586. A
								// missing or non-numeric size falls back to 200.
								mheight = (int) (orgHeight * mwidth / (orgWidth * 1.0));
							} catch (Exception e) {
								mheight = 200;
							}
						
						Log.d("ShunjianActivity", "高度是-》" + mheight
								+ "   设备宽度是->" + mwidth);
						sjitem.setHeight(mheight);
						sjitem.setWidth(mwidth);

						duitangs.add(sjitem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			Log.d("ShunjianActivity", "获取到的图片个数是->" + duitangs.size());
			if (duitangs.size() == 0) {
				nomoredata = true;
			}
			return duitangs;
		}

		/**
		 * 处理信息
		 */
		@Override
		protected void onPostExecute(List<ShunjianItem> result) {

			if (mType == 1) {
				if (!nomoredata) {
					// removeAllItem clears both the items and the favourite flags, and addItemLast
					// refills both, so they stay aligned.
					mAdapter.removeAllItem();
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
					mListview.stopRefresh();
				} else {
					mListview.stopRefresh();
				}

			} else if (mType == 2) {
				if (!nomoredata) {
					mListview.stopLoadMore();
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				} else {
					mListview.stopLoadMore();
					// An empty (or failed) page is asked for again by the next pull.
					curPage--;
					Toast.makeText(ShunjianActivity.this, "没有更多数据...",
							Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	/**
	 * 设置每个IenmView的格式布局及数据填充
	 * 
	 */
	private class SJAdapter extends BaseAdapter {
		private LinkedList<ShunjianItem> mInfos; 
		private Context context;
		private XListView mListView;

		public SJAdapter(Context context, XListView xListView) {
			this.context = context;
			mInfos = new LinkedList<ShunjianItem>();
			mListView = xListView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the ViewHolder stored in the view's tag when a recycled view is passed in.
			ShunjianItem duitangInfo = mInfos.get(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_shunjian, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.siv_item_shunjian);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.tv_item_shunjian_time);
				viewHolder.imageFavorite = (ImageView) convertView
						.findViewById(R.id.iv_item_shunjian_favourite);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();

			// Only the text before the first space is shown, i.e. the date part of a "date time"
			// value; with no space the whole string is shown.
			String[] dates = duitangInfo.getPublishDate().split(" ");

			viewHolder.timeView.setText(dates[0]);
			viewHolder.imageView.setImageWidth(duitangInfo.getWidth());
			viewHolder.imageView.setImageHeight(duitangInfo.getHeight());

			mImageFetcher.loadImage(duitangInfo.getIsrc(), viewHolder.imageView);
			
			// Only "0" shows the unfavourited icon; any other flag value shows the favourited one.
			if (favoriteRecord.get(position).equals("0")) {
				viewHolder.imageFavorite
						.setImageResource(R.drawable.icon_sjdetail_unfavorited);				
			}else{
				viewHolder.imageFavorite
				.setImageResource(R.drawable.icon_sjdetail_favorited);		
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is the offset among the visible child views, not the list position.
					// onActivityResult passes it, plus one for the refresh header, to getChildAt to find this
					// row again.
					selectedIndex = position - mListview.getFirstVisiblePosition(); // 这有点绕,主要用于记录选择的是哪个对象,注意此时得到的是selectionIndex
					Log.d("ShunjianActivity 292", "第一个是可见的是" + mListview.getFirstVisiblePosition());
					currentIndex = position;
					favoriteState = favoriteRecord.get(position).equals("1") ? 1 : 0; // 0=进入详情前未收藏	1=进入详情前已收藏
					
					Intent it = new Intent(ShunjianActivity.this,ShunjianDetailActivity.class); // 用于准备Intent了
					// Removes every "_s" in the thumbnail URL to form the large-image URL.
					String bigPhotoUrl = mInfos.get(position).getIsrc()	.replace("_s", "");
					it.putExtra("isFavorite", favoriteRecord.get(position)); // 收藏标签 0未收藏 1 收藏
					it.putExtra("itemUrl", bigPhotoUrl); //大图的路径
					it.putExtra("itemid", mInfos.get(position).getAlbid()); // 实际上就是该记录的ID GrownRecordID
					
					it.putExtra("itemPosition",position);
					// The request code is not checked on return; onActivityResult acts on the
					// result code alone.
					startActivityForResult(it, 0);
					overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
				}
			});
			return convertView;
		}

		/**
		 * Adds one flag per item before appending the items, keeping favoriteRecord and mInfos
		 * index-aligned.
		 */
		public void addItemLast(List<ShunjianItem> datas) {
			for (int i=0;i<datas.size();i++) {
				favoriteRecord.add(datas.get(i).getIsHot());
			}
			mInfos.addAll(datas);
		}

		/**
		 * Each item is pushed to the front in turn, so the batch ends up in reverse order ahead of
		 * the existing items.
		 */
		public void addItemTop(List<ShunjianItem> datas) {
			for (ShunjianItem info : datas) {
				mInfos.addFirst(info);
			}
		}

		public void removeAllItem() {
			mInfos.clear();
			favoriteRecord.clear();
		}

		public int getItemCount() {
			return mInfos.size();
		}

		class ViewHolder {
			ScaleImageView imageView; // 图片路径
			TextView timeView; // 时间文字
			ImageView imageFavorite;// 收藏，是否被收藏
		}

	}

	/**
	 * Only result code 1 (favourite state changed) is handled. The new value is the opposite of
	 * favoriteState captured at click time, e.g. 0 gives "1". If the row lookup throws, the
	 * exception is logged and neither the icon nor the flag changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode=1代表详情页中的收藏状态发生了变化
		switch (resultCode) {
		case 1:// 处理收藏或者取消收藏的操作
			try {
				Log.d("ShunjianActivity", "当前返回的selectionIndex是->"+ selectedIndex + "全局的currentIndex是" + currentIndex);
				ImageView iv = (ImageView) mListview.getChildAt(selectedIndex + 1).findViewById(R.id.iv_item_shunjian_favourite);
				if(favoriteState==0){
					iv.setImageResource(R.drawable.icon_sjdetail_favorited);
					// Removing then inserting at the same index replaces the entry in place.
					favoriteRecord.remove(currentIndex);
					favoriteRecord.add(currentIndex,"1");
				}else{
					iv.setImageResource(R.drawable.icon_sjdetail_unfavorited);
					favoriteRecord.remove(currentIndex);
					favoriteRecord.add(currentIndex, "0"); // 代表未被收藏
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
