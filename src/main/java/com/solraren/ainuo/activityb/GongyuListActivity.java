/*
 * Shows a paged, pull-to-refresh list of records for the logged-in user, each with a favorite
 * toggle and an optional voice clip. loadData starts LoadGongyuListTask for one page, and its
 * answer reaches recordHandler, which appends the items to metaDataList and their favorite flags
 * to favoriteRecord. Both lists stay index-aligned, so getView can read a row's flag by position.
 * A favorite click stores the row in totalPosition and starts GongyuFavoriteTask, whose result
 * also lands in recordHandler and is painted by setUpdate. Voice clicks share one Player and the
 * isPlaying flag, which backHandler clears.
 */
package com.solraren.ainuo.activityb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.GongyuFavoriteTask;
import com.solraren.ainuo.asynctask.LoadGongyuListTask;
import com.solraren.ainuo.bean.RecordListItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.Player;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list view's listener, receiving its pull-down refresh and pull-up load-more
 * callbacks.
 */
public class GongyuListActivity extends BaseActivity implements PullPushListView.PullPushListViewListener{
	
	private Display display;
	private ImageDownLoader imageDownLoader;
	private PullPushListView list;
	private GYAdapter mAdapter;
	private List<RecordListItem> metaDataList;
	private ProgressDialog pDialog;
	/**
	 * Holds each loaded item's favorite flag in the same order as metaDataList; getView treats "0"
	 * as not favorited and any other value as favorited.
	 */
	private List<String> favoriteRecord=new ArrayList<String>();
	/**
	 * These are the what codes recordHandler switches on; the async tasks are given that handler.
	 */
	public static final int ADD_TOFAVORITE = 0x40;
	public static final int DEL_TOFAVORITE = 0x41;
	public static final int DATA_ERROR = 0x42;
	public static final int LOAD_GROWNRECORDLIST = 0x43;
	private int curPosition = 0;
	private int totalPosition=0;
	/**
	 * 1-based page number of the latest request; onLoadMore raises it before loading, and failures
	 * lower it again so a retry asks for the same page.
	 */
	private int curPage = 1;
	private Player player;
	/**
	 * Expected page size, used only to scroll to the first row of a newly appended page.
	 */
	public static final int ITEM_COUNT_PERPAGE = 10;
	/**
	 * Set once a page comes back empty; after that, load-more only shows a toast until onRefresh
	 * clears the flag.
	 */
	private boolean noMoreData = false;
	/**
	 * Shared by all rows, so while any clip plays, a voice click on any row stops it instead of
	 * starting another.
	 */
	private boolean isPlaying = false;
	private int playingPosition = -1;
	private boolean isFavorite = false;
	@SuppressLint("HandlerLeak")
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_GROWNRECORDLIST:
				// Items arrive in the message Bundle under "grownRecordList" and are appended, not
				// replaced, so pages accumulate until onRefresh clears them.
				List<RecordListItem> metadatalist = (List<RecordListItem>) msg
						.getData().get("grownRecordList");
				metaDataList.addAll(metadatalist);
				// Flags are added in the same order as the items, which keeps favoriteRecord
				// aligned with metaDataList.
				setFavoriteRecord(metadatalist);
				if (metadatalist.size() == 0) {
					Toast.makeText(GongyuListActivity.this, "没有更多数据...",
							Toast.LENGTH_SHORT).show();
					noMoreData = true;
					list.stopLoadMore();
				} else if (curPage == 1) {

					// The first non-empty page builds the adapter around metaDataList itself, so
					// later pages only need notifyDataSetChanged; an empty first page sets
					// noMoreData and builds no adapter.
					mAdapter = new GYAdapter(GongyuListActivity.this,metaDataList);
					list.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
					// Scrolls to the first row of the new page: page 3 gives (3 - 1) * 10 = 20.
					list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
					list.stopLoadMore();
				}
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case ADD_TOFAVORITE:
				String addresult = msg.getData().getString("result");
				// The task reports success as the string "true"; any other value counts as failure
				// and the row is left as it was.
				if (addresult.equals("true")) {
					Toast.makeText(GongyuListActivity.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();
					
					setUpdate(1);
				} else {
					Toast.makeText(GongyuListActivity.this, "收藏失败，请重试。。。", Toast.LENGTH_SHORT).show();
				}
				break;
			case DEL_TOFAVORITE:
				String delfav = msg.getData().getString("result");
				if (delfav.equals("true")) {
					Toast.makeText(GongyuListActivity.this, "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
					
					setUpdate(0);
				} else {
					Toast.makeText(GongyuListActivity.this, "取消收藏失败，请重试。。。",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(GongyuListActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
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
	/**
	 * A message with what 1 clears isPlaying, so the next voice click starts a clip again; this
	 * handler is given to each Player.
	 */
	Handler backHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isPlaying = false;
				Log.d("JiluActivity ,364", "playingPositon =" + playingPosition);
				break;
			}
		}

	};
	private boolean changed=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
		loadData(curPage);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_gongyu);
		setTitleBarTitle("家园共育");
		rl_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		display = getWindowManager().getDefaultDisplay();
		imageDownLoader = new ImageDownLoader();
		list = (PullPushListView)findViewById(R.id.plv_gongyu);
		// Both pull directions are enabled, which routes gestures to onRefresh and onLoadMore.
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);
		curPage = 1;
	
	}
	/**
	 * Shows a cancelable progress dialog and loads one page for the stored user id; with no
	 * network nothing is requested and a load-more takes its page number back.
	 */
	private void loadData(int curPage) {
		// Once an empty page has been seen, no request is made and the pull-up footer is simply
		// closed.
		if (noMoreData) {
			Toast.makeText(GongyuListActivity.this, "没有更多数据...",
					Toast.LENGTH_SHORT).show();
			list.stopLoadMore();

		} else if (NetworkUtils.isNetworkConnected(GongyuListActivity.this)) {
			// The dialog can be cancelled with the back key but not by touching outside it;
			// recordHandler dismisses it on data or on error.
			pDialog = ProgressDialog.show(GongyuListActivity.this, "请稍候",
					"数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadGongyuListTask(GongyuListActivity.this, recordHandler)
					.execute(getUserid(), String.valueOf(curPage));
		} else {
			Toast.makeText(GongyuListActivity.this, "网络连接失败，请检查网络",
					Toast.LENGTH_SHORT).show();
			if (curPage > 1) {
				// The parameter shadows the field, so this.curPage is the one lowered: a load-more
				// for page 2 with no network sets it back to 1.
				this.curPage--;
			}
			list.stopLoadMore();
		}
	
	}
	public String getUserid() {
		SharedPreferences read = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return read.getString("userid", "");
	}
	private void setFavoriteRecord(List<RecordListItem> metadatalist) {
		for(int i=0;i<metadatalist.size();i++){
			// Takes each item's flag in order; an empty page adds nothing.
			favoriteRecord.add(metadatalist.get(i).getIsFavorite());
		}
		
	}
	private void setUpdate(int isSucess) {
		// The list row view is looked up by visible offset plus one, the extra one skipping the
		// pull-to-refresh header child, from the scroll state at the answer's time. A row scrolled
		// out of sight has no view; getView shows it from favoriteRecord when it comes back.
		View view = list
				.getChildAt(totalPosition - list.getFirstVisiblePosition() + 1);
		// Example: totalPosition 12 with first visible position 10 gives child 3; a row outside
		// the visible children yields null.
		if (view == null) {
			isFavorite = isSucess == 1;
			// set replaces the flag in place, so the list keeps its size.
			favoriteRecord.set(totalPosition, isFavorite ? "1" : "0");
			return;
		}
		ImageView iv=(ImageView)view.findViewById(R.id.iv_item_gongyu_favorite);
		TextView tv=(TextView)view.findViewById(R.id.tv_item_gongyu_favorite);
		if (isSucess==1) 
		 {
			tv.setText("已收藏");
			iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_shunjian_favourite));
			isFavorite=true;
			// Removing and then adding at the same index swaps the flag without shifting the
			// entries after it.
			favoriteRecord.remove(totalPosition);
			favoriteRecord.add(totalPosition, "1");
		}else
		{
			tv.setText("收藏");
			iv.setImageDrawable(getResources().getDrawable(R.drawable.icon_shunjian_unfavourite));
			isFavorite=false;
			favoriteRecord.remove(totalPosition);
			favoriteRecord.add(totalPosition, "0");
		}
		
	}
	@Override
	public void setListener() {
		metaDataList=new ArrayList<RecordListItem>();
	}
	@Override
	public void fillData() {
		
	}
	@Override
	public void onRefresh() {
		// Items and flags are cleared together so their indexes stay aligned, and the adapter is
		// told at once so it never reads a cleared index.
		metaDataList.clear();// 清空数据
		favoriteRecord.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		// The refresh header closes right after the request starts rather than when the data
		// arrives; the progress dialog covers the wait.
		list.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		// After the last page the number is not raised, and loadData only shows the no-more-data
		// toast.
		if (!noMoreData) {
			curPage++;
		}
		loadData(curPage);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A voice clip still playing stops with the screen.
		if (player != null) {
			player.stop();
		}
	}
	/**
	 * Wraps the activity's metaDataList directly, so rows from appended pages appear after
	 * notifyDataSetChanged.
	 */
	class GYAdapter extends BaseAdapter  {
		private Context context;
		private List<RecordListItem> datas;
		public GYAdapter(Context context, List<RecordListItem> lists) {
			super();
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
			// The row position doubles as the id.
			return position;
		}
		@Override
		public View getView(final  int position, View convertView, ViewGroup parent) {
			// A new holder is filled only when a row is inflated; recycled rows take their holder
			// from the tag below.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gongyu, null);

				holder.tvDay = (TextView) convertView
						.findViewById(R.id.tv_item_gongyu_day);
				holder.tvMonth = (TextView) convertView
						.findViewById(R.id.tv_item_gongyu_month);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_item_gongyu_content);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_gongyu_time);
				holder.tvFavorite = (TextView) convertView
						.findViewById(R.id.tv_item_gongyu_favorite);
				
					holder.ivFavorite = (ImageView) convertView.findViewById(R.id.iv_item_gongyu_favorite);
					holder.ivVoice = (ImageView)convertView.findViewById(R.id.iv_item_gongyu_voice);
					holder.sbProgress = (SeekBar)convertView.findViewById(R.id.sb_item_gongyu);
					// The seek bar only shows playback progress; while disabled it takes no
					// touches.
					holder.sbProgress.setEnabled(false);
					holder.sbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
					holder.sbProgress.setEnabled(false);
				   convertView.setTag(holder);
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			String day = "",month="",time="";
			try {
				// createTime is split at the space into date and time, then the date at dashes
				// into parts 0, 1 and 2; a value missing any part throws, is logged, and leaves
				// the remaining strings empty.
				String[] dateAndTime = datas.get(position).getCreateTime()
						.split(" ");
				time = dateAndTime[1];
				String[] dateParts = dateAndTime[0].split("-");
				 month = dateParts[1];
				 day = dateParts[2];
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty day or month leaves that view's text unchanged, so a recycled row keeps its
			// previous value.
			if (!day.equals("")) 
			{
				viewHolder.tvDay.setText(day + "日");
			}
			if (!month.equals(""))
			{
				viewHolder.tvMonth.setText(month + "月");
				
			}
			viewHolder.tvTime.setText(time);
			viewHolder.tvContent.setText(datas.get(position).getContent());
			// Reads the flag list rather than the item, so a toggle made through setUpdate
			// survives scrolling.
			if (favoriteRecord.get(position).equals("0")) {
				viewHolder.tvFavorite.setText("收藏");
				viewHolder.ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icon_shunjian_unfavourite));
			}else
			{
				viewHolder.tvFavorite.setText("已收藏");
				viewHolder.ivFavorite.setImageDrawable(getResources().getDrawable(R.drawable.icon_shunjian_favourite));
			}
			final ImageView ivPlay=viewHolder.ivVoice;
			final SeekBar skbProgress=viewHolder.sbProgress;
			viewHolder.ivFavorite.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item's position is kept because the favorite result arrives
					// asynchronously through recordHandler and setUpdate needs to know which row
					// to repaint.
					curPosition = position
							- list.getFirstVisiblePosition();
					totalPosition=position;
		// The current flag picks the task's third argument: "1" sends "true", and any other value
		// sends "false".
		if (favoriteRecord.get(position).equals("1")) 
		{
			isFavorite=true;
		}else {
			isFavorite = false;
		}
		if (isFavorite) {

			new GongyuFavoriteTask(GongyuListActivity.this,
					recordHandler).execute(
					getUserid(), datas.get(position)
							.getId(), "true");

		} else {
			
			new GongyuFavoriteTask(GongyuListActivity.this,
					recordHandler).execute(
					getUserid(), datas.get(position)
							.getId(), "false");
		}
					
				}
			});
			// An empty voice URL hides the play icon and the seek bar; otherwise both are shown
			// and the play listener is set.
			if (datas.get(position).getVoice().equals("")) {
				viewHolder.ivVoice.setVisibility(View.GONE);
				viewHolder.sbProgress.setVisibility(View.GONE);
			} else {
				viewHolder.ivVoice.setVisibility(View.VISIBLE);
				viewHolder.sbProgress.setVisibility(View.VISIBLE);
				
				ivPlay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						playingPosition=position+list.getFirstVisiblePosition();
						// To start, a new Player is bound to this row's seek bar and icon, and it
						// plays the URL on a separate thread, off the main thread.
						if (!isPlaying) {
							ivPlay.setImageResource(R.drawable.stop);
							final String url = datas.get(position).getVoice();
							player = new Player(skbProgress, backHandler,ivPlay);
							isPlaying = true;
							new Thread(new Runnable() {

								@Override
								public void run() {
									player.playUrl(url);
									Log.d("GongyuLIstActivity,390", "播放中。。。");
								}
							}).start();
						}else
						{
							// To stop, the player rewinds to the start and then stops, whichever
							// row's icon was pressed.
							ivPlay.setImageResource(R.drawable.start);
							isPlaying = false;
							player.mediaPlayer.seekTo(0);
							player.stop();
						}
					}
				});
			}
			return convertView;
		}	

	}
	/**
	 * Caches one row's views in the row's tag so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView ivVoice;
		SeekBar sbProgress;
		TextView tvDay;
		TextView tvMonth;
		TextView tvContent;
		TextView tvTime;
		TextView tvFavorite;
		ImageView ivFavorite;
	}
	
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {
			// Converts bar progress to a media position: a 60000 ms clip at progress 50 of max 100
			// gives 30000, stored only in this listener's field.
			this.progress = player.mediaPlayer.getDuration()
					* progress
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

}
