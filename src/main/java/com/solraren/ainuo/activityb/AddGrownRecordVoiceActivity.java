/*
 * Lets the user record a voice clip, listen back to it and post it with a required text as a
 * growth record. The record button writes to soundSavePath, and its finish callback points the
 * single MediaPlayer at that file once. The play icon toggles playback while updateThread drives
 * the seek bar. Submitting hides the keyboard, checks the network and the text, then runs
 * UploadGrownRecordVoiceTask. The task uploads the sound, sends the record with the returned file
 * name and, on success, leaves for NewGrownRecordActivity after 1.5 seconds.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.utils.FileUploadSound;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.RecordButton;
import com.solraren.ainuo.web.WebApi;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发布语音成长记录类
 */
public class AddGrownRecordVoiceActivity extends BaseActivity {
	private ImageView ivPlay;
	private EditText etContent;
	private RelativeLayout rlRecordArea;
	private SeekBar seekBar;
	private RecordButton recordButton;
	private ProgressDialog pDialog;

	/**
	 * Recording target and playback source; the same path is handed to recordButton, to the player
	 * and to the upload task.
	 */
	private String soundSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.ainuo/data/sound/sound.amr";
	private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.ainuo/data/sound";
	private File SAVE_PATH = new File(path);
	/**
	 * Set by the first finished recording; it gates the one-time setDataSource call and decides
	 * whether the upload task sends a sound file.
	 */
	private boolean haveRecorded = false;
	/**
	 * Decides whether a tap on the play icon starts or stops playback; cleared by the icon and by
	 * updateThread when playback ends.
	 */
	private boolean isPlaying = false;
	private File recordedFile = new File(soundSavePath);
	/**
	 * One player for the whole activity: its data source is set once, so each replay goes through
	 * prepare() after the previous stop().
	 */
	private final MediaPlayer mPlayer = new MediaPlayer();

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // initView must run first, because findViewsById inside setListener needs the layout
	        // that initView sets.
	        super.onCreate(savedInstanceState);
	        initView();
	        setListener();
	        fillData();
	    }

    /**
     * 填充数据
     */
    @Override
    public void fillData() {
    }

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_grownrecordvoice);
		setTitleBarTitle("语音记录");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.navigation_submit));
	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddGrownRecordVoiceActivity.this.finish();
				AddGrownRecordVoiceActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});

		rl_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				View view = AddGrownRecordVoiceActivity.this.getWindow()
						.peekDecorView();
				// peekDecorView returns null while the window has no decor view yet, and then
				// there is no window token to hide the keyboard from.
				if (view != null) {
					InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanager.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				if (NetworkUtils.isNetworkConnected(AddGrownRecordVoiceActivity.this)) {
					// 判断数据是否满足条件
					if (judgeData()) {
						// Passes the state at tap time: haveRecorded, the fixed sound path and the
						// text; the user id goes as the task's only parameter.
						new UploadGrownRecordVoiceTask(haveRecorded,soundSavePath,etContent.getText().toString())
								.execute(getUserid());
					}
				} else {
					Toast.makeText(AddGrownRecordVoiceActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Must come before the record button and play icon are wired, since those fields stay null
		// until they are looked up here.
		findViewsById();

		recordButton.setSavePath(soundSavePath);
		recordButton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

					@Override
					public void onFinishedRecord(String audioPath) {
						// setDataSource is allowed only once on an idle MediaPlayer, so only the
						// first finished recording sets it; later ones leave the player on the
						// same path.
						if (!haveRecorded) {
							try {
								rlRecordArea.setVisibility(View.VISIBLE);
								mPlayer.setDataSource(soundSavePath);
								// The bar runs from 0 to 100 to match the percentage that
								// updateThread computes.
								seekBar.setMax(100);
							} catch (Exception e) {
								Toast.makeText(AddGrownRecordVoiceActivity.this,
										"录音失败！", Toast.LENGTH_SHORT).show();
							}
						}
						haveRecorded = true;
					}
				});
		ivPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlaying) {
					try {
						// After stop() the player must be prepared again before start(), so
						// prepare is called on every play, including the first.
						mPlayer.prepare();
						mPlayer.start();
						// Starts the progress loop; from then on updateThread reposts itself until
						// playback ends.
						voiceHandler.post(updateThread);
						isPlaying = true;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddGrownRecordVoiceActivity.this, "播放失败!", Toast.LENGTH_SHORT).show();
					}
				} else {
					try {
						isPlaying = false;
						// stop() leaves the player in the stopped state, and the next tap prepares
						// it again.
						mPlayer.stop();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddGrownRecordVoiceActivity.this, "播放失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Reads the logged-in user's id from the login preferences, or an empty string when none is
	 * stored.
	 */
	public String getUserid() {
		return this.getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE)
				.getString("userid", "");
	}

	private void findViewsById() {
		ivPlay = (ImageView) findViewById(R.id.iv_add_grownrecordvoice_audition);
		etContent = (EditText) findViewById(R.id.et_add_grownrecordvoice_content);
		rlRecordArea = (RelativeLayout) findViewById(R.id.rl_add_grownrecordvoice_soundarea);
		seekBar = (SeekBar) findViewById(R.id.sb_add_grownrecordvoice);
		// Disabled so the bar only shows progress and cannot be dragged.
		seekBar.setEnabled(false);
		recordButton = (RecordButton) findViewById(R.id.rbn_add_grownrecordvoice);
	}
	
	/**
	 * Has no message cases; updateThread only uses it to repost and remove itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			

			default:
				break;
			}
		}
	};
	
	Handler voiceHandler = new Handler();
	Runnable updateThread = new Runnable() {

		public void run() {
			// Percentage played: for example, 2500 ms into a 10000 ms clip gives 2500 * 100 /
			// 10000 = 25.
			int baifenbi = (mPlayer.getCurrentPosition() * 100 / mPlayer
					.getDuration());

			Log.d("AddGrownRecordVocieActivity", baifenbi+"");
			seekBar.setProgress(baifenbi);
			// The update repeats every 100 ms until playback ends. At that point it removes its
			// own pending callback, resets the bar to 0 and clears isPlaying.
			handler.postDelayed(updateThread, 100);
			if (!mPlayer.isPlaying()) {
				handler.removeCallbacks(updateThread);
				seekBar.setProgress(0);
				mPlayer.stop();
				isPlaying = false;
			}
		}
	};
	

	private boolean judgeData() {
		boolean judge = false;

		// Only the text is checked here; the task handles a post without a recording.
		if (etContent.getText().toString().equals("")) {
			Toast.makeText(this, "必须包含文字！", Toast.LENGTH_SHORT).show();
		} else {
			judge = true;
		}
		return judge;
	}

	
	private class UploadGrownRecordVoiceTask extends AsyncTask<String, Void, String> {

		private String voiceUrl;
		private String content;
		private boolean haveRecord;
		private String voiceFilename = "";//上传得到的文件名
		private String voiceResult = "";

		public UploadGrownRecordVoiceTask(boolean haveRecord,String soundSavePath, String content) {
			this.haveRecord = haveRecord;
			voiceUrl = soundSavePath;
			this.content = content;
		}

		@Override
		protected String doInBackground(String... params) {
			// Without a recording, voiceFilename stays empty and the record is not sent; the same
			// happens when the upload returns an empty name.
			if (haveRecord) {
				// 录有音频
				voiceResult = new FileUploadSound().readFileUpload(voiceUrl, 0, 3, "", params[0]);// 上传声音
				if (voiceFilename.equals("")) {
					voiceFilename = voiceResult;
				}
			}
			// An empty result is shown in onPostExecute as the network-failure message. Otherwise
			// the web call's answer is passed on, with double quotes in the text swapped for “.
			return voiceFilename.equals("") ? ""
					: new WebApi().sendGrownRecordTask("FileGrowth",params[0], content.replace("\"", "“"), "",voiceFilename);
		}

		@Override
		protected void onPreExecute() {
			pDialog = ProgressDialog.show(AddGrownRecordVoiceActivity.this, "请稍候", "数据上传中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Only "true", "false" and an empty string get a message; any other answer only
			// dismisses the dialog.
			if (result.equals("true")) {
				Toast.makeText(AddGrownRecordVoiceActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				// The single task field is used here, and a Java TimerTask cannot be scheduled a
				// second time.
				timer.schedule(task, 1500);
			} else if(result.equals("false")){
				Toast.makeText(AddGrownRecordVoiceActivity.this, "发布失败",
						Toast.LENGTH_SHORT).show();
			} else if(result.equals("")){
				Toast.makeText(AddGrownRecordVoiceActivity.this, "由于网络原因，发布失败，请检查网络或者 稍后重试！",
						Toast.LENGTH_SHORT).show();
			}

		}

	}
	
	/**
	 * Runs on the Timer's background thread 1.5 seconds after a successful post, opening
	 * NewGrownRecordActivity and closing this screen.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Intent it = new Intent(AddGrownRecordVoiceActivity.this, NewGrownRecordActivity.class);
			startActivity(it);
			finish();
		}
	};
	
}
