/*
 * Lets the user choose photos from an album screen or the camera, previews them in a grid, and
 * publishes them with a text as a growth record. Two lists move in step: photoList holds the
 * chosen items with their file paths, and tmpBitmapList holds their preview bitmaps followed by
 * the add tile, so the add tile sits at grid position photoList.size(). The intent's flag can open
 * the camera or album right away, and onActivityResult adds the returned photos to both lists and
 * refreshes the grid. Submitting runs UploadGrownRecordPhotoTask, which uploads each photo, sends
 * the record with the joined server file names and, on success, opens NewGrownRecordActivity after
 * a short delay.
 */
package com.solraren.ainuo.activityb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.utils.FileUploadPhoto;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.utils.PicUtil;
import com.solraren.ainuo.view.NoScrollGridView;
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

public class AddGrownRecordPhotoActivity extends BaseActivity{
	/**分享图片的列表*/
	private ArrayList<Bitmap> tmpBitmapList=new ArrayList<Bitmap>();
	/**
	 * Index i here matches index i in tmpBitmapList, so deleting a photo removes the same index
	 * from both lists.
	 */
	private ArrayList<Item> photoList=new ArrayList<Item>();
	private NoScrollGridView noScrollGridView;
	private AddImageGridAdapter imgAdapter;
	private EditText etContent;
	private SelectPicPopupWindow menuWindow; 
	private final int  PIC_VIEW_CODE = 2026;
	private final int  PHOTO_PICKED_WITH_DATA = 3021;//从相册获得照片
	private final int  CAMERA_WITH_DATA = 3023;//照相获得照片
	private final int  SELECTED_BABYS = 3033;
	private ProgressDialog pDialog;
	private Bitmap addNewPic;
	private ImageView imageView;
	/**
	 * Set by doTakePhoto before the camera starts and read when its result arrives, so it must
	 * survive a rebuild of this screen.
	 */
	private File mCurrentPhotoFile;
	//拍摄照片默认储存的路径
		private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.photo.choosephotos");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 相机打开时本页可能被重建，拍照文件要留到重建后的onActivityResult
		if (savedInstanceState != null)
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photoFile");
		initView();
		setListener();
		fillData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putSerializable("photoFile", mCurrentPhotoFile);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_add_grownrecordphoto);
		setTitleBarTitle("成长记录");
		setTitleBarRightImage(getResources().getDrawable(R.drawable.navigation_submit));
		// Creates the folder for camera shots before doTakePhoto places a file in it.
		PHOTO_DIR.mkdirs();
	}
	
	@Override
	public void setListener() {

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

		rl_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击完成后，隐藏软键盘******
				View view =  getWindow().peekDecorView();  
				if (view != null) {  
				    InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				    inputmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);  
				} 

	        	if (NetworkUtils.isNetworkConnected(AddGrownRecordPhotoActivity.this)) {
					if (judgeData() != false) {
					    for(int i=0;i<photoList.size();i++){
					    	Log.d("AddGrownRecordPhotoActivity 143", "图片列表是->"+photoList.get(i).getPhotoPath().toString());
					    }
					    // The task is given a copy of photoList, so a photo deleted during the upload
					    // does not change the list it reads.
					    new UploadGrownRecordPhotoTask(new ArrayList<Item>(photoList),etContent.getText().toString()).execute(getUserid());
					}

				} else {
					Toast.makeText(AddGrownRecordPhotoActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewsById();
		noScrollGridView=(NoScrollGridView) findViewById(R.id.ngv_add_grownrecordphoto);		

		// The add tile is the only bitmap at start, so the grid first shows just the "+" item at
		// position 0.
		addNewPic=BitmapFactory.decodeResource(getResources(), R.drawable.add_new_pic);
		tmpBitmapList.add(addNewPic);
		imgAdapter=new AddImageGridAdapter(AddGrownRecordPhotoActivity.this, tmpBitmapList);
		noScrollGridView.setAdapter(imgAdapter);
		noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position,
					long id) {
				//选中最后一项"+"时，添加图片
				if(position==photoList.size()){
					 if(position>=4){
							Toast.makeText(AddGrownRecordPhotoActivity.this, "对不起，一次最多上传四张图片!", Toast.LENGTH_SHORT).show();
					 }else{
						 menuWindow = new SelectPicPopupWindow(AddGrownRecordPhotoActivity.this, itemsOnClick);
						 //显示窗口
						 menuWindow.showAtLocation(AddGrownRecordPhotoActivity.this.findViewById(R.id.rl_add_grownrecord_photo), 
						 Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);						 
						 }
				}else{//点击已添加的图片时，进行删除操作
					AlertDialog.Builder builder = new AlertDialog.Builder(AddGrownRecordPhotoActivity.this);  
		            builder.setTitle("确认 ");  
		            builder.setMessage("是否要删除该图片？");  
		            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {
		                	// Both lists drop the same index so later previews stay aligned with
		                	// their photos; the add tile is untouched because position is below
		                	// photoList.size().
		                	photoList.remove(position);
		                	tmpBitmapList.remove(position);
		                	imgAdapter.notifyDataSetChanged();
		                }  
		            });  
		            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {  
		                }  
		            });  
		            builder.show();}
				
			}
		});
		// "1" opens the camera and "2" the album as soon as the screen opens; any other value just
		// shows the empty grid.
		String requestFlag = getIntent().getStringExtra("flag");
		if (requestFlag.equals("1")){
			//跳转并进行拍照操作
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				doTakePhoto();
			}else{
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();}
		} else if(requestFlag.equals("2")){
		//跳转并进行打开相册操作
	         doPickPhotoFromGallery();
		}
	}
	
    public String getUserid() {
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Context.MODE_PRIVATE);
		// Returns an empty string when no user id has been stored.
		return sp.getString("userid", "");
	}
    
    
	private void findViewsById() {

		etContent = (EditText) findViewById(R.id.et_add_grownrecordphoto_content);
		
	}	

	@Override
	public void fillData() {

	}	
	
	private boolean judgeData() {
		boolean flag;
		// Only an empty selection is refused; the text may be empty.
		if (photoList.size() < 1) {
			Toast.makeText(this, "必须包含至少一张图片！", Toast.LENGTH_SHORT).show();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
	
    //为弹出窗口实现监听类
  	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

  		public void onClick(View v) {
  			// The popup is closed before either action so it is not left over the camera or album
  			// screen.
  			menuWindow.dismiss();
  			switch (v.getId()) {
  			case R.id.btn_take_photo:
  				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
  					doTakePhoto();
  	    		} else {
  				    Toast.makeText(AddGrownRecordPhotoActivity.this, "没有SD卡",
  					Toast.LENGTH_SHORT).show();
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
	 * 
	 * @Description: 添加图片
	 */
	private class AddImageGridAdapter extends BaseAdapter{
		
		/**
		 * The constructor replaces this list with the caller's list, so the adapter reads
		 * tmpBitmapList itself and sees its changes after notifyDataSetChanged.
		 */
		private List<Bitmap> imageList = new ArrayList<Bitmap>();
		private Context context;
		public AddImageGridAdapter(Context context,List<Bitmap> imageList) {
			this.context=context;
			this.imageList=imageList;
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
			// Recycled item views are reused and only their bitmap is replaced.
			if (convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_add_grownrecord, null);
			}
			ImageView imageView=(ImageView) convertView.findViewById(R.id.iv_item_add_grownrecord);
			imageView.setImageBitmap(imageList.get(position));
			return convertView;			
		}
		
		public List<Bitmap>getImageList(){
			return imageList;			
		}		
	}
	
	/* Photo album for selecting photos */
	protected void doPickPhotoFromGallery() {
			// The album screen is expected to return the chosen items in the "fileNames" extra
			// read in onActivityResult.
			Intent intent = new Intent(this,
					com.photo.choosephotos.photo.PhotoAlbumActivity.class);
		try {
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
		}
	}

	/*
	 * Use the camera to take photos
	 */
	protected void doTakePhoto() {
		try {
			// Each shot gets a new file name, and the camera writes the full image to this file
			// rather than returning it in the intent.
			mCurrentPhotoFile = new File(PHOTO_DIR, PicUtil.getPhotoFileName());
			Intent intent = PicUtil.getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent,CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}	
	
	/**
	 * 处理相册选图和拍照返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Cancelled or failed results are ignored, leaving both lists as they were.
	    if(Activity.RESULT_OK==resultCode){
	    	switch (requestCode) {
			case SELECTED_BABYS:
	
				break;
			case PHOTO_PICKED_WITH_DATA:
				if(data!=null){
					 ArrayList<Item> tempFiles = data.getParcelableArrayListExtra("fileNames");
					 // The add tile is taken off first and re-added after the new previews, so it
					 // stays last; for example [A, +] plus two picks becomes [A, B, C, +].
					 tmpBitmapList.remove(addNewPic);		                     
					 for(int i = 0;i < tempFiles.size();i++){
						 // Previews come from the MediaStore micro thumbnail for the item's ID,
						 // then are turned by the orientation read from the photo file.
						 Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), tempFiles.get(i).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
					 	 int rotate = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
					 	 bitmap = PictureManageUtil.rotateBitmap(bitmap,rotate );
					 	 tmpBitmapList.add(bitmap);
					 	 }
					photoList.addAll(tempFiles);
					tmpBitmapList.add(addNewPic);
					imgAdapter.notifyDataSetChanged();
				}else{
					return;
				}
				break;
			case CAMERA_WITH_DATA://照相获得照片
				// The runnable runs at once when the photo file is known, and after 500 ms when
				// mCurrentPhotoFile is still null.
				long delayMillis=0;
				 if (mCurrentPhotoFile==null){
					 delayMillis=500;
				 }
				 
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {						 
						tmpBitmapList.remove(addNewPic);//先移除加号+图标	
						
						// A camera item carries only its path, which is all the upload task reads.
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						// The preview is a compressed copy of the full photo, turned to match its
						// recorded orientation.
						Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
					 	int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
					 	bitmap = PictureManageUtil.rotateBitmap(bitmap,rotate);
						tmpBitmapList.add(bitmap);
						tmpBitmapList.add(addNewPic); 							
						// The grid refresh goes through the handler's message 2 rather than
						// calling the adapter here.
						Message msg=handler.obtainMessage(2);
						msg.sendToTarget();
						
					}
				},delayMillis);				
				break;			 		
			default:
				break;
			}			 

		    super.onActivityResult(requestCode, resultCode, data);// 注意，在重写该方法时，一定要要写该句，否则在添加fragment时，fragment的onActivityResult会失效
	    }       
	}
	
	/**
	 * Message 2 is the only case handled; it redraws the grid after a camera photo is added.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				imgAdapter.notifyDataSetChanged();
				break;
			}
		}
	};	
	
    /**
     * 上传成长记录的图片及内容
     * 
     */
	private class UploadGrownRecordPhotoTask extends AsyncTask<String, Void, String> {
		private String photosFilenames="";
		private boolean havePhotos;
		private String photoResult="";
		private List<Item>photoList;
		private String content="";
		public UploadGrownRecordPhotoTask(List<Item> photoList,String content) {
			this.photoList=photoList;
			this.content=content;

		}

		protected String doInBackground(String... params) {
			for(int i=0;i<photoList.size();i++){
				Item item=photoList.get(i);
				// Each photo is uploaded in turn; the returned string is the server's name for the
				// file, and an empty string means that upload failed.
				photoResult=new FileUploadPhoto().readFileUpload(item.getPhotoPath(), 0, 2,"",params[0]);
				Log.d("AddGrownRecordPhotoActivity", "上传图片 返回的结果是 -》"+photoResult);
				Log.d("AddGrownRecordPhotoActivity", "上传图片的 url 是－》"+item.getPhotoPath());
				if(photoResult.equals("")){//有一张上传失败就不再发布
					break;
				}
				// Names are joined with commas, so results "a.jpg" then "b.jpg" give
				// "a.jpg,b.jpg".
				if(photosFilenames.equals("")){
					photosFilenames+=photoResult;
				}else{
					photosFilenames+=","+photoResult;
			    }
			}
			String result="";
			// The loop stops at an upload that gave no name; the record is then not sent and the
			// empty result is reported as a network failure.
			if (!photoResult.equals("")){
				// Sends the text and the joined file names as one record; its reply string goes to
				// onPostExecute.
				result=new WebApi().sendGrownRecordTask("FileGrowth", params[0],content,photosFilenames,"");//照片及记录上传
			}			
			return result;
		}

		protected void onPreExecute() {
			// The dialog can be cancelled with the back key but not by touching outside it.
			pDialog = ProgressDialog.show(AddGrownRecordPhotoActivity.this, "请稍候", "数据上传中。。。", true,true);
			pDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// "true" and "false" are the expected server replies and "" means nothing was sent or
			// the request gave no reply; any other string shows no message.
			if (result.equals("true")) {
				Toast.makeText(AddGrownRecordPhotoActivity.this, "发布成功",Toast.LENGTH_SHORT).show();
				Timer timer = new Timer();
				// The 1500 ms delay leaves the success toast visible before this screen is
				// replaced.
				timer.schedule(task, 1500);
			}else if (result.equals("false")) {
				Toast.makeText(AddGrownRecordPhotoActivity.this, "发布失败",Toast.LENGTH_SHORT).show();
			}else if (result.equals("")) {
				Toast.makeText(AddGrownRecordPhotoActivity.this, "由于网络原因，发布失败，请检查网络或者 稍后重试！",Toast.LENGTH_SHORT).show();
			}
		}
	}	

	TimerTask task = new TimerTask() {
		public void run() {
			// Opens NewGrownRecordActivity and closes this screen, so back does not return to the
			// finished form.
			Intent it = new Intent(AddGrownRecordPhotoActivity.this,NewGrownRecordActivity.class);
		    startActivity(it);
			finish();
		}
	};	
	
}
