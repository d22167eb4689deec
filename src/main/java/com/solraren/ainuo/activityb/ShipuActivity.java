package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadCookBookTask;
import com.solraren.ainuo.bean.FoodListItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows today's cookbook: a Gallery of dishes plus a large image of the chosen one.
 */
public class ShipuActivity extends BaseActivity{
	private Gallery gallery;
	private SPAdapter mAdapter;
	private Display display;
	private ImageDownLoader imageDownLoader;
	private ImageView imageBig;
	private int ScreenWidth;
	private TextView tvDetails;
	private int Selected = 0;
	/**
	 * The msg.what values that recordHandler handles; other codes are ignored.
	 */
	public final static int DATA_ERROR     = 290;
	public final static int LOAD_COOKBOOK  = 291;
	
	private List<FoodListItem> metaDataList;
	private List<SPItem> dataList;
	private ProgressDialog pDialog;
	private String titleString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shipu);
		initView();
		setListener();
		fillData();
		// Assigned after fillData() starts the load. The handler runs on this thread, so it sees
		// gallery only after onCreate returns.
		gallery = (Gallery) findViewById(R.id.gl_shipu); 
	}

	@Override
	public void initView() {
		this.setTitleBarTitle("每日食谱");
		display = getWindowManager().getDefaultDisplay();
		metaDataList = new ArrayList<FoodListItem>();
		dataList = new ArrayList<SPItem>();
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		
		// Needs setContentView() to have run first. The large image is 85% as tall as the screen
		// is wide, e.g. 1080 wide gives 918 high.
		imageBig = (ImageView) findViewById(R.id.iv_shipu_mainpic);
		int width = display.getWidth();
		int height = (int) (display.getWidth() * 0.85);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		imageBig.setLayoutParams(layoutParams);
		
		tvDetails = (TextView) findViewById(R.id.tv_shipu_detail);
		
	}

	@Override
	public void fillData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			pDialog = ProgressDialog.show(ShipuActivity.this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			// DAY_OF_WEEK runs Sunday=1 to Saturday=7. This maps it to Monday=1 to Sunday=7, e.g.
			// Monday (2) becomes 1 and Sunday (1) becomes 7.
			int intday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			int day = intday == Calendar.SUNDAY ? 7 : intday -1;
			new LoadCookBookTask(this, recordHandler)
			.execute(getUserid(),day+"");

		}else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	}
		
	public String getUserid() {
		SharedPreferences sp = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sp.getString("userid", "");
	}
	
	Handler  recordHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(ShipuActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_COOKBOOK:
				titleString=(String) msg.getData().get("TitleString");
				List<FoodListItem> metadatalist = (List<FoodListItem>) msg.getData().get("foodList");
				// Both lists are only appended to and never cleared, so each load adds to what is
				// already there.
				metaDataList.addAll(metadatalist);
				if (metaDataList.size() < 1) {
					if (pDialog != null) {
						pDialog.dismiss();
					}
					Toast.makeText(ShipuActivity.this, "没有数据。。。", Toast.LENGTH_SHORT).show();
				}else {
					for (int i = 0; i < metaDataList.size(); i++) {
						SPItem spItem = new SPItem();
						spItem.setPhotoUrl(metaDataList.get(i).getPhoto());
						spItem.setTitle(metaDataList.get(i).getName());
						dataList.add(spItem);
					}
					//填充详细数据
					tvDetails.setText("今日食谱:" + titleString);
					// Building the adapter also creates imageDownLoader, which the loadImage call
					// below needs.
					mAdapter = new SPAdapter(ShipuActivity.this, dataList,
							display);
					gallery.setAdapter(mAdapter);
					imageDownLoader.loadImage(imageBig, dataList.get(0).photoUrl,ShipuActivity.this);
					//取消对话框
					if (pDialog !=null) {
						pDialog.dismiss();
					}
					
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							imageDownLoader.loadImage(imageBig,
									dataList.get(position).photoUrl,ShipuActivity.this);
							Selected = position;
							// Setting the adapter again redraws every item, so the frame highlight
							// follows the new Selected.
							gallery.setAdapter(mAdapter);
							// Tapping the first item centres the second one when there are at
							// least two; otherwise the tapped item is centred.
							if (position == 0) {
								if (dataList.size() >= 2) {
									gallery.setSelection(1);
								}
								
							}else {
								gallery.setSelection(position);
							}

						
							
						}
					});
					// Centres the second item at first, while Selected stays 0, so the first item
					// keeps the highlight and the large image.
					if (dataList.size() >= 2) {
						gallery.setSelection(1);
					}
				
				}
				break;
			}
		
		}
		
		
	};

	class SPAdapter extends BaseAdapter {

		private Context context;
		private List<SPItem> datas;
		private Display display;

		public SPAdapter(Context ctx, List<SPItem> lists, Display display) {
			this.context = ctx;
			this.datas = lists;
			this.display = display;
			// Replaces the activity's shared imageDownLoader each time an adapter is built.
			imageDownLoader = new ImageDownLoader(ctx, display);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_shipu, null);
				viewHolder = new ViewHolder();
				viewHolder.cimageView = (CircleImageView) convertView
						.findViewById(R.id.iv_sp_photo);
				viewHolder.cimageView
						.setFrameColor(Color
								.parseColor("#afd579"));
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_sp_title);
				

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so the frame colour is set on every call; otherwise an old
			// highlight would stay.
			if (position == Selected) {
				viewHolder.cimageView
						.setFrameColor(Color
								.parseColor("#68af04"));	
			} else {
				viewHolder.cimageView
						.setFrameColor(Color
								.parseColor("#afd579"));
			}

			imageDownLoader.loadImage(viewHolder.cimageView, datas.get(position).photoUrl,context);
			viewHolder.textView.setText(datas.get(position).title);		

			return convertView;
		}

	}

	class ViewHolder {

		CircleImageView cimageView;// 圆形头像
		TextView textView;// 标题

	}

	/**
	 * Holds only the photo URL and name taken from each FoodListItem.
	 */
	class SPItem {

		String photoUrl;
		String title;

		public SPItem() {
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

}
