/*
 * Abstract screen base that replaces the action bar with the custom top_nav layout, looks up its
 * title, images, search box and progress image into public fields for subclasses, and starts the
 * progress animation. Each instance registers with BaseApplication in onCreate and unregisters in
 * onDestroy, so the application's list holds the screens created and not yet destroyed. The back
 * key is routed to doBack, and notifyNewMessage posts a chat notification while the app is in the
 * foreground.
 */
package com.solraren.ainuo.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.easemob.util.EasyUtils;
import com.solraren.ainuo.activityb.R;
import com.solraren.ainuo.common.BaseApplication;

public abstract class BaseActivity extends ActionBarActivity {
	private BaseApplication baseApplication;
	public ActionBar actionBar;
	public ImageView iv_top_left;
	public ImageView iv_top_right;
	public TextView tv_title;
	public RelativeLayout rl_back;
	public RelativeLayout rl_forward;
	public EditText et_search;
	public ImageView iv_progressbar;

	protected NotificationManager notificationManager;

	private static final int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity theme must provide an action bar, since a null result here makes the next
		// line throw.
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.top_nav);
		// Sets baseApplication, which onDestroy needs; without this call onDestroy would
		// dereference null.
		addActivity();

		et_search = (EditText) actionBar.getCustomView().findViewById(
				R.id.et_search);
		rl_back = (RelativeLayout) actionBar.getCustomView().findViewById(
				R.id.btn_back_l);
		rl_forward = (RelativeLayout) actionBar.getCustomView().findViewById(
				R.id.rl_top_right);

		// Unlike the other views, the title is looked up through the activity rather than through
		// the custom view.
		tv_title = (TextView) findViewById(R.id.topTextView);
		iv_top_left = (ImageView) actionBar.getCustomView().findViewById(
				R.id.topimgLeft);
		iv_top_right = (ImageView) actionBar.getCustomView().findViewById(
				R.id.topimgRight);
		iv_progressbar = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imageview_progressbar);
		// The layout must give this image an AnimationDrawable, or the cast fails; the animation
		// starts as soon as the screen is created.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_progressbar
				.getDrawable();
		animationDrawable.start();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	public abstract void initView();

	public abstract void setListener();

	public abstract void fillData();

	public void setTitleBarTitle(String title) {
		tv_title.setText(title);
	}

	public void setTitleBarLeftImage(Drawable titleLeftIcon) {
		iv_top_left.setImageDrawable(titleLeftIcon);
	}

	public void setTitleBarRightImage(Drawable titleRightIcon) {
		iv_top_right.setImageDrawable(titleRightIcon);
	}

	public void setTitleBarLetImageNull() {
		iv_top_left.setImageDrawable(null);
	}

	public void setTitleBarRightImageNull() {
		iv_top_right.setImageDrawable(null);
	}

	public void addActivity() {
		baseApplication = BaseApplication.getInstance();
		baseApplication.addActivity(this);
	}

	/**
	 * The transition is overridden right after finish, so the closing uses the activity_back and
	 * activity_finish animations.
	 */
	public void doBack() {
		this.finish();
		overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the field after unregistering so this activity no longer holds the application
		// object.
		baseApplication.removeActivity(this);
		baseApplication = null;
	}

	/**
	 * Posts only when EasyUtils reports the app running in the foreground; the ticker is the
	 * sender id followed by the digest from CommonUtils.
	 */
	protected void notifyNewMessage(EMMessage message) {
		// 判断app处于前台
		if (EasyUtils.isAppRunningForeground(this)) {
			// 发送系统通知
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);

			String ticker = CommonUtils.getMessageDigest(message, this);
			// For text messages each bracketed token of two or three characters is swapped, e.g.
			// "hi [ab]" becomes "hi [表情]".
			if (message.getType() == EMMessage.Type.TXT)
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]"); // 表情这里也设置成了[表情]
			mBuilder.setTicker(message.getFrom() + ": " + ticker);// 消息出现在通知栏的提示
			Notification notification = mBuilder.build();

			// 发出通知
			notificationManager.notify(notifiId, notification);
			// Cancelling the same id straight after notify leaves no entry with this id in the
			// notification list.
			notificationManager.cancel(notifiId);
		}
	}

}
