/*
 * Shows the cached profile of the logged-in user and lets them change sex, birthday, signature and
 * head image, then sends the changes to a server. Profile values are read from the
 * "MAP_SHARE_LOGIN_TAG" preferences into ds, shown in the fields, and edited through a two-item
 * sex list, a date picker and a camera or gallery chooser. The right title-bar button starts
 * UpdatePersonInfoTask with the user id, encoded image, changed birthday and encoded signature,
 * and hands it recordHandler. recordHandler reacts to UPLOAD_USERINFORMATION by saving the values
 * through CommonActivityUtil and closing the progress dialog. selectedBitmap, birthdayToUpload and
 * pDialog carry state from the pick and submit steps to that handler.
 */
package com.solraren.ainuo.activityb;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.UpdatePersonInfoTask;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.Base64;
import com.solraren.ainuo.utils.CommonActivityUtil;
import com.solraren.ainuo.utils.ImageTools;
import com.solraren.ainuo.utils.Img2Binary;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SetPersonalInfoActivity extends BaseActivity {
	/**
	 * Snapshot of the cached profile, loaded once in initView; submit compares the birthday field
	 * against it, and setClick parses its birthday.
	 */
	private DataStruct ds;
	private Display display;
	private EditText etUsername;
	private EditText etSex;
	private EditText etBirthday;
	private EditText etSignature;
	private TextView tvChangePic;
	private CircleImageView civHeadimg;
	private TextView tvSignatureCount;
	/**
	 * Only ever assigned true, in initView, so the submit and image-chooser paths are always open.
	 */
	private boolean isEdit;
	private ImageDownLoader imageDownLoader;
	/**
	 * Request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	private static final int REQUEST_CODE_PICK_IMAGE = 2;
	/**
	 * Used only in the counter text, so for example 12 characters show as "(12/50)".
	 */
	private static final int SIGNATURELENGTH_LIMIT = 50;
	public final static int UPLOAD_USERINFORMATION = 119;
	/**
	 * The index picked in the sex dialog selects the text written into etSex.
	 */
	final String[] arraySex = new String[] { "男", "女" };
	/**
	 * 300x300 centre crop of the chosen photo; stays null until the user picks one.
	 */
	private Bitmap selectedBitmap;
	private ProgressDialog pDialog;
	private String base64Signature = "";
	private int count = 0;
	/**
	 * Stays "" unless a submit sees a birthday differing from the cached one; the handler saves
	 * this same value.
	 */
	private String birthdayToUpload = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setClick, because it sets the layout and loads ds, which the
		// birthday listeners parse when they are created.
		initView();
		setListener();
		fillData();
		setClick();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_setpersonalinfo);
		setTitleBarTitle("个人信息");
		setTitleBarRightImage(getResources().getDrawable(R.drawable.icon_top_right_submit));
		etUsername = (EditText) findViewById(R.id.et_setperson_username);
		etSex = (EditText) findViewById(R.id.et_setperson_sex);
		etBirthday = (EditText) findViewById(R.id.et_setperson_birthday);
		etSignature = (EditText) findViewById(R.id.et_setperson_signature);
		civHeadimg = (CircleImageView) findViewById(R.id.civ_setperson_headimg);
		civHeadimg.setFrameColor(Color.rgb(184, 224, 149));
		civHeadimg.setFrameWidth(10);
		tvChangePic = (TextView) findViewById(R.id.tv_setperson_changepic);
		tvSignatureCount = (TextView) findViewById(R.id.tv_setperson_signaturecount);
		display = getWindowManager().getDefaultDisplay();
		isEdit = true;

		ds = getMetaDataFromFile();
		etUsername.setText(ds.userName);
		etSex.setText(ds.sex);
		etBirthday.setText(ds.birthday);
		etSignature.setText(ds.signature);
		imageDownLoader = new ImageDownLoader(this, display);
		imageDownLoader.loadImage(civHeadimg, ds.headImg, this);
		// The user name is shown but cannot be edited.
		etUsername.setEnabled(false);
		// Added after the cached signature is set, so only later edits refresh the counter.
		etSignature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tvSignatureCount.setText("(" + s.length() + "/" + SIGNATURELENGTH_LIMIT + ")");
			}
		});

	}

	@Override
	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetPersonalInfoActivity.this.finish();
				SetPersonalInfoActivity.this.overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);

			}
		});
		rl_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection the tap does nothing and no dialog appears.
				if (isEdit) {
					if (NetworkUtils.isNetworkConnected(SetPersonalInfoActivity.this)) {
						// Cancelable with the back key but not by touching outside; recordHandler
						// dismisses it.
						pDialog = ProgressDialog.show(SetPersonalInfoActivity.this, "请稍候",
								"数据上传中。。。", true, true);
						pDialog.setCanceledOnTouchOutside(false);
						// The signature is sent as Base64 of its default-charset bytes, with any
						// spaces removed from the encoded text.
						base64Signature = Base64.encode(etSignature.getText().toString().getBytes())
								.replace(" ", "");
						// The birthday is sent only when it differs from the cached value.
						if (!etBirthday.getText().toString().equals(ds.birthday)) {
							birthdayToUpload = etBirthday.getText().toString();
						}
						Log.d("SetPersonalInfoActivity", "headimg="
								+ Img2Binary.bitmapToBase64(selectedBitmap));
						// The task receives one String array in this order: user id, head image,
						// birthday, signature.
						new UpdatePersonInfoTask(SetPersonalInfoActivity.this, recordHandler)
								.execute(new String[] { getUserid(),
										Img2Binary.bitmapToBase64(selectedBitmap), birthdayToUpload,
										base64Signature });

						if (isEdit) {
							tvSignatureCount.setVisibility(View.VISIBLE);
						} else {
							tvSignatureCount.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
		civHeadimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdit) {
					// Item 0 opens the camera, item 1 the gallery.
					new AlertDialog.Builder(SetPersonalInfoActivity.this).setItems(
							new String[] { "拍照", "从图库上传" }, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case 0:
											getImageFromCamera();
											break;
										case 1:
											getImageFromAlbum();
											break;
										default:
											break;
									}

								}
							}).show();
				}

			}
		});
	}

	// 从相机取图片
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// The photo is written to external storage, so the camera is started only when it is
		// mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			// onActivityResult decodes this same "image.jpg" path, so both places must name the
			// same file.
			Uri nowUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, nowUri);
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	// 从相册取图片
	protected void getImageFromAlbum() {
		Intent getImage = new Intent(Intent.ACTION_PICK);
		getImage.setType("image/*");
		startActivityForResult(getImage, REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored, leaving the current image.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CAPTURE_CAMEIA: // 调用相机拍照
					Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
							+ "/image.jpg");
					// Scaling must come before recycle, since the crop is made from the full
					// bitmap.
					selectedBitmap = ImageTools.centerSquareScaleBitmap(bitmap, 300);
					bitmap.recycle();
					civHeadimg.setImageBitmap(selectedBitmap);
					break;
				case REQUEST_CODE_PICK_IMAGE: // 直接从相册获取
					ContentResolver resolver = getContentResolver();
					// The gallery result carries the picked image as a content Uri.
					Uri originalUri = data.getData(); // 获得图片的uri
					Bitmap bm = null;// 显得到bitmap图片
					try {
						bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);
						if (bm != null) {
							selectedBitmap = ImageTools.centerSquareScaleBitmap(bm, 300);
							bm.recycle();
							civHeadimg.setImageBitmap(selectedBitmap);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(SetPersonalInfoActivity.this, "图片未找到。。。",
								Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(SetPersonalInfoActivity.this, "图片读取错误。。。",
								Toast.LENGTH_SHORT).show();

						e.printStackTrace();
					}

					break;

			}
		}

	}

	public String getUserid() {
		// An absent user id is sent as an empty string.
		SharedPreferences sp = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sp.getString("userid", "");
	}

	/**
	 * 设置点击事件
	 */
	public void setClick() {
		etBirthday.setOnClickListener(new View.OnClickListener() {
			// The birthday is parsed once, when setClick runs, from the cached "year-month-day"
			// string; without such a value (none cached yet) the picker opens at today's date.
			String[] sarray = (ds.birthday.matches("\\d+-\\d+-\\d+") ? ds.birthday
					: new SimpleDateFormat("yyyy-MM-dd").format(new Date())).split("-");
			// The stored month is 1-based while DatePickerDialog expects 0-based, hence month - 1
			// below; "1990-5-7" opens at year 1990, month index 4, day 7.
			int year = Integer.parseInt(sarray[0]);
			int month = Integer.parseInt(sarray[1]);
			int day = Integer.parseInt(sarray[2]);

			@Override
			public void onClick(View v) {
				new DatePickerDialog(SetPersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Log.d("SetPersonalInformationActivity", "点击了修改生日");
						// onDateSet gives a 0-based month, so +1 restores it; the result is
						// unpadded, such as "1990-5-7", which still matches the parse pattern.
						etBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}

				}
				// 设置初始日期
						, year, month - 1, day).show();
			}
		});
		// Opens the same picker when the field gains focus; its start date is parsed separately
		// but also once, so it reopens at the cached date, not at a newly chosen one.
		etBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			String[] sarray = (ds.birthday.matches("\\d+-\\d+-\\d+") ? ds.birthday
					: new SimpleDateFormat("yyyy-MM-dd").format(new Date())).split("-");
			int year = Integer.parseInt(sarray[0]);
			int month = Integer.parseInt(sarray[1]);
			int day = Integer.parseInt(sarray[2]);

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					new DatePickerDialog(SetPersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							Log.d("SetPersonalInformationActivity", "点击了修改生日");
							etBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, year, month - 1, day).show();
				}
			}
		});
		// A tap opens the two-item list and writes the chosen entry into the field.
		etSex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SetPersonalInfoActivity.this).setTitle("请选择性别：")
						.setItems(arraySex, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.d("SetPersonalInformationActivity", "你选择了-》" + arraySex[which]);
								etSex.setText(arraySex[which]);
							}
						}).show();
			}
		});
		// The same list also opens when the field gains focus.
		etSex.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new AlertDialog.Builder(SetPersonalInfoActivity.this).setTitle("请选择性别：")
							.setItems(arraySex, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.d("SetPersonalInformationActivity", "你选择了-》" + arraySex[which]);
									etSex.setText(arraySex[which]);
								}
							}).show();
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where touching views and showing toasts is allowed.
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A "true" result saves with an empty third field, while any other result except
				// "false" and the empty one of a failed request is saved as that third field,
				// after which success is shown.
				case UPLOAD_USERINFORMATION:
					// The task's reply is read from the "result" key of the message bundle.
					String result = msg.getData().getString("result");
					Log.d("SetPersonInfoActivity.recordHandler", "返回的结果是:" + result);
					if (result.equals("true")) {
						Toast.makeText(SetPersonalInfoActivity.this, "信息修改成功!", Toast.LENGTH_SHORT).show();
						// The plain signature text is saved, not its Base64 form sent to the
						// server.
						new CommonActivityUtil(SetPersonalInfoActivity.this)
								.saveSharePreferencesUserInfo(etSex.getText().toString(), birthdayToUpload, "",
										etSignature.getText().toString());
					} else if (result.equals("false") || result.equals("")) {
						Toast.makeText(SetPersonalInfoActivity.this, "信息修改失败！", Toast.LENGTH_SHORT).show();
					} else {
						// Here the server's reply string itself is stored as the third saved
						// value.
						new CommonActivityUtil(SetPersonalInfoActivity.this)
								.saveSharePreferencesUserInfo(etSex.getText().toString(), birthdayToUpload, result,
										etSignature.getText().toString());
						Toast.makeText(SetPersonalInfoActivity.this, "信息修改成功!", Toast.LENGTH_SHORT).show();
					}
					// 消除进度条
					if (pDialog != null) {
						pDialog.dismiss();
					}
					break;
			}
		}
	};

	/**
	 * Does nothing; initView already fills the fields from the cache.
	 */
	@Override
	public void fillData() {
	}

	/**
	 * 从本地缓存读取用户的基本信息
	 * 
	 * @return 用户基本信息
	 */
	private DataStruct getMetaDataFromFile() {
		// Reads the same preferences file that getUserid uses.
		DataStruct ds = new DataStruct();
		// Every field defaults to an empty string when its key is absent.
		SharedPreferences share = this.getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		ds.userName = share.getString("ParentName", "");
		ds.headImg = share.getString("headImg", "");
		ds.sex = share.getString("Sex", "");
		ds.signature = share.getString("signature", "");
		ds.birthday = share.getString("birthday", "");
		return ds;
	}

	/**
	 * Plain holder for the five cached profile strings.
	 */
	class DataStruct {
		String userName;
		String headImg;
		String sex;
		String birthday;
		String signature;
	}
}
