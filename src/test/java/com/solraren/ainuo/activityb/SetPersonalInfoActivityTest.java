/*
 * Drives both profile forms against the stub server. SetPersonalInfoActivity2 is covered for
 * loading, the birthday picker, a camera or gallery head picture, and saving.
 * SetPersonalInfoActivity is covered for sex, signature and birthday. Tests change the server's
 * data through StubServer.data. They then check three places: the server record, the login
 * preferences, and the screens that load them next. The two nested content providers stand in for
 * the media store and a gallery app, and must be registered before the head picture is chosen.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetPersonalInfoActivityTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Reads an EditText's text; the id must belong to an EditText or the cast fails.
	 */
	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	/**
	 * These are the preferences the screens cache the signed-in parent's fields in.
	 */
	private static SharedPreferences prefs(Activity screen) {
		return screen.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
	}

	/**
	 * The first parent in the stub data is the "zhangsan" record these tests sign in with; the
	 * second (index 1) is "lisi".
	 */
	private static JSONObject zhangsan() throws Exception {
		return StubServer.data.getJSONArray("parents").getJSONObject(0);
	}

	/** Opens the profile screen and waits until the service's data is shown. */
	private SetPersonalInfoActivity2 openProfile() throws Exception {
		SetPersonalInfoActivity2 screen = Robolectric.buildActivity(SetPersonalInfoActivity2.class).setup().get();
		// The profile is fetched asynchronously, so a non-empty baby name is the sign that the
		// service's data reached the form.
		waitFor(() -> !text(screen, R.id.et_setpersonalinfo_babyname).isEmpty());
		return screen;
	}

	@Test
	public void savedProfileShowsOnTheNextLoad() throws Exception {
		signIn("zhangsan", "123456");
		SetPersonalInfoActivity2 screen = openProfile();
		// The seven fields are joined in form order (baby name, sex, birthday; parent name,
		// relation, birthday; signature) so one assertion covers them all.
		assertEquals("张小宝 男 2011-05-18 张三 父亲 1985-03-02 快乐每一天",
				String.join(" ", text(screen, R.id.et_setpersonalinfo_babyname), text(screen, R.id.et_setpersonalinfo_babysex),
						text(screen, R.id.et_setpersonalinfo_babybirthday), text(screen, R.id.et_setpersonalinfo_parentname),
						text(screen, R.id.et_setpersonalinfo_parentrelations),
						text(screen, R.id.et_setpersonalinfo_parentbirthday), text(screen, R.id.et_setpersoninfo_signature)));

		screen.findViewById(R.id.et_setpersonalinfo_parentbirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (1986, 4, 9) is 9 May. It is saved without zero
		// padding as "1986-5-9".
		picker.updateDate(1986, 4, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the date listener fill the field before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) screen.findViewById(R.id.et_setpersoninfo_signature)).setText("天天向上");

		// a new parent head from the camera; the host's media scanner answers the camera intent's file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider is registered under MediaStore's authority, so the screen's media-store
		// calls reach it instead of finding no provider.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The result below carries null data, so this file in external storage is the only place
		// the camera picture can come from.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.findViewById(R.id.civ_setpersonalinfo_parentheadimg).performClick();
		// Item 0 of the head dialog is the camera and item 1 is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
		// peek left the request queued; get takes it here, and it is answered with RESULT_OK and
		// no data intent.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		screen.rl_forward.performClick();
		waitFor(() -> "信息修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		String head = zhangsan().getString("headImg");
		// The server stores the uploaded head under images/uploads with a name that begins
		// head-1001-. The test checks only the prefix because the rest of the name varies.
		assertTrue(head, head.startsWith(StubServer.BASE + "images/uploads/head-1001-"));
		// A real HTTP request proves the server actually serves the uploaded file, not just that
		// it recorded the address.
		assertEquals(200, ((HttpURLConnection) new URL(head).openConnection()).getResponseCode());
		assertEquals("天天向上 1986-5-9 " + head, String.join(" ", prefs(screen).getString("signature", ""),
				prefs(screen).getString("birthday", ""), prefs(screen).getString("headImg", "")));

		// The home screen and a second profile screen must both show the saved values, so the save
		// reached what they load.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("天天向上", ((TextView) home.findViewById(R.id.tv_dynamic_signature)).getText().toString());
		SetPersonalInfoActivity2 again = openProfile();
		assertEquals("1986-5-9 天天向上", text(again, R.id.et_setpersonalinfo_parentbirthday) + " "
				+ text(again, R.id.et_setpersoninfo_signature));
	}

	@Test
	public void eachParentSeesHisOwnChild() throws Exception {
		signIn("wangwu", "112233");
		SetPersonalInfoActivity2 screen = openProfile();
		// Signing in as another parent must load that parent's own child, not the previous record.
		assertEquals("王小乐 男 2011-08-23 王五", String.join(" ", text(screen, R.id.et_setpersonalinfo_babyname),
				text(screen, R.id.et_setpersonalinfo_babysex), text(screen, R.id.et_setpersonalinfo_babybirthday),
				text(screen, R.id.et_setpersonalinfo_parentname)));
	}

	@Test
	public void parentWithoutBirthdayPicksOneFromToday() throws Exception {
		signIn("zhangsan", "123456");
		// The birthday is removed before the screen loads, so the picker has no saved date and
		// must open on today's date.
		zhangsan().remove("birthday");
		SetPersonalInfoActivity2 screen = openProfile();
		screen.findViewById(R.id.et_setpersonalinfo_parentbirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
	}

	@Test
	public void headFromAGalleryWithoutFilePathsIsShown() throws Exception {
		signIn("zhangsan", "123456");
		SetPersonalInfoActivity2 screen = openProfile();
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		screen.findViewById(R.id.civ_setpersonalinfo_parentheadimg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		ImageView head = (ImageView) screen.findViewById(R.id.civ_setpersonalinfo_parentheadimg);
		// The source picture is 400 by 300 but the shown bitmap must be 300 wide. The check
		// therefore covers the screen's own scaling of a picture read through openFile.
		assertEquals(300, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	/** A gallery app that serves its pictures but answers no queries, so no file path. */
	public static class Gallery extends MediaScanner {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File picture = new File(getContext().getCacheDir(), "picked.png");
			Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** The device's media scanner as the camera intent's file needs it: it scans without a new address. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void olderFormSavesSexAndSignature() throws Exception {
		signIn("lisi", "654321");
		// The older form reads the cached login values, so its fields are already filled right
		// after setup, with no wait.
		SetPersonalInfoActivity screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		assertEquals("李四 1987-11-20 陪孩子一起长大", String.join(" ", text(screen, R.id.et_setperson_username),
				text(screen, R.id.et_setperson_birthday), text(screen, R.id.et_setperson_signature)));

		screen.findViewById(R.id.et_setperson_sex).performClick();
		// Item 1 of the sex dialog is the one saved as "女".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) screen.findViewById(R.id.et_setperson_signature)).setText("每天进步一点点");
		screen.rl_forward.performClick();

		waitFor(() -> "信息修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("女 每天进步一点点", prefs(screen).getString("Sex", "") + " " + prefs(screen).getString("signature", ""));
		// The second parent record, "lisi", must hold the new signature while keeping its
		// birthday.
		JSONObject lisi = StubServer.data.getJSONArray("parents").getJSONObject(1);
		assertEquals("每天进步一点点 1987-11-20", lisi.getString("signature") + " " + lisi.getString("birthday"));
	}

	@Test
	public void olderFormOpensWithoutACachedBirthday() throws Exception {
		// The birthday is removed before sign-in, so the cached preferences never receive one and
		// the picker must fall back to today.
		StubServer.data.getJSONArray("parents").getJSONObject(1).remove("birthday");
		signIn("lisi", "654321");
		SetPersonalInfoActivity screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		screen.findViewById(R.id.et_setperson_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
	}

}
