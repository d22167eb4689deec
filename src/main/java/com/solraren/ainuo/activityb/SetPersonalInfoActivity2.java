/*
 * Loads a baby-and-parent profile for the logged-in user, shows it, and lets the user change the
 * parent birthday, the signature and the two head images before uploading them. onCreate runs
 * initView, which binds the views and starts LoadPersonalBasicInfos, then setListener. Both async
 * tasks are given recordHandler, which handles LOAD_INFOS, LOAD_ERRORS and UPLOAD_USERINFORMATION
 * messages. Loaded data fills the fields and only then attaches the birthday pickers through
 * setClick. Tapping a head image sets whichOne, and onActivityResult uses it to decide which of
 * the two bitmaps a camera or album photo replaces.
 */
package com.solraren.ainuo.activityb;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadPersonalBasicInfos;
import com.solraren.ainuo.asynctask.UpdatePersonalInfoTask2;
import com.solraren.ainuo.bean.BabyParentInfoItem;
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

/**
 * 修改个人信息界面
 */
public class SetPersonalInfoActivity2 extends BaseActivity {
	/**
	 * Created in initView and used to load both head images from the URLs in the loaded item.
	 */
	private ImageDownLoader imageDownLoader;
	/**
	 * Message codes for recordHandler: 119 carries the upload reply under "result", 291 carries
	 * the loaded BabyParentInfoItem under "babyparentinfo", and 290 reports a failed load.
	 */
	public final static int UPLOAD_USERINFORMATION = 119;
	public final static int UPLOAD_ERRORS = 288;
	public final static int UPLOAD_SUCCESS = 289;
	public final static int LOAD_ERRORS = 290;
	public final static int LOAD_INFOS = 291;

	/**
	 * Null until a LOAD_INFOS message arrives.
	 */
	private BabyParentInfoItem item;
	private EditText etBabyName, etBabySex, etBabyBirthday;

	private EditText etParentName, etParentRelation, etParentBirthday,
			etSignature;
	private CircleImageView civBabyHeadImg, civParentHeadImg;
	/**
	 * selectedBitmap holds the latest processed photo. The baby and parent bitmaps hold what
	 * submit sends and stay null until the user picks a photo for that slot.
	 */
	private Bitmap selectedBitmap, selectedBabyBitmap, selectedParentBitmap;
	private TextView tvSignatureCount;

	/**
	 * Request codes that let onActivityResult tell a camera result from an album pick.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;
	private static final int REQUEST_CODE_PICK_IMAGE = 2;
	/**
	 * Only shown as the denominator of the signature counter.
	 */
	private static final int SIGNATURELENGTH_LIMIT = 50;
	private String base64Signature = "";
	private int count = 0;
	/**
	 * Copied from the field at submit time, so the handler saves the same birthday that was sent
	 * even if the field changes while the upload runs.
	 */
	private String birthdayToUpload = "";
	/**
	 * Set just before the photo dialog opens. It stays 0 until a head image is tapped, and then
	 * neither bitmap is replaced.
	 */
	private int whichOne = 0;// 1是baby,2是parent

