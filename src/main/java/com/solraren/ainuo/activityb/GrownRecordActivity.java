/*
 * Shows a paged list of growth records under an auto-scrolling strip of top photos, with a day
 * count and a round head image. onCreate builds the views and then starts two background tasks,
 * one for the photos and one for the first list page; both report back to recordHandler through
 * the message codes below. Each list page is appended to metaDataList, and GRAdapter reads that
 * same list directly. Pull-to-refresh clears the list and starts again at page 1. Load-more moves
 * curPage forward, and a failed page moves it back so it is asked for again. A row with a voice
 * clip starts a Player on a new thread; the isPlaying flag and the player field are shared by all
 * rows.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadGrownRecordListTask;
import com.solraren.ainuo.asynctask.LoadGrownRecordTopPhotosTask;
import com.solraren.ainuo.bean.GrownRecordItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.Player;
import com.solraren.ainuo.view.CircleImageView;
import com.solraren.ainuo.view.PullPushListView;
import com.solraren.waterflow.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class GrownRecordActivity extends BaseActivity implements PullPushListView.PullPushListViewListener {

	/**
	 * noMoreData is set when a page comes back empty. While it is set, loadData shows a toast
	 * instead of sending a request. onRefresh clears it.
	 */
	private boolean havaData=false, noMoreData=false;
	/**
	 * The same list object is handed to GRAdapter, so rows appended here appear after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private List<GrownRecordItem> metaDataList;
	private PullPushListView list;
	private GRAdapter mAdapter;
	/**
	 * Values of msg.what that recordHandler switches on.
	 */
	public static final int LOAD_GROWNRECORDLIST=102,LOAD_PHOTOS=100, DATA_ERROR=101,LOAD_PHOTO_ERROR=99;
	/**
	 * Page size used to scroll to the first row of a newly loaded page; for example, page 3 gives
	 * selection (3-1)*10 = 20.
	 */
	protected static final int ITEM_COUNT_PERPAGE = 10;
	private ProgressDialog pDialog;
	/**
	 * Page number requested next; it starts at 1, onRefresh resets it to 1 and a failed
	 * load-more takes it back.
	 */
	private int curPage=1;
	private AutoScrollViewPager viewPager;
	private List<View> itemViews;
	private List<String> photoList;
	private ImageDownLoader imageDownLoader;
	private TextView tvDayCount,tvWithBaby;
	private CircleImageView ivTopHeadImg;
	/**
	 * Shared by every row. A tap on any voice icon while this is true stops the current player,
	 * whichever row started it.
	 */
	private boolean isPlaying=false;
	private Player player;
	private int playingPosition=1;
	private ImageFetcher imageFetcher;
	/**
	 * Replaced each time a row with photos is bound; it holds only the last row's adapter.
	 */
	private GDAdapter gridViewAdapter;
	private View displayView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		loadPhotos();
		// The photo request and the list request run concurrently, so their replies can arrive in
		// either order.
		loadData(curPage);
	}
	@Override
	protected void onDestroy() {
		// 离开页面时停止并释放正在播放的语音
		if(player!=null)
			player.stop();
		super.onDestroy();
	}
	private void loadPhotos() {
		new LoadGrownRecordTopPhotosTask(this, recordHandler).execute(getUserid());
	}
	/**
	 * Created with the no-argument Handler while the activity is constructed on the main thread,
	 * so every case below runs on the UI thread and may touch views.
	 */
	Handler recordHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_PHOTOS:
				photoList = (List<String>)msg.getData().get("photolist");
				String dayCount=msg.getData().getString("dayCount");
				String babyHeadImg=msg.getData().getString("babyHeadImg");
				// An empty reply gets one placeholder URL, so the pager still has a page to show.
				if(photoList.size()<1){//若返回空数据则显示默认背景图片 	
					photoList.add("http://cloud.example/@userFiles/images/110.jpg");
				}
				// One page view is inflated per photo; itemViews and photoList line up by index,
				// and TopPhotoAdapter relies on this.
				for(int i=0; i<photoList.size(); i++){//动态生成item视图
					View view=getLayoutInflater().inflate(R.layout.item_grownrecord_topphoto, null);
					itemViews.add(view);
				}
				TopPhotoAdapter adapter=new TopPhotoAdapter(GrownRecordActivity.this, photoList, itemViews);
				viewPager.setAdapter(adapter);
				Log.d("GrownRecordActivity", "已陪伴宝宝："+dayCount+"天");
				Log.d("GrownRecordActivity", "babyHeadImg"+babyHeadImg);
				// If a value is missing, for example dayCount is null, the exception is caught
				// here. In that case the day-count labels keep their layout text.
				try {
					imageDownLoader.loadImage(ivTopHeadImg, babyHeadImg, GrownRecordActivity.this);
					if(!dayCount.equals("")){
						tvDayCount.setText(dayCount+"天");
						tvWithBaby.setText("已陪伴宝宝");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DATA_ERROR:
				// If the request failed on page 2 or later, curPage goes back by one, so the next
				// load-more asks for the same page. Page 1 stays at 1.
				if(pDialog!=null)
					pDialog.dismiss();
				// A failed further page is asked again by the next load-more.
				if(curPage>1)
					curPage--;
				list.stopLoadMore();
				Toast.makeText(GrownRecordActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();	
				break;
			case LOAD_GROWNRECORDLIST:
				// Each page is appended, never replaced; only onRefresh clears the list.
				List<GrownRecordItem> metadatalist = (List<GrownRecordItem>) msg.getData().get("grownrecordList");	
				metaDataList.addAll(metadatalist);	
				// An empty page marks the end of the data. curPage keeps its value, and onLoadMore
				// stops advancing it.
				if(metadatalist.size()==0){
					Toast.makeText(GrownRecordActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();	
					noMoreData = true; 
					list.stopLoadMore();	
				}else{
					// The first page creates the adapter. A later page only refreshes it and jumps
					// to the first new row; for example, page 2 selects row 10.
					if(curPage==1){
						mAdapter=new GRAdapter(GrownRecordActivity.this, metaDataList);
						list.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();	
						list.setSelection((curPage-1)*ITEM_COUNT_PERPAGE); 
						list.stopLoadMore();	
					}		
				}	
				// The dialog opened by loadData is dismissed on both the empty and the non-empty
				// path.
				if(pDialog!=null)
					pDialog.dismiss();		
				break;
			case LOAD_PHOTO_ERROR:
				Toast.makeText(GrownRecordActivity.this, "获取数据出错", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void initView() {
		setContentView(R.layout.activity_grownrecord);
		// 设置标题
		setTitleBarTitle("成长档案");
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
		imageDownLoader = new ImageDownLoader(this, getWindowManager().getDefaultDisplay());
		// imageFetcher serves the photo grids inside rows, while imageDownLoader serves the pager
		// pages and the head image.
		imageFetcher = new ImageFetcher(this, 240);//设置图片大小，用于网格布局
		list=(PullPushListView)findViewById(R.id.plv_grownrecord_list);
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);// 更改滑动碎片时的背景色
		metaDataList=new ArrayList<GrownRecordItem>();
		viewPager=(AutoScrollViewPager) findViewById(R.id.vp_grownrecord);
		itemViews=new ArrayList<View>();
		//设置切换时间
		viewPager.setInterval(4000);
		viewPager.startAutoScroll();
		tvDayCount=(TextView) findViewById(R.id.tv_grownrecord_daycount);
		tvWithBaby=(TextView) findViewById(R.id.tv_grownrecord_withbaby);
		ivTopHeadImg=(CircleImageView)findViewById(R.id.civ_grownrecord_headimg);
		ivTopHeadImg.setFrameColor(Color.WHITE);
		ivTopHeadImg.setFrameWidth(4);
	}
	@Override
	public void setListener() {
		
	}
	@Override
	public void fillData() {
		
	}
	/**
	 * The parameter shadows the field; the retry step below deliberately changes the field through
	 * this.curPage.
	 */
	private void loadData(int curPage){
		if(noMoreData){
			Toast.makeText(GrownRecordActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		}else{
			if(NetworkUtils.isNetworkConnected(this)){
				// With cancelable set to true, the back key can dismiss the dialog, but the next
				// line stops taps outside it from doing so.
				pDialog=ProgressDialog.show(GrownRecordActivity.this, "请稍候",
						"数据加载中。。。", true, true);// 设置外部不可点击
				pDialog.setCanceledOnTouchOutside(false);
				new LoadGrownRecordListTask(this, recordHandler).execute(getUserid(), curPage+"");
			}else{
				// With no network, nothing is requested. A load-more page number is taken back so
				// the same page is asked for next time.
				Toast.makeText(GrownRecordActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				// The page not loaded is asked again by the next load-more.
				if(this.curPage>1)
					this.curPage--;
				list.stopLoadMore();
			}
		}
	}
	//获取当前登录的用户id
	public  String getUserid(){
		SharedPreferences sp=getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return sp.getString("userid", "");
	} 
	@Override
	public void onRefresh() {
		metaDataList.clear();
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
		curPage=1;	
		noMoreData=false;
		loadData(curPage);
		list.stopRefresh();	
	}
	@Override
	public void onLoadMore() {
		if (!noMoreData) {
			curPage++;
		}
		loadData(curPage);	
	}
	/**
	 * Pages are the views inflated in recordHandler, not new inflations. instantiateItem adds the
	 * view at a position, destroyItem removes the same view, and because the view itself is the
	 * key, isViewFromObject compares by identity.
	 */
	class TopPhotoAdapter extends PagerAdapter{
		private Context context;
		private List<String> lists;
		private List<View> views;
		public TopPhotoAdapter(Context context , List<String> datas,  List<View> views){
			this.context=context;
			this.lists=datas;
			this.views=views;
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
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = null;
			// With an empty list, a freshly inflated page shows a local drawable instead of a
			// downloaded image.
			if(lists.size()>0){
				Log.d("DiscoveryFragment", "执行了size大于0");
				itemView=views.get(position);
				String url=lists.get(position);
				ImageView iv=(ImageView)itemView.findViewById(R.id.iv_item_grownrecord_topphoto);
				imageDownLoader.loadImage(iv, url,context );
				container.addView(itemView);
			}else{
				Log.d("DiscoveryFragment", "执行了size不大于0");
				itemView=getLayoutInflater().inflate(R.layout.item_grownrecord_topphoto, null);
				ImageView iv=(ImageView)itemView.findViewById(R.id.iv_item_grownrecord_topphoto);
				iv.setImageResource(R.drawable.hlder_bg_discovery);
				container.addView(itemView);
			}
			return itemView;
		}
	}
	/**
	 * Reads metaDataList live, so its row count always matches what recordHandler has appended so
	 * far.
	 */
	class GRAdapter extends BaseAdapter{

		private Context context;
		private List<GrownRecordItem> datas;
		public GRAdapter(Context context, List<GrownRecordItem> lists){
			this.context=context;
			datas=lists;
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
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById. The seek bar is disabled, which means it only shows progress
			// and cannot be dragged.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_grownrecord, null);
				final ViewHolder viewHolder=new ViewHolder();
				viewHolder.tvDay=(TextView)convertView.findViewById(R.id.tv_item_grownrecord_day);
				viewHolder.tvMonth=(TextView)convertView.findViewById(R.id.tv_item_grownrecord_month);
				viewHolder.tvContent=(TextView)convertView.findViewById(R.id.tv_item_grownrecord_content);
				viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_item_grownrecord_time);
				viewHolder.tvFavorite=(TextView)convertView.findViewById(R.id.tv_item_grownrecord_favorite);
				viewHolder.rlRight=(RelativeLayout)convertView.findViewById(R.id.rl_item_grownrecord_right);
				viewHolder.ivPlay=(ImageView)convertView.findViewById(R.id.iv_item_grownrecord_voice);
				viewHolder.ivFavorite=(ImageView)convertView.findViewById(R.id.iv_item_grownrecord_favorite);
				viewHolder.gvPhotos=(GridView)convertView.findViewById(R.id.gv_item_grownrecord);
				viewHolder.skProgress=(SeekBar)convertView.findViewById(R.id.sb_item_grownrecord_seek);
				viewHolder.skProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				viewHolder.skProgress.setEnabled(false);
				convertView.setTag(viewHolder);
			}
			holder=(ViewHolder) convertView.getTag();
			// Type "3" gets the red background with no favorite label. Type "1" and every other
			// type get the blue background, with one label text for "1" and another for all the
			// rest.
			if(datas.get(position).getType().equals("3")){
				holder.rlRight.setBackground(getResources().getDrawable(R.drawable.bg_item_grownrecord_red));
				holder.ivFavorite.setVisibility(View.GONE);
				holder.tvFavorite.setVisibility(View.GONE);
			}else{
				holder.rlRight.setBackground(getResources().getDrawable(R.drawable.bg_item_grownrecord_blue));
				holder.tvFavorite.setVisibility(View.VISIBLE);
				holder.ivFavorite.setVisibility(View.VISIBLE);
				if(datas.get(position).getType().equals("1")){
					holder.tvFavorite.setText("来自收藏  精彩瞬间");
				}else{
					holder.tvFavorite.setText("来自收藏  家园共育");
				}
			}
			// With no voice URL, the controls are only hidden. A recycled row may still carry an
			// older click listener, but its icon is gone.
			if(datas.get(position).getVoice().equals("")){
				holder.ivPlay.setVisibility(View.GONE);
				holder.skProgress.setVisibility(View.GONE);
			}else{
				holder.ivPlay.setVisibility(View.VISIBLE);
				holder.skProgress.setVisibility(View.VISIBLE);
				final SeekBar skbProgress= holder.skProgress;
				final ImageView ivPlay=holder.ivPlay; 
				 holder.ivPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The captured position is fixed when the row is bound. When nothing is
						// playing, a new Player is bound to this row's seek bar and icon, and
						// playUrl runs on a separate thread, off the UI thread.
						playingPosition=position-list.getFirstVisiblePosition();
						if(!isPlaying){
							ivPlay.setImageResource(R.drawable.stop);
							final String url = datas.get(position).getVoice();
							player = new Player(skbProgress, backHandler, ivPlay);
							isPlaying=true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									player.playUrl(url);
									Log.d("GrownRecordActivity,288", "播放中。。。");
								}
							}).start();
						}else{
							// Stops the current player even if another row started it. Only this
							// row's icon is switched back.
							ivPlay.setImageResource(R.drawable.start);
							isPlaying=false;
							player.mediaPlayer.seekTo(0);
							player.stop();
						}
					}
				});
			}
			if(datas.get(position).getTextword().equals("")){
				holder.tvContent.setVisibility(View.GONE);
			}else{
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.tvContent.setText(datas.get(position).getTextword());
			}
			// The time fields are split on "-". For example, time "05-12" shows "05月" and "12日",
			// and detailTime "08-30" shows "08:30". A value with too few parts throws and is
			// caught, which leaves the recycled row's old text.
			try {
				String[] dates=datas.get(position).getTime().split("-");
				holder.tvMonth.setText(dates[0]+"月");
				holder.tvDay.setText(dates[1]+"日");
				String[] times=datas.get(position).getDetailTime().split("-");
				holder.tvTime.setText(times[0]+":"+times[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new grid adapter is built on every bind from the row's comma-separated photo
			// string.
			if(!datas.get(position).getPhoto().equals("")){
				holder.gvPhotos.setVisibility(View.VISIBLE);
				gridViewAdapter=new GDAdapter(GrownRecordActivity.this, datas.get(position).getPhoto());
				holder.gvPhotos.setAdapter(gridViewAdapter);
			}else{
				holder.gvPhotos.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}	
	//自定义ListView Item视图容器
		class ViewHolder{
			TextView tvDay;
			TextView tvMonth;
			TextView tvTime;
			TextView tvContent;
			TextView tvFavorite;//收藏来自
			RelativeLayout rlRight;
			ImageView ivPlay;
			SeekBar skProgress;
			ImageView ivFavorite;
			GridView gvPhotos;
			Gallery glPhotos;
		}
		//声音进度条
		class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		     int progress;
		     @Override
		     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		             this.progress = player.mediaPlayer.getDuration() * progress / seekBar.getMax();
		     }
		     @Override
		     public void onStartTrackingTouch(SeekBar seekBar) {
		     }
		     @Override
		     public void onStopTrackingTouch(SeekBar seekBar) {
		    	 
		     }
		}
		
		/**
		 * Each Player is given this handler. Message 1 clears isPlaying, so the next tap starts a
		 * new player rather than stopping one; the icon is not changed here.
		 */
		Handler backHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					isPlaying=false;
					break;
				default:
					break;
				}
			}
		};
		/**
		 * Splits the photo string on commas. For example, "a.jpg,b.jpg" gives two cells, and a
		 * string with no comma gives one.
		 */
		class GDAdapter extends BaseAdapter{
			private Context context;
			private List<String> photoList;
			private String photos;
			public GDAdapter(Context context, String photos){
				this.context=context;
				this.photos=photos;
				photoList=new ArrayList<String>();
				try {
					String[] aphoto=photos.split(",");
					for(int i=0; i<aphoto.length; i++){
						String url=aphoto[i];
						photoList.add(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public int getCount() {
				return photoList.size();
			}
			@Override
			public Object getItem(int position) {
				return photoList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				GDViewHolder holder;
				if(convertView==null){
					convertView=LayoutInflater.from(context).inflate(R.layout.item_gv_grownrecord, null);
					GDViewHolder viewHolder=new GDViewHolder();
					viewHolder.image=(ImageView) convertView.findViewById(R.id.iv_item_gv_grownrecord);
					//设置图片的宽高
					int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
					int imageWidth=screenWidth/3-20;
					 Log.d("GrownRecordActivity 593", "图片的宽度->"+imageWidth);
					viewHolder.image.getLayoutParams().width=imageWidth;
					viewHolder.image.getLayoutParams().height=imageWidth;
					convertView.setTag(viewHolder);
				}
				holder=(GDViewHolder) convertView.getTag();
				imageFetcher.loadImage(photoList.get(position), holder.image);
				return convertView;
			}
			
		}
		class GDViewHolder{
			ImageView image;
		}
}
