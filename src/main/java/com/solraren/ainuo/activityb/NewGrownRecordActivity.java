/*
 * Shows a user's growth-record screen: a header with an auto-scrolling photo pager, a head image
 * and a day count, above a pull-to-refresh list of record entries loaded a page at a time.
 * onCreate builds the views and then starts two async tasks keyed by the user id from shared
 * preferences, and both report back through recordHandler. That handler fills the header on
 * LOAD_PHOTOS and appends a page on LOAD_GROWNRECORDLIST. curPage and noMoreData are shared by
 * loadData, onRefresh, onLoadMore and the handler: load-more raises curPage before asking, and
 * failures step it back. Photo entries show a tappable grid, and voice entries play through one
 * Player at a time, tracked by isPlaying.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadGrownRecordListTask;
import com.solraren.ainuo.asynctask.LoadGrownRecordTopPhotosTask;
import com.solraren.ainuo.bean.GrownRecordItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.Player;
import com.solraren.ainuo.view.CircleImageView;
import com.solraren.ainuo.view.LDGridView;
import com.solraren.ainuo.view.PullPushListView;
import com.solraren.waterflow.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class NewGrownRecordActivity extends BaseActivity implements PullPushListView.PullPushListViewListener {

	private CircleImageView civTopHeadImg;
	private PullPushListView list;
	private TextView tvWithBaby, tvDayCount;
	private View headView;
	private HeadViewHolder headViewHolder;
	/**
	 * Used only to scroll after a later page arrives: for page 3 the list selects row (3 - 1) * 10
	 * = 20, the first row of that page.
	 */
	protected static final int ITEM_COUNT_PERPAGE = 10;
	/**
	 * Set when a page comes back empty and cleared only by onRefresh; while true, loadData sends
	 * no request.
	 */
	private boolean noMoreData = false;
	private AutoScrollViewPager viewPager;
	private List<View> itemViews;
	/**
	 * Pages count from 1; the page is sent to the list task as a decimal string.
	 */
	private int curPage = 1;
    private List<GrownRecordItem> metaDataList;
    
	private ImageDownLoader imageDownLoader;
	private Player player;
	/**
	 * Activity-wide flag, so only one clip plays at a time; row clicks flip it and backHandler
	 * clears it.
	 */
	private boolean isPlaying = false;
	/**
	 * Written on each voice click as the row's offset from the first visible row, e.g. row 7 with
	 * row 5 at the top gives 2.
	 */
	private int playingPosition = 1;
	private ProgressDialog pDialog;
	private List<String> photoList;
	private GRAdapter mAdapter;
	private int screenWidth;
	private ImageFetcher imageFetcher;
	/**
	 * Values of msg.what that recordHandler switches on; both loader tasks are given that handler.
	 */
	public static final int LOAD_PHOTO_ERROR = 99;
	public static final int LOAD_PHOTOS = 100;
	public static final int DATA_ERROR = 101;
	public static final int LOAD_GROWNRECORDLIST = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because the handler's cases use list, headView, metaDataList
		// and the image loaders it creates.
		initView();
		setListener();
		loadPhotos();
		loadData(curPage);
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止并释放正在播放的语音
		if (player != null) {
			player.stop();
		}
		super.onDestroy();
	}

	private void loadPhotos(){
		// The header is built only when a LOAD_PHOTOS message reaches recordHandler.
		new LoadGrownRecordTopPhotosTask(this, recordHandler).execute(getUserid());
	}
	private void loadData(int page){
		// When the last page was empty, no request is sent and only the load-more footer is
		// stopped. With no network, nothing is sent, the footer is stopped and a load-more's page
		// is taken back so the next one asks it again.
		if(noMoreData){
			Toast.makeText(NewGrownRecordActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		}
		else{
			if (NetworkUtils.isNetworkConnected(NewGrownRecordActivity.this)) {
				// Each load opens a new dialog that can be cancelled by back but not by touching
				// outside; recordHandler dismisses it on DATA_ERROR or LOAD_GROWNRECORDLIST.
				pDialog = ProgressDialog.show(NewGrownRecordActivity.this, "请稍候", "数据加载中。。。", true,
						true);
				pDialog.setCanceledOnTouchOutside(false);
				new LoadGrownRecordListTask(NewGrownRecordActivity.this, recordHandler).execute(getUserid(),page+"");
			} else {
				if (curPage > 1) {
					curPage--;
				}
				list.stopLoadMore();
			}
		}
	}

	public String getUserid(){
		// Returns an empty string when no user id has been stored, and that value is still sent to
		// both tasks.
		SharedPreferences mSharedPre = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return mSharedPre.getString("userid", "");
	}
	
	@Override
	public void onRefresh() {
		// Empties the shared list and redraws before asking again, so old rows vanish at once;
		// because curPage is 1, the handler will build a fresh GRAdapter.
		metaDataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		// The refresh header stops as soon as the request is sent, not when data arrives.
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Once no data is left, the page stays put, so loadData only shows the toast and stops the
		// footer.
		if(!noMoreData){
			curPage++;
		}
		loadData(curPage);
	}
	
	@Override
	public void initView() {

		setContentView(R.layout.activity_new_grownrecord);
		setTitleBarTitle("成长档案");
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewGrownRecordActivity.this.finish();
				NewGrownRecordActivity.this.overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
		// imageDownLoader loads the header head image and the pager photos, while imageFetcher
		// loads the grid photos and shows the placeholder until they arrive.
		imageDownLoader = new ImageDownLoader(this, getWindowManager().getDefaultDisplay());
		imageFetcher = new ImageFetcher(this, 240);
		imageFetcher.setLoadingImage(R.drawable.zhanweitu);
		list = (PullPushListView) findViewById(R.id.plv_new_grownrecord_list);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);
		headViewHolder = new HeadViewHolder();
		metaDataList = new ArrayList<GrownRecordItem>();
		itemViews = new ArrayList<View>();
		// Inflated here but added to the list only when the photos arrive in recordHandler.
		headView = getHeadView();
		// Kept for PhotoAdapter, which sizes grid cells as fractions of it.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Looks up the header's views into headViewHolder and starts paging every 4000 ms. It runs on
	 * each LOAD_PHOTOS message, so the holder always points at the current header.
	 */
	private void setHeadViewData(View view, String photoUrl, String txtWithBaby, String txtWithBabyCount){
		headViewHolder.viewPager = (AutoScrollViewPager) view.findViewById(R.id.vp_newgrownrecord); 
		headViewHolder.viewPager.setInterval(4000);
		headViewHolder.viewPager.startAutoScroll();
		headViewHolder.civHeadImg = (CircleImageView) view.findViewById(R.id.civ_newgrownrecord_headimg);
		headViewHolder.civHeadImg.setFrameColor(0xFFFFFFFF);
		headViewHolder.civHeadImg.setFrameWidth(4);
		headViewHolder.tvWithBaby = (TextView) view.findViewById(R.id.tv_newgrownrecord_withbaby);
		headViewHolder.tvWithBabyCount = (TextView) view.findViewById(R.id.tv_newgrownrecord_daycount);
		imageDownLoader.loadImage(headViewHolder.civHeadImg, photoUrl, this);
		headViewHolder.tvWithBaby.setText(txtWithBaby);
		headViewHolder.tvWithBabyCount.setText(txtWithBabyCount);
	}
	
	/**
	 * Turns bar progress into a clip position in ms, e.g. 50 of max 100 on a 200000 ms clip gives
	 * 100000. It reads player.mediaPlayer, so it relies on a player having been created; bars
	 * start disabled.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {

	}

	Handler recordHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PHOTO_ERROR:
				Toast.makeText(NewGrownRecordActivity.this, "获取图片数据出错", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_PHOTOS:
				// The photo list comes out of the message bundle under "photolist", with the day
				// count and head image URL as strings beside it.
				photoList = (List<String>) msg.getData().get("photolist");
				String dayCount = msg.getData().getString("dayCount");
				String babyHeadImg = msg.getData().getString("babyHeadImg");
				// fall back to a default picture when there are no photos
				if(photoList.size()<1){
					photoList.add("http://cloud.example/@userFiles/images/110.jpg");
				}
				// One page view is inflated per URL and appended, so pager position i maps to
				// itemViews entry i.
				for(int i=0;i<photoList.size();i++){
					View view = getLayoutInflater().inflate(R.layout.item_grownrecord_topphoto, null);
					itemViews.add(view);
				}
				TopPhotoAdapter adapter = new TopPhotoAdapter(NewGrownRecordActivity.this,photoList,itemViews);
				setHeadViewData(headView, babyHeadImg, "已陪伴宝宝", dayCount);
				headViewHolder.viewPager.setAdapter(adapter);
				// The header joins the list only after its views and pager adapter are set.
				list.addHeaderView(headView);
				break;
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				// A failed further page is asked again by the next load-more.
				if (curPage > 1) {
					curPage--;
				}
				list.stopLoadMore();
				Toast.makeText(NewGrownRecordActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			case LOAD_GROWNRECORDLIST:
				List<GrownRecordItem> metadatalist = (List<GrownRecordItem>) msg.getData().get("grownrecordList");
				// Rows are appended before the size check, so an empty page adds nothing but marks
				// the end.
				metaDataList.addAll(metadatalist);
				if (metadatalist.size() == 0) {
					Toast.makeText(NewGrownRecordActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
					noMoreData = true;
					list.stopLoadMore();
					
				} else{
					// The first page creates the adapter over the shared metaDataList, so later
					// addAll calls show through notifyDataSetChanged. If the first page is empty,
					// no adapter is set.
					if (curPage == 1) {
						mAdapter = new GRAdapter(NewGrownRecordActivity.this, metaDataList);
						list.setAdapter(mAdapter);
					}
					else {
						mAdapter.notifyDataSetChanged();
						list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					}
				} 
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			}
		};
	};

	/**
	 * Pages the header photos over pre-inflated views: destroyItem detaches a view and
	 * instantiateItem attaches the same one again, so each page keeps its view.
	 */
	class TopPhotoAdapter extends PagerAdapter {

		private Context context;
		private List<String> lists;
		private List<View> views;

		public TopPhotoAdapter(Context context, List<String> datas,
				List<View> views) {
			this.context = context;
			this.lists = datas;
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView;
			if(lists.size()>0){
				Log.d("DiscoveryFragment", "执行了size大于0");
				itemView = views.get(position);
				String url = lists.get(position);
				ImageView iv = (ImageView) itemView.findViewById(R.id.iv_item_grownrecord_topphoto);
				imageDownLoader.loadImage(iv, url, context);
				container.addView(itemView);
			}else{
				Log.d("DiscoveryFragment", "执行了size不大于0");
				itemView = getLayoutInflater().inflate(R.layout.item_grownrecord_topphoto, null);
				((ImageView)(itemView.findViewById(R.id.iv_item_grownrecord_topphoto))).setImageResource(R.drawable.hlder_bg_discovery);
				container.addView(itemView);
			}
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the page view itself as its key.
			return view == object;
		}

	}


	class HeadViewHolder {
		public CircleImageView civHeadImg;
		public AutoScrollViewPager viewPager;
		public TextView tvWithBaby;
		public TextView tvWithBabyCount;

	}

	private View getHeadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_newgrownrecord_top, null);
		return view;
	}

	/**
	 * One row per record, holding the activity's metaDataList itself, so clears and appends there
	 * appear after a notify. Its mAdapter field is replaced on every photo row bound.
	 */
	class GRAdapter extends BaseAdapter {

		PhotoAdapter mAdapter;

		private Context context;
		private List<GrownRecordItem> datas;

		public GRAdapter(Context context, List<GrownRecordItem> lists) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The holder is built once per recycled view, and the seek bar gets its listener and
			// is disabled only then.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_newgrownrecordlist, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tvDay = (TextView) convertView
						.findViewById(R.id.tv_item_newgrownrecord_day);
				viewHolder.tvMonth = (TextView) convertView
						.findViewById(R.id.tv_item_newgrownrecord_month);
				viewHolder.ivVoice = (ImageView) convertView
						.findViewById(R.id.iv_item_newgrownrecord_voice);
				viewHolder.skProgress = (SeekBar) convertView
						.findViewById(R.id.sb_item_newgrownrecord_seek);
				viewHolder.tvVoiceText = (TextView) convertView
						.findViewById(R.id.tv_item_newgrownrecord_voicetext);
				viewHolder.gridView = (LDGridView) convertView
						.findViewById(R.id.gv_item_newgrownrecord);
				viewHolder.tvPicText = (TextView) convertView
						.findViewById(R.id.tv_item_newgrownrecord_pictext);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_newgrownrecord_time);
				viewHolder.ivFavorite = (ImageView) convertView
						.findViewById(R.id.iv_item_newgrownrecord_favorite);
				viewHolder.tvFrom = (TextView) convertView
						.findViewById(R.id.tv_item_newgrownrecord_from);
				viewHolder.skProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				viewHolder.skProgress.setEnabled(false);
				
				convertView.setTag(viewHolder);

			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			try {
				// Time is split as month-day and detail time as hour-minute, so "09-05" is shown
				// as "09:05". A missing or malformed value is caught, and the labels keep whatever
				// the recycled row last showed.
				String[] dates = datas.get(position).getTime().split("-");
				viewHolder.tvMonth.setText(dates[0] + "月");
				viewHolder.tvDay.setText(dates[1] + "日");
				String[] times = datas.get(position).getDetailTime().split("-");
				viewHolder.tvTime.setText(times[0]+":"+times[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A non-empty photo field means a picture entry. It hides the voice views, and its
			// comma-separated URLs fill the grid, with one column for a single photo and two for
			// more.
			if (!datas.get(position).getPhoto().equals("")) {
				
				viewHolder.tvVoiceText.setVisibility(View.GONE);
				viewHolder.ivVoice.setVisibility(View.GONE);
				if(!datas.get(position).getTextword().equals("")){
					viewHolder.tvPicText.setVisibility(View.VISIBLE);
					viewHolder.tvPicText.setText(datas.get(position).getTextword());
				}
				else{
					viewHolder.tvPicText.setVisibility(View.GONE);
				}
				viewHolder.gridView.setVisibility(View.VISIBLE);
				String[] photos = datas.get(position).getPhoto().split(",");
				Log.d("NewRecordActivity 386", "图片个数是:" + photos.length);
				if (photos.length == 1) {
					viewHolder.gridView.setNumColumns(1);
				} else if (photos.length >= 2) {
					viewHolder.gridView.setNumColumns(2);
				}
				// A new PhotoAdapter is made on each bind, so a recycled row never shows an
				// earlier row's photos.
				mAdapter = new PhotoAdapter(context, photos);
				viewHolder.gridView.setAdapter(mAdapter);
			}else{
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.tvPicText.setVisibility(View.GONE);
				
				
				if(!datas.get(position).getVoice().equals("")){
					viewHolder.ivVoice.setVisibility(View.VISIBLE);
					ImageView ivPlay = viewHolder.ivVoice;
					SeekBar skbProgress = viewHolder.skProgress;
					// The first click swaps the icon, builds a Player bound to this row's bar,
					// backHandler and icon, and plays the URL off the main thread. The next click
					// rewinds and stops. Because isPlaying is shared, clicking another row while
					// one plays stops the current clip instead of starting.
					ivPlay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playingPosition = position-list.getFirstVisiblePosition();
							if(!isPlaying){
								ivPlay.setImageResource(R.drawable.stop);
								final String url = datas.get(position).getVoice();
								player = new Player(skbProgress,backHandler,ivPlay);
								isPlaying = true;
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										player.playUrl(url);
										Log.d("NewGrownRecordActivity","播放中");
									}
								}).start();					
							}else{
								ivPlay.setImageResource(R.drawable.start);
								isPlaying = false;
								player.mediaPlayer.seekTo(0);
								player.stop();
							}
						}
					});
				}
				else{
					viewHolder.ivVoice.setVisibility(View.GONE);
				}
				if(!datas.get(position).getTextword().equals("")){
					viewHolder.tvVoiceText.setVisibility(View.VISIBLE);
					viewHolder.tvVoiceText.setText(datas.get(position).getTextword());
				}else{
					viewHolder.tvVoiceText.setVisibility(View.GONE);
				}
				
			}

			
			// Type "3" hides the favourite icon and leaves the source text as it was; type "1" and
			// every other type get different source labels.
			if(datas.get(position).getType().equals("3")){
				viewHolder.ivFavorite.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.ivFavorite.setVisibility(View.VISIBLE);
				if(datas.get(position).getType().equals("1")){
					viewHolder.tvFrom.setText("来自收藏  精彩瞬间");
				}else{
					viewHolder.tvFrom.setText("来自收藏  家园共育");
				}
			}
			return convertView;
		}
	}

	/**
	 * A message with what 1 clears isPlaying so the next click starts a new Player; the icon is
	 * not reset here.
	 */
	Handler backHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				isPlaying = false;
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Caches the views of one list row so getView does not search for them on every bind.
	 */
	class ViewHolder {
		public TextView tvDay;
		public TextView tvMonth;
		public ImageView ivVoice;
		public SeekBar skProgress;
		public TextView tvVoiceText;
		public LDGridView gridView;
		public TextView tvPicText;
		public TextView tvTime;
		public ImageView ivFavorite;
		public TextView tvFrom;
	}
	class PhotoAdapter extends BaseAdapter{

		private Context context;
		private String[] photos;
		
		public PhotoAdapter(Context context, String[] datas){
			this.context = context;
			this.photos = datas;
		}
		@Override
		public int getCount() {
			return photos.length;
		}

		@Override
		public Object getItem(int position) {
			return photos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new cell on every call. A lone photo gets a square half the screen wide and
		 * several get a third, e.g. on 1080 px that is 540 or 360.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhotoHolder holder = new PhotoHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv_grownrecord, null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_item_gv_grownrecord);
			if(photos.length == 1){
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(screenWidth/2, screenWidth/2);
				holder.ivPhoto.setLayoutParams(mParams);
			}
			else if(photos.length>1){
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(screenWidth/3, screenWidth/3);
				holder.ivPhoto.setLayoutParams(mParams);
			}
			imageFetcher.loadImage(photos[position], holder.ivPhoto);
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail screen with all of this entry's URLs under "photos" and the
					// tapped index under "position".
					Intent intent = new Intent();
					intent.setClass(NewGrownRecordActivity.this, GrownRecordDetailPhotosActivity.class);
					ArrayList<String> photoList = new ArrayList<String>();
					for(int i=0;i<photos.length;i++){
						photoList.add(photos[i]);
					}
					intent.putStringArrayListExtra("photos", photoList);
					intent.putExtra("position", position);
					NewGrownRecordActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	class PhotoHolder {
		public ImageView ivPhoto;
	}
}