	/**
	 * Null before the first submit, hence the null check before dismissing it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Built during activity construction, so its messages are handled on the main thread and may
	 * touch the views.
	 */
	Handler recordHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_USERINFORMATION:
				String result = msg.getData().getString("result");
				Log.d("SetPersonInfoActivity.recordHandler", "返回的结果是:" + result);
				// "true" and "false" are the only fixed replies, and an empty one is a failed
				// request. Any other string is also treated as success and is saved as the third
				// user-info value.
				if (result.equals("true")) {
					Toast.makeText(SetPersonalInfoActivity2.this, "信息修改成功!",
							Toast.LENGTH_SHORT).show();
					CommonActivityUtil commonActivityUtil = new CommonActivityUtil(
							SetPersonalInfoActivity2.this);
					commonActivityUtil.saveSharePreferencesUserInfo("",
							birthdayToUpload, "", etSignature.getText()
									.toString());
				} else if (result.equals("false") || result.equals("")) {
					Toast.makeText(SetPersonalInfoActivity2.this, "信息修改失败！",
							Toast.LENGTH_SHORT).show();
				} else {
					CommonActivityUtil commonActivityUtil = new CommonActivityUtil(
							SetPersonalInfoActivity2.this);
					commonActivityUtil.saveSharePreferencesUserInfo("",
							birthdayToUpload, result, etSignature.getText()
									.toString());
					Toast.makeText(SetPersonalInfoActivity2.this, "信息修改成功!",
							Toast.LENGTH_SHORT).show();

				}
				// Reached after all three reply branches, so the progress dialog closes on success
				// and on failure alike.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case LOAD_INFOS:
				// Fills every field from the loaded item. The baby and parent name fields are
				// disabled, so these values are display-only.
				item = (BabyParentInfoItem) msg.getData().get(
						"babyparentinfo");
				etBabyName.setText(item.getBabyName());
				etBabySex.setText(item.getBabySex());

				etParentName.setText(item.getParentName());
				etParentRelation.setText(item.getParentRelation());
				etSignature.setText(item.getParentSignature());

