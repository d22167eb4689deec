/*
 * Shows one item loaded from the backend: its text, its praise count, an optional photo and
 * whether the current user has already praised it. onCreate builds the views, then fillData starts
 * LoadZhidaoDetailTask if the network is connected, and setRaiseClick lets the praise icon start
 * RaisedZhidaoItemTask. Both tasks receive the user id from shared preferences, the item id from
 * the intent and recordHandler, which dispatches on the message codes below. The load result seeds
 * raiseCount and isRaised, and a successful praise result updates both.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadZhidaoDetailTask;
import com.solraren.ainuo.asynctask.RaisedZhidaoItemTask;
import com.solraren.ainuo.bean.ZhidaoDetailItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

public class ZhidaoDetailActivity  extends BaseActivity{
	
	private TextView tvContent;
	private TextView  tvRiseCount;
	private ImageView ivRaiseIcon;
    private PhotoView pvPhoto;
    private LinearLayout llContainer;
    
    private ImageDownLoader imageDownLoader;
	
	/**
	 * Seeded from the loaded item's count; a praise raises it by one.
	 */
	private int raiseCount =0;
	/**
	 * Set from the item's isPraised flag on load and set to true after a successful praise; while
	 * true, clicking the icon only shows a toast and starts no task.
	 */
	private boolean isRaised=false;
	private ProgressDialog pDialog;
	/**
	 * Message codes that recordHandler dispatches on via msg.what; any other code is ignored.
	 */
	public static final int LOAD_ZHIDAODETAIL = 0x181;
	public static final int DATA_ERROR = 0x182;
    public static final int RAISE_RESULT = 0x179;
    public static final int RAISE_ERROR = 0x180;

	@Override
	public void initView() {
		setContentView(R.layout.activity_zhidao_detail);
		setTitleBarTitle("教学知道");
		rl_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
                overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
			
		});
		tvRiseCount = (TextView) findViewById(R.id.tv_zhidao_detail_prisecount);
		ivRaiseIcon = (ImageView) findViewById(R.id.iv_zhidao_detail_priseicon);
		
		llContainer =(LinearLayout) findViewById(R.id.ll_zhidao_detail_photocontainer);
		// The photo view's height is the screen height in pixels minus 200, so a 1920-pixel screen
		// gives a 1720-pixel view.
		int ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// The PhotoView is built in code and appended to the container; it is made visible later
		// only for an item with a photo.
		pvPhoto= new PhotoView(ZhidaoDetailActivity.this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ScreenHeight-200);
		pvPhoto.setLayoutParams(lp);
		llContainer.addView(pvPhoto);
		
		tvContent =(TextView)findViewById(R.id.tv_zhidao_detail_content);
		
		imageDownLoader = new ImageDownLoader(this,getWindowManager().getDefaultDisplay());
	}
	
	private String getItemId(){
		// Returns null when the intent carries no "itemId" extra.
		return getIntent().getStringExtra("itemId");
	}
	
	public String  getUserid(){
		// An empty string is returned when no user id is stored, and that value is passed
		// unchanged to both tasks.
		SharedPreferences sp=getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userName =  sp.getString("userid", "");
		return userName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before fillData and setRaiseClick because both use the views it
		// assigns.
		initView();
		setListener();
		fillData();
		setRaiseClick();
	}

	@Override
	public void setListener() {

		
	}

	@Override
	public void fillData() {
		if(NetworkUtils.isNetworkConnected(ZhidaoDetailActivity.this)){
			// The dialog can be cancelled with back but not by touching outside it; it is
			// dismissed when a load result or an error message arrives, and without a network no
			// dialog or task is started.
			pDialog= ProgressDialog.show(ZhidaoDetailActivity.this,"请稍候","数据加载中。。。",true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadZhidaoDetailTask(ZhidaoDetailActivity.this,recordHandler).execute(getUserid(),getItemId());
			
		}else{
			Toast.makeText(ZhidaoDetailActivity.this, "网络连接失败，请检查网络",Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	private void setRaiseClick(){
		ivRaiseIcon.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isRaised){
					//点赞过
					Toast.makeText(ZhidaoDetailActivity.this, "已赞过！",Toast.LENGTH_SHORT).show();
				}else{
					//没点赞
					new RaisedZhidaoItemTask(ZhidaoDetailActivity.this, recordHandler).execute(getUserid(),getItemId());
				}
			}
			
		});
	}
	

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on that thread and can update the views.
	 */
	Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_ZHIDAODETAIL:
                    // Exactly one item in the "ItemList" entry counts as success; an empty or
                    // longer list shows the error toast instead.
                    List<ZhidaoDetailItem> metadatalist = (List<ZhidaoDetailItem>) msg.getData().get("ItemList");
                    if (metadatalist.size() == 1) {
                    	ZhidaoDetailItem item =metadatalist.get(0);
                    	tvContent.setText(item.getContent());
                    	
                    	// The count is set for every item, the image only when the item has a photo.
                    	try{
                    		// Parsing happens inside the try, so a non-numeric count or a null
                    		// photo shows the backend error toast, while the praise state below is
                    		// still applied; a count of "12" shows 12.
                    		raiseCount = Integer.parseInt(item.getRaiseCount());
                    		tvRiseCount.setText("已有"+raiseCount+"人赞");
                    		if(!item.getPhoto().equals("")){
                    			pvPhoto.setVisibility(View.VISIBLE);
                    			imageDownLoader.loadImage(pvPhoto,item.getPhoto(), ZhidaoDetailActivity.this);
                    		}
                    	}catch(Exception e){
                    		e.printStackTrace();
                    		Toast.makeText(ZhidaoDetailActivity.this, "后台数据错误，请检查",Toast.LENGTH_SHORT).show();
                    	}
                    	
                    	// Any value other than "0" is treated as already praised.
                    	if(item.getIsPraised().equals("0")){
                    		isRaised=false;
                    		ivRaiseIcon.setImageResource(R.drawable.icon_zhidao_detail_noup);
                    	}else{
                    		isRaised=true;
                    		ivRaiseIcon.setImageResource(R.drawable.icon_zhidao_detail_up);
                    	}
                    	

                    } else {
                        Toast.makeText(ZhidaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed whether or not the list held exactly one item.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    break;
                case RAISE_RESULT:
                    // Only the exact string "true" counts as success; a loaded count of 12 then
                    // shows 13.
                    if (msg.getData().getString("result").equals("true")) {
                    	ivRaiseIcon.setImageResource(R.drawable.icon_zhidao_detail_up);
                    	raiseCount+=1;
                    	tvRiseCount.setText("已有"+raiseCount+"人赞");
                    	Toast.makeText(ZhidaoDetailActivity.this, "恭喜你,点赞成功!", Toast.LENGTH_SHORT).show();
                    	isRaised= true;
                    } else {
                    	// On failure isRaised stays false, so the icon can be clicked again to
                    	// retry.
                    	ivRaiseIcon.setImageResource(R.drawable.icon_zhidao_detail_noup);
                        Toast.makeText(ZhidaoDetailActivity.this, "点赞失败，请重试!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DATA_ERROR:
                    Toast.makeText(ZhidaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    break;
                case RAISE_ERROR:
                    Toast.makeText(ZhidaoDetailActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    break;
            }
        }
    };


}
