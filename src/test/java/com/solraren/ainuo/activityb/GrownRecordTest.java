/*
 * Robolectric tests for the growth-record screens: two record lists, their photo viewer, and three
 * forms that post a record with text, album or camera photos, or a voice clip. Most tests reach a
 * screen as a user would, through openFromTestPage, then drive it and poll with waitFor until
 * background requests to StubServer answer. StubServer.data is read to check what was stored, or
 * changed to make a request fail. Album photos go into the MediaStore first so PhotoAlbumActivity
 * can list them, and each picker's result is handed back with receiveResult. Shared helpers run
 * one check against both list screens or several forms.
 */
package com.solraren.ainuo.activityb;

import static com.solraren.ainuo.AppTestSupport.fetch;
import static com.solraren.ainuo.AppTestSupport.signIn;
import static com.solraren.ainuo.AppTestSupport.waitFor;
import static com.solraren.ainuo.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.bean.GrownRecordItem;
import com.solraren.ainuo.utils.FileUploadSound;
import com.solraren.ainuo.view.PullPushListView;
import com.solraren.ainuo.view.RecordButton;
import com.solraren.ainuo.web.WebApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrownRecordTest {

	/**
	 * Base URL of the photos StubServer serves; list rows are expected to point at these.
	 */
	private static final String IMAGES = StubServer.BASE + "images/";
	/**
	 * Toast expected when a send stops before anything is posted.
	 */
	private static final String NOT_SENT = "由于网络原因，发布失败，请检查网络或者 稍后重试！";

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Signs in, opens the test page from the start, taps the entry; returns the intent it starts. */
	private static Intent openFromTestPage(String name) throws Exception {
		signIn("zhangsan", "123456");
		// The loading screen's test-page button starts TestPageActivity; Robolectric launches
		// nothing by itself, so the started intent is fed into a newly built activity.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		loading.findViewById(R.id.btn_loading_testpage).performClick();
		TestPageActivity page = Robolectric.buildActivity(TestPageActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup().get();
		ListAdapter entries = page.getListView().getAdapter();
		// Entries are matched by their adapter item, the title string; clicking one starts its
		// screen.
		for (int i = 0; i < entries.getCount(); i++) {
			if (name.equals(entries.getItem(i))) {
				page.getListView().performItemClick(null, i, i);
				return shadowOf(page).getNextStartedActivity();
			}
		}
		// Reached only when no entry has that title.
		throw new AssertionError("no entry " + name);
	}

	/** The record list's on-screen row showing the text, once the list has loaded it. */
	private static View row(NewGrownRecordActivity screen, String text) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.plv_new_grownrecord_list);
		View[] found = new View[1];
		waitFor(() -> {
			// Children are scanned on each poll because rows appear only after the list's request
			// answers.
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView pic = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_newgrownrecord_pictext);
				TextView voice = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_newgrownrecord_voicetext);
				// Children lacking the picture-text view are skipped; otherwise a row matches on
				// whichever of its two texts is shown.
				if (pic != null && (pic.isShown() && text.equals(pic.getText().toString())
						|| voice.isShown() && text.equals(voice.getText().toString()))) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Puts the stand-in's pictures of these numbers into the device's MediaStore. */
	private static void putImagesInMediaStore(int... numbers) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int number : numbers) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + number + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The new row's file path is read back from its DATA column, and the picture is copied
			// there.
			Uri image = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (Cursor cursor = resolver.query(image, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				cursor.moveToFirst();
				File file = new File(cursor.getString(0));
				// Parent directories may not exist yet on the test file system.
				file.getParentFile().mkdirs();
				Files.copy(Paths.get("stubs/server/images/grownrecord" + number + ".png"), file.toPath());
				// Its thumbnails cannot be decoded under this JVM: MediaStore hands out this one instead.
				ShadowMediaStore.setStubBitmapForThumbnails(BitmapFactory.decodeFile(file.getPath()));
			}
		}
	}

	@Test
	public void recordListShowsTheRecordsAndTopPhotosAndAPhotoOpensTheViewerOnIt() throws Exception {
		NewGrownRecordActivity screen = Robolectric.buildActivity(NewGrownRecordActivity.class,
				openFromTestPage("成长档案（新）")).setup().get();
		View first = row(screen, "今天宝宝第一次自己吃饭");
		View voice = row(screen, "宝宝给妈妈唱了一首歌");
		waitFor(() -> screen.findViewById(R.id.vp_newgrownrecord) != null);

		ListView list = (ListView) screen.findViewById(R.id.plv_new_grownrecord_list);
		// The list wraps its record adapter with headers and a footer, so records are counted on
		// the wrapped adapter: five records, and five top photos.
		assertEquals(5, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(5, ((ViewPager) screen.findViewById(R.id.vp_newgrownrecord)).getAdapter().getCount());
		assertEquals("已陪伴宝宝", ((TextView) screen.findViewById(R.id.tv_newgrownrecord_withbaby)).getText().toString());
		// The day count must equal the days from a fixed start date to today, so the expected
		// value is computed at run time.
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.of(2014, 9, 1), LocalDate.now())),
				((TextView) screen.findViewById(R.id.tv_newgrownrecord_daycount)).getText().toString());
		assertEquals("6月", ((TextView) first.findViewById(R.id.tv_item_newgrownrecord_month)).getText().toString());
		assertEquals("12日", ((TextView) first.findViewById(R.id.tv_item_newgrownrecord_day)).getText().toString());
		assertEquals("9:30", ((TextView) first.findViewById(R.id.tv_item_newgrownrecord_time)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.iv_item_newgrownrecord_voice).getVisibility());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_item_newgrownrecord_voice).getVisibility());

		GridView photos = (GridView) first.findViewById(R.id.gv_item_newgrownrecord);
		// The first record has two photos; clicking the second opens the viewer on index 1 with
		// both URLs in order.
		waitFor(() -> photos.getChildCount() == 2);
		photos.getChildAt(1).findViewById(R.id.iv_item_gv_grownrecord).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(GrownRecordDetailPhotosActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList(IMAGES + "grownrecord1.png", IMAGES + "grownrecord2.png"),
				viewer.getStringArrayListExtra("photos"));
		GrownRecordDetailPhotosActivity detail = Robolectric.buildActivity(GrownRecordDetailPhotosActivity.class, viewer)
				.setup().get();
		assertEquals(1, ((Gallery) detail.findViewById(R.id.gy_grownrecorddetailphotos)).getSelectedItemPosition());
		// Each viewer image is laid out as wide as the display.
		assertEquals(detail.getWindowManager().getDefaultDisplay().getWidth(),
				detail.findViewById(R.id.iv_item_grownrecorddetailphotos).getLayoutParams().width);
	}

	@Test
	public void aChildWithNoPhotosYetShowsTheDefaultTopPhoto() throws Exception {
		signIn("wangwu", "112233");
		NewGrownRecordActivity screen = Robolectric.buildActivity(NewGrownRecordActivity.class).setup().get();
		waitFor(() -> screen.findViewById(R.id.vp_newgrownrecord) != null);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_newgrownrecord);
		// With no photos for the child the pager holds one page, whose image must be a decoded
		// picture rather than a resource drawable.
		assertEquals(1, pager.getAdapter().getCount());
		waitFor(() -> {
			ImageView top = (ImageView) pager.findViewById(R.id.iv_item_grownrecord_topphoto);
			return top != null && top.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) top.getDrawable()).getBitmap() != null
					&& shadowOf(top.getDrawable()).getCreatedFromResId() == -1;
		});
	}

	@Test
	public void recordWithTextAndTwoAlbumPhotosIsUploadedAndListed() throws Exception {
		putImagesInMediaStore(3, 4);
		AddGrownRecordPhotoActivity add = Robolectric.buildActivity(AddGrownRecordPhotoActivity.class,
				openFromTestPage("成长记录（相册）")).setup().get();
		// The photo form opens the album picker as soon as it is created.
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), pick.getComponent().getClassName());
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		GridView albumGrid = (GridView) album.findViewById(R.id.gv_photo_album);
		// Only the two pictures put into the MediaStore are listed.
		assertEquals(2, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 0, 0);
		albumGrid.performItemClick(null, 1, 1);
		album.findViewById(R.id.btn_photo_album_ok).performClick();
		// Results are not passed between activities here, so the album's result code and intent
		// are handed to the form by hand.
		shadowOf(add).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// Two chosen photos plus the grid's add tile make three items.
		assertEquals(3, ((GridView) add.findViewById(R.id.ngv_add_grownrecordphoto)).getAdapter().getCount());

		((EditText) add.findViewById(R.id.et_add_grownrecordphoto_content)).setText("第一次去动物园");
		add.rl_forward.performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful post the form starts a list screen; waitForStarted returns that
		// intent.
		Intent next = waitForStarted(add);
		assertEquals(NewGrownRecordActivity.class.getName(), next.getComponent().getClassName());

		NewGrownRecordActivity list = Robolectric.buildActivity(NewGrownRecordActivity.class, next).setup().get();
		GridView photos = (GridView) row(list, "第一次去动物园").findViewById(R.id.gv_item_newgrownrecord);
		assertEquals(2, photos.getAdapter().getCount());
		String firstUrl = (String) photos.getAdapter().getItem(0);
		String secondUrl = (String) photos.getAdapter().getItem(1);
		// Each photo is stored under its own name, and both URLs must serve content.
		assertNotEquals(firstUrl, secondUrl);
		assertTrue(fetch(firstUrl).length > 0);
		assertTrue(fetch(secondUrl).length > 0);
	}

	@Test
	public void combinedFormPostsTextWithAnAlbumPhotoAndTheFirstListShowsIt() throws Exception {
		putImagesInMediaStore(2);
		AddGrownRecordActivity add = Robolectric.buildActivity(AddGrownRecordActivity.class,
				openFromTestPage("成长记录")).setup().get();
		((EditText) add.findViewById(R.id.et_add_grownrecord_content)).setText("学会了自己穿鞋");
		GridView grid = (GridView) add.findViewById(R.id.ngv_add_grownrecord);
		// Tile 0 is the add tile; tapping it shows the popup to take or pick a photo, and picking
		// must dismiss it.
		grid.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		assertFalse(popup.isShowing());

		Intent pick = shadowOf(add).getNextStartedActivity();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		((GridView) album.findViewById(R.id.gv_photo_album)).performItemClick(null, 0, 0);
		album.findViewById(R.id.btn_photo_album_ok).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// One photo plus the add tile.
		assertEquals(2, grid.getAdapter().getCount());

		add.rl_forward.performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = waitForStarted(add);
		assertEquals(GrownRecordActivity.class.getName(), next.getComponent().getClassName());

		GrownRecordActivity list = Robolectric.buildActivity(GrownRecordActivity.class, next).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.plv_grownrecord_list);
		// Waits until records are laid out and the top-photo pager has an adapter.
		waitFor(() -> rows.getChildCount() > 1 && ((ViewPager) list.findViewById(R.id.vp_grownrecord)).getAdapter() != null);
		// The newest record is the first row.
		View first = rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
		assertEquals("学会了自己穿鞋", ((TextView) first.findViewById(R.id.tv_item_grownrecord_content)).getText().toString());
		GridView photos = (GridView) first.findViewById(R.id.gv_item_grownrecord);
		assertEquals(1, photos.getAdapter().getCount());
		String url = (String) photos.getAdapter().getItem(0);
		// Uploaded photos are served from StubServer's files directory.
		assertTrue(url.startsWith(StubServer.BASE + "files/"));
		assertTrue(fetch(url).length > 0);
	}

	@Test
	public void combinedFormPostsTextAloneWithNoPhoto() throws Exception {
		AddGrownRecordActivity add = Robolectric.buildActivity(AddGrownRecordActivity.class,
				openFromTestPage("成长记录")).setup().get();
		((EditText) add.findViewById(R.id.et_add_grownrecord_content)).setText("今天自己刷了牙");
		add.rl_forward.performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray records = StubServer.data.getJSONObject("grownrecord").getJSONArray("records");
		JSONObject added = records.getJSONObject(records.length() - 1);
		// Joining with | shows the stored photo field is empty when no photo was chosen.
		assertEquals("今天自己刷了牙|", added.getString("txtword") + "|" + added.getString("photo"));
	}

	@Test
	public void voiceRecordIsUploadedAndListedWithItsVoice() throws Exception {
		AddGrownRecordVoiceActivity add = Robolectric.buildActivity(AddGrownRecordVoiceActivity.class,
				openFromTestPage("语音记录")).setup().get();
		// The voice form records to this fixed path on external storage; registering it lets the
		// shadow player play the clip.
		String soundPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.ainuo/data/sound/sound.amr";
		byte[] clip = Files.readAllBytes(Paths.get("stubs/server/sounds/voice1.amr"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundPath), new ShadowMediaPlayer.MediaInfo(1000, 0));

		RecordButton record = (RecordButton) add.findViewById(R.id.rbn_add_grownrecordvoice);
		// Touch down starts recording and touch up two seconds later ends it; the sound area
		// appears once a clip is kept.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The recorder writes no sound here: the clip it would have saved is put in its place.
		Files.write(Paths.get(soundPath), clip);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, add.findViewById(R.id.rl_add_grownrecordvoice_soundarea).getVisibility());

		((EditText) add.findViewById(R.id.et_add_grownrecordvoice_content)).setText("宝宝念了一首\"小诗\"");
		add.rl_forward.performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = waitForStarted(add);
		assertEquals(NewGrownRecordActivity.class.getName(), next.getComponent().getClassName());

		NewGrownRecordActivity list = Robolectric.buildActivity(NewGrownRecordActivity.class, next).setup().get();
		// The ASCII quotes typed into the text come back in the list as the full-width mark shown
		// here.
		View row = row(list, "宝宝念了一首“小诗“");
		ImageView play = (ImageView) row.findViewById(R.id.iv_item_newgrownrecord_voice);
		assertEquals(View.VISIBLE, play.getVisibility());
		ListView listView = (ListView) list.findViewById(R.id.plv_new_grownrecord_list);
		// The row's record is read from the list to get its voice URL, whose bytes must equal the
		// clip sent.
		GrownRecordItem item = (GrownRecordItem) listView.getItemAtPosition(listView.getPositionForView(row));
		assertArrayEquals(clip, fetch(item.getVoice()));

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getVoice()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play.performClick();
		// Playing the uploaded voice switches its icon to stop.
		assertEquals(R.drawable.stop, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void submittingWithNothingEnteredIsRefused() throws Exception {
		AddGrownRecordPhotoActivity photo = Robolectric.buildActivity(AddGrownRecordPhotoActivity.class,
				openFromTestPage("成长记录（相册）")).setup().get();
		AddGrownRecordVoiceActivity voice = Robolectric.buildActivity(AddGrownRecordVoiceActivity.class,
				openFromTestPage("语音记录")).setup().get();
		AddGrownRecordActivity both = Robolectric.buildActivity(AddGrownRecordActivity.class,
				openFromTestPage("成长记录")).setup().get();
		// Taken after all three forms exist, so any later dialog could only come from a send.
		Dialog shown = ShadowDialog.getLatestDialog();

		photo.rl_forward.performClick();
		assertEquals("必须包含至少一张图片！", ShadowToast.getTextOfLatestToast());
		voice.rl_forward.performClick();
		assertEquals("必须包含文字！", ShadowToast.getTextOfLatestToast());
		both.rl_forward.performClick();
		assertEquals("语音和文字至少要填写一项", ShadowToast.getTextOfLatestToast());
		// No upload started: it would have shown its progress dialog.
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachUploadChunkIsAnsweredWithItsTagAndOnlyInOrder() throws Exception {
		// uploadFile takes an id, the chunk count, the file name, the chunk's Base64 text and its
		// index, and returns that index when the chunk is taken or -1 when it is refused.
		WebApi api = new WebApi();
		// Their Base64 is "++++" and "////Bw==": the form carries it as sent.
		byte[] first = { (byte) 0xfb, (byte) 0xef, (byte) 0xbe };
		byte[] second = { (byte) 0xff, (byte) 0xff, (byte) 0xff, 7 };
		assertEquals(0, api.uploadFile("1001", 2, "t.jpg", Base64.encodeToString(first, Base64.DEFAULT).trim(), 0));
		// Chunk 2 sent before chunk 1 is refused; chunk 1 is then taken, and text that is not
		// Base64 is refused as well.
		assertEquals(-1, api.uploadFile("1001", 2, "t.jpg", Base64.encodeToString(second, Base64.DEFAULT).trim(), 2));
		assertEquals(1, api.uploadFile("1001", 2, "t.jpg", Base64.encodeToString(second, Base64.DEFAULT).trim(), 1));
		assertEquals(-1, api.uploadFile("1001", 2, "t.jpg", "not*base64", 2));
		// The stored file is the two accepted chunks joined in order, 3 + 4 = 7 bytes.
		assertArrayEquals(new byte[] { (byte) 0xfb, (byte) 0xef, (byte) 0xbe, (byte) 0xff, (byte) 0xff, (byte) 0xff, 7 },
				fetch(StubServer.BASE + "files/t.jpg"));

		// A file of more than one 250 KB chunk is sent whole, line-broken Base64 and all.
		byte[] sound = new byte[300 * 1024];
		// A fixed seed gives the same 300 KB on every run.
		new Random(5).nextBytes(sound);
		File file = File.createTempFile("sound", ".amr");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(sound);
		}
		// readFileUpload returns the name the file was stored under on StubServer.
		String name = new FileUploadSound().readFileUpload(file.getPath(), 0, 3, "", "1001");
		assertArrayEquals(sound, fetch(StubServer.BASE + "files/" + name));
	}

	/** The number of records the list holds. */
	private static int records(ListView list) {
		// Zero until the first page sets an adapter; after that, the wrapped adapter's count,
		// which leaves out headers and footer.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Refreshes the list while it shows rows, with no network and with it; then loads more with no
	 * network and once more when the service fails: each time the footer stops, and the next load
	 * brings the page that failed.
	 */
	private static void refreshAndLoadMoreAfterFailures(Class<? extends Activity> type, int listId) throws Exception {
		JSONObject grownRecord = StubServer.data.getJSONObject("grownrecord");
		// With the five records the list already shows, these 20 make 25, so pages of ten load 10,
		// then 20, then 25.
		for (int i = 0; i < 20; i++) {
			grownRecord.getJSONArray("records").put(new JSONObject().put("id", String.valueOf(100 + i))
					.put("babyID", "B2001").put("date", "2015-05-01 08:00").put("txtword", "记录" + i).put("type", "3"));
		}
		signIn("zhangsan", "123456");
		Activity screen = Robolectric.buildActivity(type).setup().get();
		PullPushListView.PullPushListViewListener pull = (PullPushListView.PullPushListViewListener) screen;
		ListView list = (ListView) screen.findViewById(listId);
		waitFor(() -> records(list) == 10);
		ListAdapter rows = list.getAdapter();
		// The last adapter item is the footer; its first child is the load-more text clicked
		// below.
		View footer = rows.getView(rows.getCount() - 1, null, list);
		TextView more = (TextView) ((ViewGroup) footer).getChildAt(0);
		ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// Clearing the active network makes the screen see no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		pull.onRefresh();
		// A refresh with no network must leave the list laid out without stale rows, so the footer
		// is again the last child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Laid out anew, the list shows no row it no longer holds: the footer follows the headers.
		assertSame(footer, list.getChildAt(list.getChildCount() - 1));
		shadowOf(network).setActiveNetworkInfo(connected);
		pull.onRefresh();
		// With the network back, a refresh reloads just the first page.
		waitFor(() -> records(list) == 10);

		shadowOf(network).setActiveNetworkInfo(null);
		more.performClick();
		// Without a network the load stops at once and the footer text returns to its idle label.
		assertEquals("加载更多", more.getText().toString());
		shadowOf(network).setActiveNetworkInfo(connected);
		more.performClick();
		waitFor(() -> records(list) == 20);

		// Taking the records array away makes the service fail the next page.
		Object all = grownRecord.remove("records");
		more.performClick();
		waitFor(() -> "获取数据时发生异常。".equals(ShadowToast.getTextOfLatestToast()));
		grownRecord.put("records", all);
		// After the failure the footer is idle again, and the next tap loads the third page: 25
		// records.
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		waitFor(() -> records(list) == 25);
	}

	@Test
	public void recordListRefreshesAndLoadsAFailedPageAgain() throws Exception {
		refreshAndLoadMoreAfterFailures(GrownRecordActivity.class, R.id.plv_grownrecord_list);
	}

	@Test
	public void newRecordListRefreshesAndLoadsAFailedPageAgain() throws Exception {
		refreshAndLoadMoreAfterFailures(NewGrownRecordActivity.class, R.id.plv_new_grownrecord_list);
	}

	/** Plays the row's voice, then leaves the screen: the voice stops with it. */
	private static void voiceStopsWithTheScreen(ActivityController<?> screen, View row, int playId, int seekId)
			throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.BASE + "sounds/voice1.amr"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		// A 10-second clip is still playing when the screen is left.
		row.findViewById(playId).performClick();
		SeekBar progress = (SeekBar) row.findViewById(seekId);
		// Polls in 500 ms looper steps until the seek bar moves, showing that playback drives it.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return progress.getProgress() > 0;
		});
		screen.pause().stop().destroy();
		int left = progress.getProgress();
		// Five more seconds of looper time must not move the seek bar once the screen is
		// destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(left, progress.getProgress());
	}

	@Test
	public void recordListStopsItsVoiceWhenLeft() throws Exception {
		signIn("zhangsan", "123456");
		ActivityController<GrownRecordActivity> screen = Robolectric.buildActivity(GrownRecordActivity.class).setup();
		ArrayList<View> found = new ArrayList<View>();
		waitFor(() -> {
			// findViewsWithText collects matching views in the list; the text view's parent is
			// taken as the row.
			screen.get().findViewById(R.id.plv_grownrecord_list).findViewsWithText(found, "宝宝给妈妈唱了一首歌",
					View.FIND_VIEWS_WITH_TEXT);
			return !found.isEmpty();
		});
		voiceStopsWithTheScreen(screen, (View) found.get(0).getParent(), R.id.iv_item_grownrecord_voice,
				R.id.sb_item_grownrecord_seek);
	}

	@Test
	public void newRecordListStopsItsVoiceWhenLeft() throws Exception {
		ActivityController<NewGrownRecordActivity> screen = Robolectric.buildActivity(NewGrownRecordActivity.class,
				openFromTestPage("成长档案（新）")).setup();
		voiceStopsWithTheScreen(screen, row(screen.get(), "宝宝给妈妈唱了一首歌"), R.id.iv_item_newgrownrecord_voice,
				R.id.sb_item_newgrownrecord_seek);
	}

	/** Takes a photo from the form's add tile; the form is made anew while the camera is open. */
	private static void photoKeptWhenTheFormIsMadeAnew(ActivityController<? extends Activity> form, int gridId)
			throws Exception {
		((GridView) form.get().findViewById(gridId)).performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		ShadowActivity.IntentForResult camera;
		// Earlier started intents, such as the album picker the photo form opens on creation, are
		// consumed until the capture action appears.
		do {
			camera = shadowOf(form.get()).getNextStartedActivityForResult();
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
		// recreate builds a new activity instance, as a configuration change would, before the
		// camera answers; the null data means the form gets no result intent to read the photo
		// from.
		form.recreate();
		shadowOf(form.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The new form shows the taken photo plus the add tile.
		assertEquals(2, ((GridView) form.get().findViewById(gridId)).getAdapter().getCount());
	}

	@Test
	public void aPhotoTakenWhileTheFormIsMadeAnewIsAdded() throws Exception {
		// The device's storage and its media scanner, as the camera intent's file needs them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the media scanner provider defined in SetPersonalInfoActivityTest under the
		// MediaStore authority.
		Robolectric.buildContentProvider(SetPersonalInfoActivityTest.MediaScanner.class).create(MediaStore.AUTHORITY);
		photoKeptWhenTheFormIsMadeAnew(Robolectric.buildActivity(AddGrownRecordPhotoActivity.class,
				openFromTestPage("成长记录（相册）")).setup(), R.id.ngv_add_grownrecordphoto);
		photoKeptWhenTheFormIsMadeAnew(Robolectric.buildActivity(AddGrownRecordActivity.class,
				openFromTestPage("成长记录")).setup(), R.id.ngv_add_grownrecord);
	}

	@Test
	public void aPhotoThatCannotBeReadKeepsTheRecordFromBeingPosted() throws Exception {
		// As on a device, a file that is not there decodes to no picture.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		putImagesInMediaStore(1, 3, 4);
		AddGrownRecordPhotoActivity add = Robolectric.buildActivity(AddGrownRecordPhotoActivity.class,
				openFromTestPage("成长记录（相册）")).setup().get();
		Intent pick = shadowOf(add).getNextStartedActivity();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		for (int i = 0; i < 3; i++) {
			((GridView) album.findViewById(R.id.gv_photo_album)).performItemClick(null, i, i);
		}
		album.findViewById(R.id.btn_photo_album_ok).performClick();
		Intent chosen = shadowOf(album).getResultIntent();
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, chosen);
		// The middle one is deleted from the device before the record is sent.
		new File(chosen.<Item>getParcelableArrayListExtra("fileNames").get(1).getPhotoPath()).delete();
		// With one chosen photo unreadable, the send stops with the NOT_SENT toast.
		add.rl_forward.performClick();
		waitFor(() -> NOT_SENT.equals(ShadowToast.getTextOfLatestToast()));
		// The records array still has its 8 entries, so nothing was posted.
		assertEquals(8, StubServer.data.getJSONObject("grownrecord").getJSONArray("records").length());
	}

	/** Records a clip, which the recorder here does not save, types the text and sends: nothing is posted. */
	private static void unsavedClipIsNotPosted(BaseActivity add, int recordId, int textId) throws Exception {
		// Clears earlier toasts so a NOT_SENT from the first form cannot satisfy the wait for the
		// second.
		ShadowToast.reset();
		RecordButton record = (RecordButton) add.findViewById(recordId);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
		((EditText) add.findViewById(textId)).setText("唱了一首歌");
		add.rl_forward.performClick();
		waitFor(() -> NOT_SENT.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, StubServer.data.getJSONObject("grownrecord").getJSONArray("records").length());
	}

	@Test
	public void aClipThatWasNotSavedKeepsTheRecordFromBeingPosted() throws Exception {
		// Run once for the voice form and once for the combined form, each with its own record
		// button and text ids.
		unsavedClipIsNotPosted(Robolectric.buildActivity(AddGrownRecordVoiceActivity.class, openFromTestPage("语音记录"))
				.setup().get(), R.id.rbn_add_grownrecordvoice, R.id.et_add_grownrecordvoice_content);
		unsavedClipIsNotPosted(Robolectric.buildActivity(AddGrownRecordActivity.class, openFromTestPage("成长记录"))
				.setup().get(), R.id.rbn_add_grownrecord_record, R.id.et_add_grownrecord_content);
	}

}
