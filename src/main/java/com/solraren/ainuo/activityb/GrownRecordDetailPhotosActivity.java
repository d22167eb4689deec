/*
 * Shows a list of photo URLs full screen in a Gallery, opened at the index passed in. The URLs
 * come from the intent's "photos" extra and the starting index from its "position" extra.
 * setFullscreen must run before setContentView, because a window feature can only be requested
 * before content is set. Each cell is sized to the whole screen and loads its image through
 * ImageDownLoader.
 */
package com.solraren.ainuo.activityb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.solraren.ainuo.R;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.view.ScalImageView;

import java.util.List;

public class GrownRecordDetailPhotosActivity extends Activity {

	private List<String> photoList;
	private Gallery gallery;
	private int position;
	private ImageDownLoader imageDownLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullscreen();
		setContentView(R.layout.activity_grownrecorddetailphotos);
		gallery=(Gallery)findViewById(R.id.gy_grownrecorddetailphotos);
		imageDownLoader = new ImageDownLoader(this, getWindowManager().getDefaultDisplay());
		// A missing extra leaves photoList null and the log below throws.
		photoList= getIntent().getStringArrayListExtra("photos"); //读出
		// Throws if the intent carries no extras.
		position=getIntent().getExtras().getInt("position");
		Log.d("GrownRecordDetailPhotosActivity 26", "position =" +position+"  photoList="+photoList.toString());
		PageAdapter pageAdapter=new PageAdapter(photoList, GrownRecordDetailPhotosActivity.this);
		gallery.setAdapter(pageAdapter);
		gallery.setSelection(position);
	}
	
	public void setFullscreen() {
		// The force-not-fullscreen flag is cleared first so that the fullscreen flag set below
		// takes effect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);// 首先清除强制非全屏标志
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 注意：在setContentView()前调用
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// 再设置全屏标志
	}
	/**
	 * Wraps the list passed in directly; the count and the items follow photoList.
	 */
	class PageAdapter extends BaseAdapter{
		private Context context;
		private List<String> list;
		public PageAdapter(List<String> datas, Context context){
			list=datas;
			this.context=context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			CacheView cacheView;
			// Layout params are set only when a cell is inflated. Recycled cells keep their
			// screen-sized dimensions and only get a new image.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_grownrecorddetailphotos, null);
				
				cacheView=new CacheView();
				 cacheView.iv=(ScalImageView)convertView.findViewById(R.id.iv_item_grownrecorddetailphotos);
				 int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
				 int screenHeight=getWindowManager().getDefaultDisplay().getHeight();
				// The cell is as wide as the screen and as high as the screen.
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(screenWidth, screenHeight);  
				cacheView.iv.setLayoutParams(layoutParams);
				convertView.setTag(cacheView);
			}else{
				cacheView=(CacheView) convertView.getTag();
			}
			// The image is requested again on every bind, including for recycled cells.
			imageDownLoader.loadImage(cacheView.iv, list.get(position), context);
			return convertView;
		}
		class CacheView{
			ScalImageView iv;
		}
	}

}
