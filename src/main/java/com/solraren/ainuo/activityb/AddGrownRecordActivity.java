/*
 * Lets the user compose a growth record from text, a voice clip and photos, then upload it. Photo
 * entries are kept in photoList, and tmpBitmapList holds their thumbnails in the same order plus a
 * trailing add tile; the grid adapter shows that same list. A RecordButton writes the voice clip
 * to one fixed file, which the MediaPlayer plays back while a seek bar shows progress. On submit,
 * after the network and content checks pass, an AsyncTask uploads the voice file and each photo,
 * posts the record with the returned names, and on a "true" reply opens GrownRecordActivity after
 * 1.5 seconds.
 */
package com.solraren.ainuo.activityb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.utils.FileUploadPhoto;
import com.solraren.ainuo.utils.FileUploadSound;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.PicUtil;
import com.solraren.ainuo.view.NoScrollGridView;
import com.solraren.ainuo.view.RecordButton;
import com.solraren.ainuo.web.WebApi;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.util.PictureManageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 功能：新增成长记录
 *
 */
public class AddGrownRecordActivity extends BaseActivity {
	
	
	/**
	 * Thumbnails shown in the grid; each index matches the same index in photoList, and addNewPic
	 * is always kept last so the add tile follows the photos.
	 */
	private ImageView imageView;
	private ProgressDialog pDialog;
	private NoScrollGridView noScrollGridView;
	private AddImageGridAdapter imgAdapter;
	private Bitmap addNewPic;
	
