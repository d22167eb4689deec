/*
 * Shows teachers as a grid of round head images with names. fillData starts LoadTeachersTask with
 * the stored user id. recordHandler receives the list under "teachersList", wraps it in TCAdapter,
 * sets it on the grid and dismisses the progress dialog. Tapping a head image opens
 * TeacherDetailActivity with that teacher's id and URL as extras. setListener must run before
 * fillData because it creates the image loader, the cell size and the grid that the handler and
 * adapter use.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadTeachersTask;
import com.solraren.ainuo.bean.TeacherListItem;
import com.solraren.ainuo.cache.ImageDownLoader2;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;

import java.util.List;

/**
 * 教师风采界面
 * 
 */
public class TeachersActivity extends BaseActivity {

	private ProgressDialog pDialog;

	private GridView gridView;

	private ImageDownLoader2 imageDownLoader;

	public static final int DATA_ERROR = 0x71;// 获得数据时发生异常

	public static final int LOAD_TEACHERS = 0x72;// 获取教师信息列表

	private TCAdapter mAdapter;

	private Display display;

	private int width;

	private int height;

	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TEACHERS:
				// Each reply builds a new adapter over the received list, replacing any earlier
				// one on the grid.
				@SuppressWarnings("unchecked")
				List<TeacherListItem> metadatalist = (List<TeacherListItem>) msg
						.getData().get("teachersList");

				mAdapter = new TCAdapter(TeachersActivity.this, metadatalist);
				gridView.setAdapter(mAdapter);

				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			case DATA_ERROR:
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(TeachersActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		setListener();
		fillData();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_teachers);

		setTitleBarTitle("教师风采");

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});

	}

	@Override
	public void setListener() {
		display = this.getWindowManager().getDefaultDisplay();

		imageDownLoader = new ImageDownLoader2(this, display);

		// Each cell is a third of the screen width less 10 pixels, and square; on a 1080-pixel
		// display, width and height are both 350.
		width = display.getWidth() / 3 - 10;
		height = width;

		gridView = (GridView) this.findViewById(R.id.gv_teachers);

	}

	@Override
	public void fillData() {
		// 网络连接
		if (NetworkUtils.isNetworkConnected(this)) {

			pDialog = ProgressDialog
					.show(this, "请稍候", "数据加载中。。。", true, true);
			// The back key may cancel the dialog; touches outside it may not.
			pDialog.setCanceledOnTouchOutside(false);
			new LoadTeachersTask(this, recordHandler).execute(getUserid());
		} else {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	public String getUserid() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		return sharedPreferences.getString("userid", "");
	}

	/**
	 * Holds a cell's views in the cell's tag so that recycled cells skip findViewById.
	 */
	class ViewHolder {
		private CircleImageView civHeadimg;
		private TextView tvName;

	}

	/**
	 * 教师列表适配器
	 * 
	 */
	class TCAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The list delivered by the task; the adapter only reads it, by size and index.
		 */
		private List<TeacherListItem> lists;

		public TCAdapter(Context context, List<TeacherListItem> datas) {
			this.context = context;
			lists = datas;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only newly inflated cells are sized, framed and tagged; a recycled cell already has
			// these set and just gets its holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_teacher, null);
				viewHolder = new ViewHolder();
				viewHolder.civHeadimg = (CircleImageView) convertView
						.findViewById(R.id.civ_item_teacher_headimg);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_teacher_name);

				// Sizes each head image to the square computed in setListener.
				viewHolder.civHeadimg.getLayoutParams().width = width;
				viewHolder.civHeadimg.getLayoutParams().height = height;

				viewHolder.civHeadimg.setFrameColor(Color.parseColor("#eeeeee"));
				viewHolder.civHeadimg.setFrameWidth(10);// 边框的宽度
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Name, image and click listener are set on every call, so a recycled cell shows the
			// teacher at the current position.
			viewHolder.tvName.setText(lists.get(position).getName());

			imageDownLoader.loadImage(viewHolder.civHeadimg, lists
					.get(position).getHeadImg(), context);

			viewHolder.civHeadimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position bound when this cell was last filled, so the extras match
					// the teacher shown; "itemId" and "itemUrl" are read by TeacherDetailActivity.
					String itemId = lists.get(position).getId();
					Intent it = new Intent();
					it.putExtra("itemId", itemId);
					it.putExtra("itemUrl", lists.get(position).getUrl());
					it.setClass(TeachersActivity.this,
							TeacherDetailActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
				}
			});

			return convertView;
		}
	}
}
