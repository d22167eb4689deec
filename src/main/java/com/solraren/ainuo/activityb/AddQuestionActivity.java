/*
 * Collects a question's category, title and content, then uploads them with UploadQuestionTask.
 * The spinner maps its position to a type code from 1 to 4. The submit button validates the fields
 * and the network before showing a progress dialog. recordHandler receives the task's result, and
 * after a successful upload a one-shot TimerTask opens MyWendaActivity 1.5 seconds later and
 * finishes this screen.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UploadQuestionTask;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AddQuestionActivity extends BaseActivity {
	/**
	 * Spinner labels; a label's index plus one is the type code passed to the upload.
	 */
	private static final String[] ITEMS = { "课程", "饮食", "学费", "其他"};
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String selectedFenlei="";
	/**
	 * Holds -1 until a category is picked; any value outside 1 to 4 is sent as 4, the last item.
	 */
	private int type = -1;
	private EditText etTitle;
	private EditText etContent;
	private ProgressDialog pDialog;
	/** Set once the TimerTask that opens MyWendaActivity is scheduled: a TimerTask runs only once. */
	private boolean taskScheduled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_makequestion2);
		setTitleBarTitle("我要提问");
		setTitleBarRightImage(this.getResources().getDrawable(
				R.drawable.navigation_submit));
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddQuestionActivity.this.finish();
				AddQuestionActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});
		spinner = (Spinner) findViewById(R.id.sp_makequestion_fenlei);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ITEMS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	
		etTitle = (EditText)findViewById(R.id.et_makequestion_title);
		etContent = (EditText)findViewById(R.id.et_makequestion_content);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: picking the second item, index 1, gives type 2.
				selectedFenlei = ITEMS[position];
				type = position+1;
				Log.d("AddQuestionActivity 96", "选择分类是->"+selectedFenlei+" type ="+type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		rl_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				View view = AddQuestionActivity.this.getWindow()
						.peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				// An empty title or empty content stops the submit without any message.
				if (!judgeData()) {
					return;
				} else {
					//判断网络
					if(NetworkUtils.isNetworkConnected(AddQuestionActivity.this)){
						pDialog = ProgressDialog.show(AddQuestionActivity.this, "请稍候", "数据上传中。。。", true, true);
						
						// Falls back to the last category when nothing valid was selected, for
						// example when type is still -1.
						if(type>4||type < 1){
							type = 4;
						}
						// Arguments go in this order: user id, type code, title and content, with
						// double quotes swapped for “. The task reports back through
						// recordHandler.
						new UploadQuestionTask(AddQuestionActivity.this, recordHandler)
						.execute(getUserid(),type+"",etTitle.getText().toString().replace("\"", "“"),etContent.getText().toString().replace("\"", "“"));
					}else{
						Toast.makeText(AddQuestionActivity.this, "网络连接失败，请检查网络",Toast.LENGTH_SHORT).show();
					}
				}
			}

		});
	}

	
	@Override
	public void setListener() {
	}
	
	/**
	 * Returns the stored user id from the login preferences, or an empty string if it is missing.
	 */
	public String getUserid() {
		return this.getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE)
				.getString("userid", "");
	}

	/**
	 * 填充数据
	 */
	@Override
	public void fillData() {
	}

	private boolean judgeData() {
		if (etTitle.getText().toString().equals("") || etContent.getText().toString().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Message codes that recordHandler switches on.
	 */
	public static final int DATA_ERROR = 0x32;
	public static final int UPLOADQUESTION = 0x21;
	Handler recordHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) { 
		        // UPLOADQUESTION carries the service's answer: only "true" is a success, anything
		        // else (a refusal, or "" when the request failed) is reported as an error.
		        case UPLOADQUESTION: 
		        	// The answer travels in the message's bundle under the key "result".
		        	String result = msg.getData().getString("result");
					Log.d("MakeQuestionActivity", "result="+result);
					
					// The dialog is null only if no submit has shown it yet.
					if(pDialog!=null){
						pDialog.dismiss();
					}
					if(!"true".equals(result)){
						Toast.makeText(AddQuestionActivity.this, "获取数据时发生异常。",Toast.LENGTH_SHORT).show();
						break;
					}
					Toast.makeText(AddQuestionActivity.this, "上传成功。。。",Toast.LENGTH_SHORT).show();
					// The shared TimerTask can run only once, so a second successful upload in the
					// same activity leaves it to the one already scheduled.
					if(!taskScheduled){
						taskScheduled = true;
						Timer timer = new Timer();
						timer.schedule(task, 1500);
					}
					break;
				// A failed request closes the dialog and reports the error, leaving the screen
				// open for another try.
				case DATA_ERROR:
					if(pDialog!=null){
						pDialog.dismiss();
					}
					Toast.makeText(AddQuestionActivity.this, "获取数据时发生异常。",Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * Runs on the Timer's thread, not the main thread; it starts MyWendaActivity and finishes this
	 * activity.
	 */
	TimerTask task = new TimerTask() {
        public void run() {
            Intent it = new Intent(AddQuestionActivity.this,MyWendaActivity.class);
            startActivity(it);
            finish();
        }
    };
}