	String requestFlag = "";
	private ArrayList<Bitmap> tmpBitmapList = new ArrayList<Bitmap>();
	private ArrayList<Item> photoList = new ArrayList<Item>();

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int PIC_VIEW_CODE = 2016;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int CAMERA_WITH_DATA = 3023;
	private final int SELECTED_BABYS = 3033;
	/**
	 * Set by doTakePhoto before the camera starts and read when its result comes back, so it must
	 * survive a rebuild of this activity.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private SelectPicPopupWindow menuWindow; // 选取图片的弹出框
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	
	private ImageView ivPlay;
	private EditText etContent;
	private RelativeLayout rlRecordArea;
	private SeekBar seekBar;
	private RecordButton mRecordButton;
	private String path,soundSavePath=Environment.getExternalStorageDirectory()
			.getAbsolutePath()+"/com.ainuo/data/sound/sound.amr";
	private File SAVE_PATH;
	/**
	 * haveRecorded turns true after the first finished recording; it decides whether the voice
	 * file is uploaded and whether a text-less record may be sent.
	 */
	private boolean haveRecorded=false,isPlaying=false,isContainVoice=false;
	private String uploadContent = "";
	private final MediaPlayer mPlayer;
	
 
	private File recordedFile=new File(soundSavePath);
	
	
	/**
	 * The player and the recording folder are created here, before onCreate, so that initView can
	 * create the folder and the listeners can use the player.
	 */
	public AddGrownRecordActivity(){
		mPlayer = new MediaPlayer();
		path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/com.ainuo/data/sound";
		SAVE_PATH = new File(path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 相机打开时本页可能被重建，拍照文件要留到重建后的onActivityResult
		if (savedInstanceState != null)
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
 	
		// initView must run first because it sets the content view that setListener looks its
		// views up in.
		initView();
		setListener();
		fillData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoFile", mCurrentPhotoFile);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_grownrecord);
		
		setTitleBarTitle("成长记录");
		
		setTitleBarRightImage(getResources().getDrawable(R.drawable.navigation_submit));
         
		//添加信息生成文件夹
 
		PHOTO_DIR.mkdirs();
		//创建录音文件夹
 
		SAVE_PATH.mkdirs();
	}

	@Override
	public void setListener() {
		// rl_back and rl_forward are used without lookup here, so they must already be set when
		// setListener runs.
		rl_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
		
		rl_forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏键盘
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				
				// 网络不可用
				if (!NetworkUtils.isNetworkConnected(AddGrownRecordActivity.this)) {
					return;
				}
				//如果没有文字和语音都不填写则不能提交
				if(judgeData()){
					// havePhotos is true only when photoList holds two or more entries.
					boolean havePhotos = false;
					if (photoList.size()>1) {
						havePhotos = true;
					}
					
					// The task gets a copy of photoList, so deleting or adding photos during the
					// upload does not change what is sent; the user id becomes params[0].
					new UploadGrownRecordTask(haveRecorded, soundSavePath, havePhotos,new ArrayList<Item>(photoList)).execute(getUserid());
					
				}else{
					return;
				}
			}
		});
		
		// Must run before the play and record listeners below, which use the views it finds.
		findViewsById();
		//动态添加图片的GridView
		 noScrollGridView = (NoScrollGridView) findViewById(R.id.ngv_add_grownrecord);
		 //最后一张+号的添加图片
		 addNewPic = BitmapFactory.decodeResource(this.getResources(), R.drawable.add_new_pic);
		 // The add tile goes in before any photo, so an empty list shows only the tile at position
		 // 0.
		 tmpBitmapList.add(addNewPic);
		 imgAdapter = new AddImageGridAdapter(AddGrownRecordActivity.this, tmpBitmapList);
		 noScrollGridView.setAdapter(imgAdapter);
		 noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					
					//当最后一张图片都没有，则为添加图片状态
					if (position == photoList.size()) {
						//只能传四张图片
						if (position>=4) {
							Toast.makeText(AddGrownRecordActivity.this, "对不起，一次最多上传四张图片！", Toast.LENGTH_SHORT).show();
						} else {
							menuWindow = new SelectPicPopupWindow(AddGrownRecordActivity.this, itemsOnClick);
							menuWindow.showAtLocation(findViewById(R.id.rl_add_grownrecord),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
						
					} else {
						//点击对应项选择是否删除
						AlertDialog.Builder builder = new AlertDialog.Builder(AddGrownRecordActivity.this);
						builder.setTitle("确认 ");
						builder.setMessage("是否要删除该图片？");

						//点击确定的事件处理
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The same index is removed from both lists so thumbnails and
								// photo entries stay aligned.
								photoList.remove(position);
								tmpBitmapList.remove(position);
								imgAdapter.notifyDataSetChanged();
							}
						});

						//点击取消按钮事件
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.show();
					}
				}

			});
		 
		 //设置录音存放的路径
		 mRecordButton.setSavePath(soundSavePath);
		 //录音结束后的回调方法
		 mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				// The data source is set only after the first recording; later recordings
				// overwrite the same file, so the player already points at it.
				if (!haveRecorded) {
					try {
						rlRecordArea.setVisibility(View.VISIBLE);
						mPlayer.setDataSource(soundSavePath);
						seekBar.setMax(100);
					} catch (Exception e) {
						Toast.makeText(AddGrownRecordActivity.this, "录音完成后设置失败", Toast.LENGTH_SHORT).show();
					}
				}
				haveRecorded = true;
				
			}
		});
		 
		 //播放
		 ivPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each playback calls prepare and then start, because stop leaves the player
				// needing prepare again before the next start.
				if (!isPlaying) {
					try {
						mPlayer.prepare();
						mPlayer.start();
						voiceHandler.post(updateThread);
						isPlaying=true;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddGrownRecordActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					try {
						isPlaying=false;
						mPlayer.stop();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AddGrownRecordActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		 
		 //获取相机和相册打开参数
		 requestFlag = getIntent().getStringExtra("flag");
		 // Flag "1" opens the camera at once and "2" the gallery picker; any other value opens
		 // neither.
		 if (requestFlag.equals("1")) {
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				doTakePhoto();
			} else {
				Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
			}
		} else if (requestFlag.equals("2")) {
			doPickPhotoFromGallery();
		}
		 
	}
	
public String getUserid() {
		
		// Returns the stored user id, or "" when none was saved.
		SharedPreferences sharedPreferences = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
		        Context.MODE_PRIVATE); 
		return sharedPreferences.getString("userid", ""); 
	}

	private void findViewsById() {
		ivPlay = (ImageView)findViewById(R.id.iv_add_grownrecord_audition);
		etContent = (EditText)findViewById(R.id.et_add_grownrecord_content);
		rlRecordArea=(RelativeLayout)findViewById(R.id.rl_add_grownrecord_soundarea);
		seekBar=(SeekBar)findViewById(R.id.sb_add_grownrecord);
		// The seek bar only shows playback progress and cannot be dragged.
		seekBar.setEnabled(false);
		mRecordButton=(RecordButton)findViewById(R.id.rbn_add_grownrecord_record);
	}

	@Override
	public void fillData() {

	}


	/**
	 * Passes when the text is not empty or a recording exists; when both are missing it shows a
	 * toast and returns false.
	 */
	private boolean judgeData(){
		boolean isOk = false;
		if (etContent.getText().toString().equals("") && !haveRecorded) {
			Toast.makeText(this, "语音和文字至少要填写一项", Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		
		return isOk;
	}

	/*
	 * 从相册获取
	 */
	protected void doPickPhotoFromGallery() {
		
		try {
			Intent intent = new Intent(AddGrownRecordActivity.this, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
		
	}

	/*
	 * 用相机拍摄
	 */
	protected void doTakePhoto() {
		try {
			mCurrentPhotoFile = new File(PHOTO_DIR, PicUtil.getPhotoFileName());
			Intent intent = PicUtil.getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed picks leave both lists unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		//点击相册上传,将增加的图片的bitmap加入到集合中
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				
				// Each returned Item carries a photo ID for the thumbnail lookup and a path for
				// the orientation check.
				ArrayList<Item> tempFiles = data.getParcelableArrayListExtra("fileNames");
				
				//首先将添加图片去掉
				tmpBitmapList.remove(addNewPic);
				
				for (int i = 0; i < tempFiles.size(); i++) {
					
					// A MediaStore micro thumbnail is fetched by photo ID and then turned by the
					// angle read from the file at the photo's path.
					Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), tempFiles.get(i).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);//压缩图片
					int rotate = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());//图片角度
					bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
					tmpBitmapList.add(bitmap);
				}
				
				photoList.addAll(tempFiles);
				
				//将添加图片重新加入
				tmpBitmapList.add(addNewPic);
				
				imgAdapter.notifyDataSetChanged();
			} else {
				return;
			}
			break;
		//拍照返回数据,将图片的bitmap加入集合中
		case CAMERA_WITH_DATA:
			// The photo is loaded at once unless the file reference is null when the result
			// arrives, in which case loading waits 500 ms.
			long delayMillis = 0;
			if (mCurrentPhotoFile == null)
				delayMillis = 500;
			//延迟加载拍摄的图片
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					
					tmpBitmapList.remove(addNewPic);
					
					Item item = new Item();
					item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
					photoList.add(item);
					Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());//图片压缩
					int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());//图片角度
					bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
					tmpBitmapList.add(bitmap);
					
					//将增加图片重新加入
					tmpBitmapList.add(addNewPic);
					// Message 2 makes the handler refresh the grid after both lists have been
					// updated.
					Message msg = handler.obtainMessage(2);
					msg.sendToTarget();
				}
			}, delayMillis);
			
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created on the main thread, so the delayed camera runnable and the grid refresh for message
	 * 2 run on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				imgAdapter.notifyDataSetChanged();
				break;

			}

		}

	};
	Handler voiceHandler = new Handler();
	/**
	 * 选取图片的popupwindow
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is closed before either choice starts its activity.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// The camera is used only when external storage is mounted, since the photo file
				// is written there.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					Toast.makeText(AddGrownRecordActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_pick_photo:
				doPickPhotoFromGallery();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Holds the activity's own tmpBitmapList rather than a copy, so notifyDataSetChanged shows
	 * whatever the activity has added or removed.
	 */
	private class AddImageGridAdapter extends BaseAdapter {

		private Context context;
		private List<Bitmap> imageList = new ArrayList<Bitmap>();

		public AddImageGridAdapter(Context context, List<Bitmap> imageList) {
			this.context = context;
			this.imageList = imageList;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {

			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused and only its bitmap is replaced.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_add_grownrecord, null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_item_add_grownrecord);

			imageView.setImageBitmap(imageList.get(position));

			return convertView;
		}

		public List<Bitmap> getImageList() {
			return imageList;
		}

	}
	
	/**
	 * Runs on the Timer's thread 1500 ms after a successful post, opening the record list and
	 * closing this screen.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Intent it = new Intent(AddGrownRecordActivity.this,GrownRecordActivity.class);
			startActivity(it);
			finish();
		}
	};
	
	Runnable updateThread=new Runnable(){
    	@Override
    	public void run() {
    		// Playback position as a percentage of duration, for example 1500 ms of 6000 ms gives
    		// 1500*100/6000 = 25.
    		int baifenbi=(mPlayer.getCurrentPosition()*100)/mPlayer.getDuration();
    		Log.d("AddGrownRecordActivity", ""+baifenbi);
    		seekBar.setProgress(baifenbi);
    		// The next tick is queued before the stop check, so removeCallbacks below cancels that
    		// queued tick once playback has ended.
    		handler.postDelayed(updateThread, 100);
    		if (!mPlayer.isPlaying()) {
				handler.removeCallbacks(updateThread);
				seekBar.setProgress(0);
				mPlayer.stop();
				isPlaying=false;
			}
    	}
    	
    };
	
	/**
	 * Uploads the voice file and each photo one at a time, then posts the record with the returned
	 * file names. It returns the server reply, or "" when an upload gave no name.
	 */
	private class UploadGrownRecordTask extends AsyncTask<String, Void, String> {
		
		/**
		 * The photoList field hides the activity's list; it is the copy handed over at submit.
		 */
		private boolean haveRecord, havePhotos;
		private String voiceUrl;
		private List<Item> photoList;
		
		private String voiceFilenames = "";
		private String photosFilenames = "";
		private int uploadFileCount = 0;
		private String voiceResult = "";
		private String photoResult = "";

		public UploadGrownRecordTask(boolean haveRecord, String voiceUrl, boolean havePhotos, List<Item> photoList) {
			this.haveRecord = haveRecord;
			this.voiceUrl = voiceUrl;
			this.havePhotos = havePhotos;
			this.photoList = photoList;
			
		}

		@Override
		protected String doInBackground(String... params) {	
			
			if (haveRecord) {
				// params[0] is the user id; the returned name becomes voiceFilenames, which starts
				// as "".
				voiceResult = new FileUploadSound().readFileUpload(voiceUrl, 0, 3, "", params[0]);
				if (voiceFilenames.equals("")) {
					voiceFilenames = voiceResult;
				}
			}
			
			for (int i = 0; i < photoList.size(); i++) {
				Item item = photoList.get(i);
				photoResult = new FileUploadPhoto().readFileUpload(item.getPhotoPath(), 0, 2,
						"", params[0]);
				Log.d("AddGrownRecordActivity", "\u8fd9\u91cc\u6700\u91cd\u8981\u7684 Log\u4e86\u653b\u51fb\u65b9\u6211\u997f\u5c06\u8985\u989d\u6211 -\u300b" + photoResult);
				if (photoResult.equals("")) {//有一张上传失败就不再发布
					break;
				}
				// 更新全局图片文件名集合等信息
				if (photosFilenames.equals("")) {
					
					// Names are joined with commas in upload order, for example a.jpg then b.jpg
					// gives "a.jpg,b.jpg".
					photosFilenames += photoResult;
					
				} else {
					photosFilenames += "," + photoResult;
				}
				uploadFileCount++;
			}
			
			// A record without photos is posted as it is. With photos, the loop stops at an upload
			// that gave no name; that, or a voice upload that gave none, skips the record post, and
			// the method returns "".
			if ((photoList.isEmpty() || !photoResult.equals("")) && (!haveRecord || !voiceResult.equals(""))){
			
				// ASCII double quotes in the text are replaced with “ before the record is posted,
				// and the reply string becomes the task result.
				return new WebApi().sendGrownRecordTask("FileGrowth",getUserid(), etContent.getText()
						.toString().replace("\"", "“"), photosFilenames, voiceFilenames);
			}else {
				return "";
			}
		}
		
		@Override
		protected void onPreExecute() {

			// The dialog is shown before the background work starts and dismissed in onPostExecute
			// whatever the result.
			pDialog = ProgressDialog.show(AddGrownRecordActivity.this, "请稍候",
					"数据上传中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// 得到结果
			pDialog.dismiss();
			// Only "true", "false" and "" give a toast; any other reply only closes the dialog.
			if (result.equals("true")) {
				Toast.makeText(AddGrownRecordActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();    
				timer.schedule(task,1500); 
			} else if (result.equals("false")) {
				Toast.makeText(AddGrownRecordActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
			} else if (result.equals("")) {
				Toast.makeText(AddGrownRecordActivity.this, "由于网络原因，发布失败，请检查网络或者 稍后重试！",
						Toast.LENGTH_SHORT).show();
			}

		};
	}
	
 
}
