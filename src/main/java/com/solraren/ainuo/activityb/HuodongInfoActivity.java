/*
 * Shows the details of one weekly activity chosen in the list screen. When online, fillData opens
 * a progress dialog and runs LoadWeeklyActivitiesInfoTask with the stored user id and the "itemId"
 * extra from the starting intent. recordHandler then fills the text views from the first entry of
 * the returned list and closes the dialog. On a failure message it closes the dialog and shows a
 * toast.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadWeeklyActivitiesInfoTask;
import com.solraren.ainuo.bean.WeeklyActivitiesItem;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.List;

public class HuodongInfoActivity extends BaseActivity {
	
	/**
	 * These are the Message.what values the handler tells apart; it ignores any other value.
	 */
	public static final int LOAD_HUODONGINFO = 0x10;
	public static final int ERROR = 0x9;
	
	private WeeklyActivitiesItem item;
	private TextView tvInfoTitle = null;
	private TextView tvActiveDate = null;
	private TextView tvInfoLocation = null;
	private TextView tvInfoPeoples = null;
	private TextView tvInfoProcess = null;
	private TextView tvInfoYiyi = null;
	private TextView tvInfoPingjia = null;
	
	private String title,publisheranddate,others;
	
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_info);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setTitleBarTitle("每周活动");
		item = new WeeklyActivitiesItem();
		tvInfoTitle = (TextView) findViewById(R.id.tv_huodong_info_name);
		tvActiveDate = (TextView) findViewById(R.id.tv_huodong_info_date);
		tvInfoLocation = (TextView) findViewById(R.id.tv_huodong_info_location);
		tvInfoPeoples = (TextView) findViewById(R.id.tv_huodong_info_peoples);
		tvInfoProcess = (TextView) findViewById(R.id.tv_huodong_info_process);
		tvInfoYiyi = (TextView) findViewById(R.id.tv_huodong_info_yiyi);
		tvInfoPingjia = (TextView) findViewById(R.id.tv_huodong_info_pingjia);
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HuodongInfoActivity.this.finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

	}

	@Override
	public void fillData() {
		if(NetworkUtils.isNetworkConnected(this)){
			pDialog = ProgressDialog.show(HuodongInfoActivity.this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			LoadWeeklyActivitiesInfoTask task = new LoadWeeklyActivitiesInfoTask(HuodongInfoActivity.this,recordHandler);
			task.execute(getUserid(),getItemId());
		} else {
			Toast.makeText(HuodongInfoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	public String getItemId(){
		// Expects the intent to carry extras with an "itemId" entry, as HuodongActivity's row
		// click provides.
		Bundle bundle = getIntent().getExtras();
		String itemId = bundle.getString("itemId");
		return itemId;
	}
	Handler recordHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_HUODONGINFO:
				Bundle data = msg.getData();
				List<WeeklyActivitiesItem> metadatalist = (List<WeeklyActivitiesItem>) data.get("weeklyActivitiesItemList");
				// Only the first entry of the returned list is shown; the task is run for a single
				// item id.
				WeeklyActivitiesItem metadata = metadatalist.get(0);
				// The date is set inside the try, so an exception here is only printed and the
				// remaining fields are still filled.
				try {
					String[] dateArrayStr = metadata.getPublishTime().split("-");
					tvActiveDate.setText(metadata.getInDate());
				} catch (Exception e) {
					e.printStackTrace();
				}
				tvInfoTitle.setText(metadata.getTitle());
				tvInfoLocation.setText(metadata.getAddress());
				tvInfoPeoples.setText(metadata.getPeoples());
				// Content, evaluation and significance go through EscapeUnescape.unescape before
				// display, while title, address and participants are shown as received.
				tvInfoProcess.setText(EscapeUnescape.unescape(metadata.getContent()));
				tvInfoPingjia.setText(EscapeUnescape.unescape(metadata.getEvaluation()));
				tvInfoYiyi.setText(EscapeUnescape.unescape(metadata.getSignificance()));
				
				// The dialog is closed only after every field has been set.
				if(pDialog != null){
					pDialog.dismiss();
				}
				break;
			case ERROR:
				if(pDialog!=null){pDialog.dismiss();}
				Toast.makeText(HuodongInfoActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public String getUserid(){
		// Reads the same private "MAP_SHARE_LOGIN_TAG" preferences as the other activities in this
		// package, to get the user id sent with the request.
		SharedPreferences preferences = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return preferences.getString("userid", "");
	}
}
