/*
 * Shows one photo full screen and lets the user add it to or remove it from favourites. The item's
 * URL, flag, id and position come from the launching intent, and the "0"/"1" flag sets the initial
 * icon and label. Clicking the icon runs ShunjianFavariteTask with the user id, item id and "true"
 * (remove) or "false" (add). Its replies reach recordHandler as DEL_TOFAVORITE or ADD_TOFAVORITE
 * messages, which update the UI and state flags. Leaving by the title-bar back or the back key
 * returns result 1 if the favourite state differs from the state on entry, else 0.
 */
package com.solraren.ainuo.activityb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.ShunjianFavariteTask;
import com.solraren.ainuo.cache.ImageDownLoader;

/**
 * 精彩瞬间详情
 * 
 */
public class ShunjianDetailActivity extends BaseActivity {

	private PhotoView image;
	private ImageView ivFavorite;
	private TextView tvFavorite;
	private String photoUrl = "";
	private String isHot = "";
	private String itemid = "";
	private int position = -1;
	private ImageDownLoader imageDownLoader;
	/**
	 * Chooses whether a click sends a remove or an add request.
	 */
	private boolean isFavorited; // 用于标记当前的收藏状态
	/**
	 * Fixed at the state on entry, for comparison on exit.
	 */
	private boolean origenFavorited;// 原始数据
	/**
	 * Last state the server confirmed; only a successful handler reply changes it.
	 */
	private boolean submitFavorited; // 操作后的数据
	public static final int DEL_TOFAVORITE = 265; // 取消收藏结果标识
	public static final int ADD_TOFAVORITE = 272;
	public static final int DATA_ERROR = 273;

	public static final int LOAD_SHUNJIANDETAIL = 274; // 载入详情

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shunjian_detail);
		setTitleBarTitle("精彩瞬间");
		// Must run before findViewByIds, which reads isHot. setData comes last because it needs
		// photoUrl and imageDownLoader.
		getItemId();
		findViewByIds();
		setData();
	}

	private void setData() {
		imageDownLoader.loadImage(image, photoUrl,this);
	}

	/**
	 * 获取Item Id
	 * 
	 * @return
	 */
	private String getItemId() {
		Intent it = getIntent();
		this.photoUrl = it.getStringExtra("itemUrl");
		this.isHot = it.getStringExtra("isFavorite");
		this.itemid = it.getStringExtra("itemid");
		this.position = it.getIntExtra("itemPosition", -1); // 通过该标示，我们能否知道是哪个子控件
		return itemid;
	}

	private void findViewByIds() {
		image = (PhotoView) findViewById(R.id.pv_shunjian_detail_photo);
		ivFavorite = (ImageView) findViewById(R.id.iv_shunjian_detail_favorite);
		tvFavorite = (TextView) findViewById(R.id.tv_shunjian_detail_favorite);
		imageDownLoader = new ImageDownLoader(this, getWindowManager().getDefaultDisplay());
		
		// For any flag other than "0" or "1", a toast is shown and the three flags stay false, so
		// a click sends an add request.
		if (isHot.equals("0")) {
			this.ivFavorite
					.setImageResource(R.drawable.icon_sjdetail_unfavorited);
			this.tvFavorite.setText("添加收藏");
			this.isFavorited = false;
			this.origenFavorited = false;
			this.submitFavorited = false; //  状态和原始状态相同
		} else if (isHot.equals("1")) {
			this.ivFavorite.setImageResource(R.drawable.icon_sjdetail_favorited);
			this.tvFavorite.setText("取消收藏");
			this.isFavorited = true;
			this.origenFavorited = true;
			this.submitFavorited = true;
		} else {
			Toast.makeText(this, "数据获取错误", Toast.LENGTH_SHORT).show();

		}

		// 给ImageView设置点击监听

		ivFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFavorited) { // 进行取消收藏操作
					new ShunjianFavariteTask(ShunjianDetailActivity.this,
							recordHandler).execute(getUserid(),getItemId(), "true");
				} else { // 进行添加收藏操作
					new ShunjianFavariteTask(ShunjianDetailActivity.this,
							recordHandler).execute(getUserid(),getItemId(), "false");
				}

			}
		});
		
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// XOR is true only when the states differ, e.g. entered favourited and then
				// removed gives true^false, so result 1. Removing and then re-adding returns to
				// the original state and gives 0.
				if(origenFavorited^submitFavorited){ // 数据发生了变化
					Log.d("ShunjianDetailActivity", "origen="+origenFavorited+"  submit="+submitFavorited); 
					setResult(1);
					finish();
					overridePendingTransition(R.anim.activity_back,
							R.anim.activity_finish);
				}else{
					Log.d("ShunjianDetailActivity", "origen="+origenFavorited+"  submit="+submitFavorited); 
					setResult(0);
					finish();
					overridePendingTransition(R.anim.activity_back,
							R.anim.activity_finish);
				}
				
			}
		});

	}

	/**
	 * 按返回键时根据收藏状态是否变化设置返回结果
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After setting the result and finishing, the event is still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			if(origenFavorited^submitFavorited){ // 数据发生了变化
				Log.d("ShunjianDetailActivity", "origen="+origenFavorited+"  submit="+submitFavorited); 
				setResult(1);
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}else{
				Log.d("ShunjianDetailActivity", "origen="+origenFavorited+"  submit="+submitFavorited); 
				setResult(0);
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 收藏和取消收藏时数据返回函数
	 */
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			switch (msg.what) {
			case DEL_TOFAVORITE: // 取消收藏块
				result = msg.getData().getString("result");
				if (result.equals("true")) {
					Toast.makeText(ShunjianDetailActivity.this, "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
					ivFavorite.setImageResource(R.drawable.icon_sjdetail_unfavorited);
					tvFavorite.setText("添加收藏");
					isFavorited = false;
					submitFavorited = false;

				} else {
					Toast.makeText(ShunjianDetailActivity.this, "取消收藏失败，请重试。。。",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case ADD_TOFAVORITE:
				result = msg.getData().getString("result");
				if (result.equals("true")) {
					Toast.makeText(ShunjianDetailActivity.this, "收藏成功!",	Toast.LENGTH_SHORT).show();
					submitFavorited = true;
					ivFavorite.setImageResource(R.drawable.icon_sjdetail_favorited);
					tvFavorite.setText("取消收藏");
					isFavorited = true;
				} else {
					Toast.makeText(ShunjianDetailActivity.this, "收藏失败，请重试。。。",Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * 获取userid
	 * 
	 * @return
	 */
	public String getUserid() {
		SharedPreferences aSharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		// Returns "" when no user id has been saved.
		return aSharedPreferences.getString("userid", "");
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
}