				// Birthdays arrive as a date and a time separated by a space, and only the part
				// before the first space is shown. A null birthday throws inside the try, and then
				// neither birthday field is set.
				try {
					String[] babyBirthday = item.getBabyBirthday()
							.split(" ");
					String[] parentBirthday = item.getParentBirthday()
							.split(" ");
					etBabyBirthday.setText(babyBirthday[0]);
					etParentBirthday.setText(parentBirthday[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				imageDownLoader.loadImage(civBabyHeadImg,
						item.getBabyHead(), SetPersonalInfoActivity2.this);
				imageDownLoader.loadImage(civParentHeadImg,
						item.getParentHead(), SetPersonalInfoActivity2.this);
				// Attached only after loading so the pickers read the loaded birthday text when
				// they are built.
				setClick();
				break;
			case LOAD_ERRORS:
				Toast.makeText(SetPersonalInfoActivity2.this, "获取数据失败，请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	private boolean isEdit;

	/**
	 * Opens the same date picker on a click and on gaining focus, so the picker appears however
	 * the field is reached.
	 */
	private void setClick() {
		etParentBirthday.setOnClickListener(new View.OnClickListener() {
			// These fields are evaluated once, when the listener is built, so the picker always
			// opens at the date loaded from the server, not at a date picked later. Without a
			// "year-month-day" text (the server has none) it opens at today's date.
			String str = etParentBirthday.getText().toString();
			// The month is kept 1-based from the text and passed as month - 1, because
			// DatePickerDialog counts months 0 to 11.
			String[] sarray = (str.matches("\\d+-\\d+-\\d+") ? str
					: new SimpleDateFormat("yyyy-MM-dd").format(new Date())).split("-");
			int year = Integer.parseInt(sarray[0]);
			int month = Integer.parseInt(sarray[1]);
			int day = Integer.parseInt(sarray[2]);

			@Override
			public void onClick(View v) {
				new DatePickerDialog(SetPersonalInfoActivity2.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Log.d("SetPersonalInformationActivity", "点击了修改生日");
								// onDateSet adds 1 back, so picker month 6 is written as 7. Parts
								// are not zero-padded, e.g. month 7 and day 3 give "…-7-3", which
								// still matches the regex above.
								etParentBirthday.setText(new StringBuilder()
										.append(year).append("-")
										.append((monthOfYear + 1))
										.append("-").append(dayOfMonth));
							}
						}, year, month - 1, day).show();
			}

		});
		etParentBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			String str = etParentBirthday.getText().toString();
			String[] sarray = (str.matches("\\d+-\\d+-\\d+") ? str
					: new SimpleDateFormat("yyyy-MM-dd").format(new Date())).split("-");
			int year = Integer.parseInt(sarray[0]);
			int month = Integer.parseInt(sarray[1]);
			int day = Integer.parseInt(sarray[2]);

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Opens only on gaining focus, not on losing it.
				if (hasFocus) {
					new DatePickerDialog(SetPersonalInfoActivity2.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									Log.d("SetPersonalInformationActivity",
											"点击了修改生日");
									etParentBirthday.setText(new StringBuilder()
											.append(year).append("-")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth));
								}
							}, year, month - 1, day).show();
				}
			}

		});
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_setpersonalinfo2);
		setTitleBarTitle("修改信息");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_top_right_submit));

		etBabyName = (EditText) findViewById(R.id.et_setpersonalinfo_babyname);
		etBabySex = (EditText) findViewById(R.id.et_setpersonalinfo_babysex);
		etBabyBirthday = (EditText) findViewById(R.id.et_setpersonalinfo_babybirthday);
		civBabyHeadImg = (CircleImageView) findViewById(R.id.civ_setpersonalinfo_babyheadimg);
		civBabyHeadImg.setFrameColor(Color.rgb(184, 224, 149));
		civBabyHeadImg.setFrameWidth(10);

		etParentName = (EditText) findViewById(R.id.et_setpersonalinfo_parentname);
		etParentRelation = (EditText) findViewById(R.id.et_setpersonalinfo_parentrelations);
		etParentBirthday = (EditText) findViewById(R.id.et_setpersonalinfo_parentbirthday);
		etSignature = (EditText) findViewById(R.id.et_setpersoninfo_signature);
		civParentHeadImg = (CircleImageView) findViewById(R.id.civ_setpersonalinfo_parentheadimg);
		civParentHeadImg.setFrameColor(Color.rgb(184, 224, 149));
		civParentHeadImg.setFrameWidth(10);
		tvSignatureCount = (TextView) findViewById(R.id.tv_setpersonalinfo_signaturecount);
		imageDownLoader = new ImageDownLoader(this, getWindowManager()
				.getDefaultDisplay());

		// Leaves only the parent birthday, the signature and the two images editable. isEdit is
		// set true here and never changed, so submit always goes ahead.
		etBabyName.setEnabled(false);
		etBabyBirthday.setEnabled(false);
		etBabySex.setEnabled(false);
		etParentName.setEnabled(false);
		etParentRelation.setEnabled(false);
		isEdit = true;

		etSignature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText from LOAD_INFOS also fires this watcher, so the counter shows the loaded
				// signature's length, e.g. 12 characters gives "(12/50)".
				tvSignatureCount.setText("(" + s.length() + "/" + SIGNATURELENGTH_LIMIT + ")");

			}
		});
		// Starts loading before setListener runs. The result is handled later through
		// recordHandler.
		loadBasicData();
	}

	private void loadBasicData() {
		// Sends the stored user id, which is "" when no login has saved one.
		new LoadPersonalBasicInfos(this, recordHandler)
				.execute((new String[] { getUserid() }));

	}

	/**
	 * Reads "userid" from the login preferences file, defaulting to "".
	 */
	public String getUserid() {
		return getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE)
				.getString("userid", "");
	}

	@Override
	public void setListener() {
		// 返回按钮
		rl_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The custom transition is applied right after finish so it plays while this
				// screen closes.
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		// 右键的点击事件
		rl_forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (isEdit) {
					// Without a network the click does nothing and shows no message.
					if (NetworkUtils.isNetworkConnected(SetPersonalInfoActivity2.this)) {

						// Indeterminate and closable with Back but not by touching outside. No
						// cancel listener is set, so closing it does not stop the upload task.
						pDialog = ProgressDialog.show(
								SetPersonalInfoActivity2.this, "请稍候", "数据上传中。。。",
								true, true);
						pDialog.setCanceledOnTouchOutside(false);
						// Encodes the signature bytes in the platform default charset and strips
						// any spaces from the Base64 output.
						base64Signature = Base64.encode(etSignature.getText()
								.toString().getBytes()).replace(" ", "");
						birthdayToUpload = etParentBirthday.getText()
								.toString();
						// Array order is user id, baby image, parent image, birthday, then
						// signature. A head image the user never replaced is passed as a null
						// bitmap.
						new UpdatePersonalInfoTask2(SetPersonalInfoActivity2.this,
								recordHandler).execute(new String[] { getUserid(),
								Img2Binary.bitmapToBase64(selectedBabyBitmap),
								Img2Binary.bitmapToBase64(selectedParentBitmap),
								birthdayToUpload, base64Signature });
					} else {
						return;
					}
				}
			}
		});
		civBabyHeadImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before the dialog so the later activity result knows which head image to
				// replace. Dialog item 0 opens the camera and item 1 the album.
				whichOne = 1;
				new AlertDialog.Builder(SetPersonalInfoActivity2.this)
						.setItems(
								new String[] { "拍照", "从图库上传" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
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

		});
		civParentHeadImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				whichOne = 2;
				new AlertDialog.Builder(SetPersonalInfoActivity2.this)
						.setItems(
								new String[] { "拍照", "从图库上传" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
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
		});
	}

	// 拍照获取照片
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// Capture needs mounted external storage because the photo is written to a file there.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// The same "image.jpg" path is used for every capture, so each capture overwrites the
			// last, and onActivityResult reads it back from that path.
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "image.jpg"));
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	protected void getImageFromAlbum() {
		// Asks any app that can pick an image to return one. The result comes back with the image
		// URI in the intent data.
		Intent getImage = new Intent(Intent.ACTION_PICK, null);
		getImage.setType("image/*");
		startActivityForResult(getImage, REQUEST_CODE_PICK_IMAGE);

	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the previously chosen bitmap stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE_CAMEIA:

				// The file is decoded, rotated by the degree ImageTools reads from the same path,
				// and passed to centerSquareScaleBitmap with 300.
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory() + "/image.jpg");
				int degree = ImageTools.getBitmapDegree(Environment
						.getExternalStorageDirectory() + "/image.jpg");
				selectedBitmap = ImageTools.centerSquareScaleBitmap(
						ImageTools.rotateBitmapByDegree(bitmap, degree), 300);
				// The full-size decode is recycled once the smaller processed bitmap exists.
				bitmap.recycle();

				if (whichOne == 1) {
					selectedBabyBitmap = selectedBitmap;
					civBabyHeadImg.setImageBitmap(selectedBabyBitmap);
				} else if (whichOne == 2) {
					selectedParentBitmap = selectedBitmap;
					civParentHeadImg.setImageBitmap(selectedParentBitmap);
				}
				break;
			case REQUEST_CODE_PICK_IMAGE:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得图片的uri
				try {
					// The bitmap is read through the content resolver from the URI. Only the
					// rotation lookup below needs a file path.
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the file path of the picked image, which is needed to read its
					// rotation. The bitmap itself is loaded from the URI. A provider may give no
					// cursor, no row or no file-path column; the path then stays null and the
					// image is taken as upright.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(
									MediaStore.Images.Media.DATA);
					String path = null;
					if (column_index >= 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
					// A null bitmap leaves both head images unchanged.
					if (photo != null) {
						int photoDegree = path == null ? 0 : ImageTools.getBitmapDegree(path);
						selectedBitmap = ImageTools
								.centerSquareScaleBitmap(
										ImageTools.rotateBitmapByDegree(photo,
												photoDegree), 300);

						// The unprocessed album image is recycled after processing, as with the
						// camera path.
						photo.recycle();
						if (whichOne == 1) {
							selectedBabyBitmap = selectedBitmap;
							civBabyHeadImg.setImageBitmap(selectedBabyBitmap);
						} else if (whichOne == 2) {
							selectedParentBitmap = selectedBitmap;
							civParentHeadImg.setImageBitmap(selectedParentBitmap);
						}

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(this, "图片未找到。。。", Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(this, "图片读取错误。。。", Toast.LENGTH_SHORT).show();
					e.printStackTrace();

				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void fillData() {
	}
}
