/*
 * Shows one question with its answers and lets the user add it to or remove it from favourites.
 * onCreate finds the views, wires the back and favourite buttons, then, when a network is present,
 * starts LoadWendaInfoTask with the stored user id and the itemId extra. Both that task and
 * WendaFavoriteTask are given recordHandler, which switches on the message codes declared here to
 * fill the screen or update the favourite icon. isFavourite decides which favourite request a
 * click sends, and collectedChanged is handed back to the caller as the "collectChanged" extra
 * when the screen closes.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadWendaInfoTask;
import com.solraren.ainuo.asynctask.WendaFavoriteTask;
import com.solraren.ainuo.bean.WendaInfoItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.util.List;

public class WendaInfoActivity extends BaseActivity{
	/**
	 * Values of Message.what that recordHandler switches on; any other value is ignored.
	 */
	public static final int DATA_ERROR=22;
	public static final int LOAD_WENDAINFO=23;
	public static final int ADD_TOFAVORITE=24;
	public static final int DEL_TOFAVORITE=25;
	private ProgressDialog pDialog;
	private TextView tvAskerName;
	private TextView tvAskerDate;
	private ImageView ivAdd;
	
	private CircleImageView civHeadImg;
	private TextView tvQuestionTitle;
	private TextView tvQuestionType;
	private LinearLayout llAnswers;
	private Display display;
	private ImageDownLoader imageDownLoader;
	private boolean isFavourite;
	private String collectChange="false";
	private int collectedChanged=0;//0为未点击，1为点击过

	/**
	 * Indexed by the parsed question type, so type "2" shows "饮食"; order matters.
	 */
	private String[] QuestionType=new String[]{"最新","课程","饮食","学费","其他"};
	/**
	 * The order is needed: setListener and fillData use views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenda_info2);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setTitleBarTitle("每日一问");
		display = this.getWindowManager().getDefaultDisplay();
		imageDownLoader=new ImageDownLoader(this, display);
		
		civHeadImg=(CircleImageView)findViewById(R.id.civ_wenda_info_headimg);
		tvAskerName=(TextView)findViewById(R.id.tv_wenda_info_askname);//提问者的名字
		tvAskerDate=(TextView)findViewById(R.id.tv_wenda_info_askdate);//提问时间
		ivAdd=(ImageView)findViewById(R.id.iv_wenda_info);//添加到收藏的按钮
		tvQuestionTitle=(TextView)findViewById(R.id.tv_wenda_info_title);//提问的内容
		tvQuestionType=(TextView)findViewById(R.id.tv_wenda_info_type);//问题的类型
		
		// ImageDownLoader is built with the default display, presumably to size downloaded head
		// images.
		civHeadImg.setFrameColor(Color.WHITE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with result code 20 and the same extra as the title-bar back button. For example,
		// two favourite clicks leave collectedChanged at 0, so the caller gets "false".
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent data=new Intent();
			data.putExtra("collectChanged", (collectedChanged==1)?"true":"false");
			setResult(20, data);
			finish();
			overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
		}
		
		// Returns false for every key, including back after the activity has finished.
		return false;
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data=new Intent();
				data.putExtra("collectChanged", (collectedChanged==1)?"true":"false");
				setResult(20, data);
				finish();
				overridePendingTransition(R.anim.activity_back,R.anim.activity_finish);
			}
		});
		ivAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggled on each click before the request and whatever its reply, so it records
				// only whether the number of clicks is odd.
				if(collectedChanged==0){
					collectedChanged=1;
				}else{
					collectedChanged=0;
				}
				
				// The third argument is "true" when the question is already a favourite and
				// "false" otherwise. isFavourite changes only when ADD_TOFAVORITE or
				// DEL_TOFAVORITE reports "true", so a failed request leaves the next click sending
				// the same flag.
				if(isFavourite){
					Log.d("WendaInfoActivity","点击了取消收藏");
					new WendaFavoriteTask(WendaInfoActivity.this, recordHandler).execute(new String[]{getUserid(),getItemId(),"true"});
				}else{
					Log.d("WendaInfoActivity","点击了收藏");
					new WendaFavoriteTask(WendaInfoActivity.this, recordHandler).execute(new String[]{getUserid(),getItemId(),"false"});
				}
			}
		});
	}

	@Override
	public void fillData() {
		// Without a network nothing is requested and no message is shown; the screen keeps its
		// empty layout.
		if(NetworkUtils.isNetworkConnected(this)){
			// Cancelable with back but not by touching outside. Only the DATA_ERROR and
			// LOAD_WENDAINFO branches dismiss it; favourite requests never show it.
			pDialog=ProgressDialog.show(this,"请稍候", "数据加载中。。。", true,true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadWendaInfoTask(this, recordHandler).execute(new String[]{getUserid(),getItemId()});
		}
	}

	
	
	/**
	 * 获取通过Intent传入的项目ID
	 */
	public String getItemId(){
		// Read from the launching Intent's extras on every call, for both the load and each
		// favourite request.
		String itemId = getIntent().getExtras().getString("itemId");
		Log.d("WendaInfoActivity","itemid ->"+itemId);
		return itemId;
	}
	
	public String getUserid(){
		// Returns "" when no userid has been stored.
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return sp.getString("userid", "");
	}
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views.
	 */
	Handler recordHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case DATA_ERROR:
				// Checked because pDialog is created only once fillData has seen a network.
				if(pDialog!=null){
					pDialog.dismiss();			
				}
				Toast.makeText(WendaInfoActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				
				break;
			case LOAD_WENDAINFO:

				List<WendaInfoItem> metadatalist = (List<WendaInfoItem>) msg.getData().get("loadWendaInfo");
				// Only the first item of the bundled list is shown.
				WendaInfoItem metadata=metadatalist.get(0);
				Log.d("HuodongInfoActivity", metadata.toString());
				String[] answers=new String[0];
				
				imageDownLoader.loadImage(civHeadImg, metadata.getHeadImg(),WendaInfoActivity.this);
				
				// Any value other than "1" counts as not a favourite and shows the add icon.
				isFavourite=metadata.getFavorite().equals("1")?true:false;
				if(isFavourite){
					ivAdd.setImageResource(R.drawable.wenda_info_delcollection);
				}else{
					ivAdd.setImageResource(R.drawable.wenda_info_addtocollection);
				}
				tvQuestionTitle.setText(metadata.getTitle());
				tvAskerName.setText(metadata.getAskerName());
				tvAskerDate.setText(metadata.getPublishTime());
				
				try{
					// A non-numeric or negative type throws, so the catch skips the split below
					// and no answer rows are added. A type above 4, such as "7", falls back to
					// index 0.
					int index=Integer.parseInt(metadata.getType());
					if(index>4) index=0;//类型值超出范围时默认显示最新
					tvQuestionType.setText(QuestionType[index]);
					
					Log.d("WendaInfoActivity 251","问题的答案是->"+metadata.getAnswer());
					// The regex escapes + and * to match the literal separator. For example,
					// "A+*+*+*B" gives ["A","B"], and text without it gives a single element.
					answers=metadata.getAnswer().split("\\+\\*\\+\\*\\+\\*");//如果答案不是以"+*+*+*"来分割则会整个覆盖
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				// Rows are appended without clearing the container, so a second load message would
				// add them again.
				LinearLayout llContainer=(LinearLayout)findViewById(R.id.ll_wenda_info_answers);
				LinearLayout llTmp=new LinearLayout(getContext());
				llTmp.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView tvLeft=new TextView(getContext());
				TextView tvRight=new TextView(getContext());
				
				tvLeft.setText(" 问：");
				tvRight.setText(metadata.getContent());
				
				setTextParams(tvLeft, 1);
				setTextParams(tvRight, 2);
				
				llTmp.addView(tvLeft);
				llTmp.addView(tvRight);
				llContainer.addView(llTmp);
				
				// An empty View with a fixed 30-pixel height, used as a gap between the question
				// and the answers.
				View view=new View(getContext());
				setViewParams(view);
				llContainer.addView(view);
				
				// The first answer is labelled " 答：" in the large label style, and later ones
				// "补充：" in the smaller style. For example, ["A","B"] yields two rows.
				for(int i=0;i<answers.length;i++){
					Log.d("WendaInfoActivity 281,","执行循环"+i+"次");
					
					TextView tvTmpLeft=new TextView(getContext());
					TextView tvTmpRight=new TextView(getContext());
					LinearLayout llTmp2=new LinearLayout(getContext());
					llTmp2.setOrientation(LinearLayout.HORIZONTAL);
					
					setTextParams(tvTmpRight, 2);
					if(i==0&&answers.length>0){
						setTextParams(tvTmpLeft, 1);
						tvTmpLeft.setText(" 答：");
					}else if(i>0&&answers.length>0){
						setTextParams(tvTmpLeft, 3);
						tvTmpLeft.setText("补充：");
					}
					tvTmpRight.setText(answers[i]);
					llTmp2.addView(tvTmpLeft);
					llTmp2.addView(tvTmpRight);
					llContainer.addView(llTmp2);
				}
				if(pDialog!=null){
					pDialog.dismiss();			
				}
				break;
				
			case ADD_TOFAVORITE:
				// The task must put a "result" string in the bundle; only the exact text "true"
				// counts as success.
				String result=msg.getData().getString("result");
				if(result.equals("true")){
					Toast.makeText(WendaInfoActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
					ivAdd.setImageResource(R.drawable.wenda_info_delcollection);
					isFavourite=true;
				}else{
					Toast.makeText(WendaInfoActivity.this, "收藏失败，请重试。。。", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case DEL_TOFAVORITE:
				String delResult=msg.getData().getString("result");
				if(delResult.equals("true")){
					Toast.makeText(WendaInfoActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
					ivAdd.setImageResource(R.drawable.wenda_info_addtocollection);
					isFavourite=false;
				}else{
					Toast.makeText(WendaInfoActivity.this, "取消收藏失败，请重试。。。", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};
	/**
	 * Lets code inside the anonymous Handler pass the activity as the view Context, since this
	 * there is the Handler.
	 */
	public Context getContext(){
		return this;
	}

	/**
	 * Type 1 is a 22sp bold label, 2 is 16sp content aligned to the bottom, and 3 is a 16sp bold
	 * label. Any other value leaves the TextView unchanged.
	 */
	private void setTextParams(TextView tv,int type){
		switch(type){
		
		//问、答的标签
		case 1:
			LinearLayout.LayoutParams titP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tv.getPaint().setFakeBoldText(true);
			
			tv.setPadding(0,10,0,10);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(22);
			tv.setLayoutParams(titP);
			
			break;
		
		//问题和答案的内容
		case 2:
			LinearLayout.LayoutParams contentP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tv.setGravity(Gravity.BOTTOM);

			tv.setPadding(0,10,0,10);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setLayoutParams(contentP);
			
			break;
			
		//补充答案的标签
		case 3:
			LinearLayout.LayoutParams labP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tv.getPaint().setFakeBoldText(true);
			
			tv.setPadding(0,10,0,10);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setLayoutParams(labP);
			
			break;
		
			
		}
	}
	
	private void setViewParams(View view){
		// The height is in pixels, not dp, so the gap's size varies with screen density.
		LinearLayout.LayoutParams viewP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 30);
		view.setLayoutParams(viewP);
	}
}
