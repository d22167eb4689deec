/*
 * Shows a paged list of activity entries with pull-to-refresh and load-more. loadData shows a
 * progress dialog and starts LoadExcitingActivitiesListTask with the user id and the page number.
 * recordHandler receives LOAD_EXCITINGACTIVITIES or DATA_ERROR. It appends the page to
 * metaDataList and, for page 1, sets up the header from a separate first item and installs a new
 * ECAdapter. curPage is shared by loadData, the handler and the listener callbacks: onRefresh
 * resets it to 1, onLoadMore raises it and failures lower it. Tapping a row opens
 * ExcitingDetailActivity with that row's target URL.
 */
package com.solraren.ainuo.activityb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.R;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadExcitingActivitiesListTask;
import com.solraren.ainuo.bean.ExcitingListItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

public class ExcitingActivity extends BaseActivity implements
		PullPushListView.PullPushListViewListener {

	public static final int LOAD_EXCITINGACTIVITIES = 150;
	public static final int DATA_ERROR = 149; // 异常错误

	/**
	 * Page size used to scroll to the first row of a newly loaded page.
	 */
	private static final int ITEM_COUNT_PERPAGE = 10;
	private Display display;
	private ImageDownLoader imageDownLoader;
	private List<ExcitingListItem> metaDataList;
	private ExcitingListItem metaDataFirst;

	private PullPushListView list;
	private ECAdapter mAdapter;
	private View headView;

	/**
	 * Records whether headView is attached to the list, so it is added or removed at most once per
	 * state change.
	 */
	private boolean addedFirstView;
	private ProgressDialog pDialog;

	/**
	 * Pages count from 1, and page 1 is the one that rebuilds the header and the adapter.
	 */
	private int curPage = 1;
	private boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		setListener();

		loadData(curPage);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_exciting); // 设置这个类的布局文件
		setTitleBarTitle("精彩活动");

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExcitingActivity.this.finish();
				// The back animation is applied right after finish so the closing transition uses
				// it.
				ExcitingActivity.this.overridePendingTransition(
						R.anim.activity_back, R.anim.activity_finish);
			}
		});

		display = this.getWindowManager().getDefaultDisplay();
		imageDownLoader = new ImageDownLoader(this, display);

		addedFirstView = false;
		// The header is inflated once and reused across refreshes; only its text and image change.
		headView = getHeadView();

		metaDataList = new ArrayList<ExcitingListItem>();
		list = (PullPushListView) findViewById(R.id.plv_exciting);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);

		list.setPullPushListViewListener(this);
		// A cache colour hint of 0 is transparent, so the list shows no solid colour behind rows
		// while scrolling.
		list.setCacheColorHint(0);

	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {

	}

	/**
	 * The parameter shadows the curPage field, and the decrement on a lost connection changes the
	 * field, not this parameter.
	 */
	public void loadData(int curPage) {
		if (noMoreData) {
			Toast.makeText(this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
			return;
		}
		if (NetworkUtils.isNetworkConnected(this)) {
			// After a refresh has cleared metaDataList, this makes the list show as empty while
			// the new first page loads.
			if (curPage == 1 && mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// The dialog can be cancelled with Back but not by touching outside it; the handler
			// dismisses it on both outcomes.
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			new LoadExcitingActivitiesListTask(this, recordHandler)
					.execute(getUserid(), curPage + "");

		} else {
			// Nothing loads: the page counter goes back, so the next pull asks for it again.
			this.curPage--;
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}

	}

	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_EXCITINGACTIVITIES:

				// 获取第一个和MetaDataList
				List<ExcitingListItem> metadatafirstitemlist = (List<ExcitingListItem>) msg
						.getData().get("metadatafirstitemlist");
				List<ExcitingListItem> metadatalist = (List<ExcitingListItem>) msg
						.getData().get("metadatalist");
				// Items are appended before the page check, so after onRefresh clears the list,
				// page 1 refills it from empty.
				metaDataList.addAll(metadatalist);
				if (curPage == 1) {
					Log.d("NewsActivity", "该页的firstitemlist的size是-》"
							+ metadatafirstitemlist.size());
					Log.d("NewsActivity", "该页的metaDataList的size是-》"
							+ metadatalist.size());
					// The header comes from a separate list, and get(0) needs that list to hold at
					// least one item.
					metaDataFirst = metadatafirstitemlist.get(0);
					// An empty title means no header, so one that is already attached is removed.
					if (metaDataFirst.getTitle().equals("")) {
						Log.d("NewsActivity", "此处应该 移除 headview");
						if (addedFirstView) {
							list.removeHeaderView(headView);
							addedFirstView = false;
						}
					} else {
						if (addedFirstView) {
							setHeadViewData(headView, metaDataFirst.getTitle(),
									metaDataFirst.getPicture());
						} else {
							setHeadViewData(headView, metaDataFirst.getTitle(),
									metaDataFirst.getPicture());
							list.addHeaderView(headView);
						}
						addedFirstView = true;
					}
					// The adapter is built only when page 1 has rows. It wraps metaDataList
					// itself, so later pages only need notifyDataSetChanged.
					if (metadatalist.size() > 0) {
						mAdapter = new ECAdapter(ExcitingActivity.this,
								metaDataList, display);
						list.setAdapter(mAdapter);
					}
				} else if (metadatalist.size() > 0) {
					mAdapter.notifyDataSetChanged();
					// Jumps to the first row of the new page. For example, page 3 gives (3 - 1) *
					// 10 = row 20.
					list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
				}

				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;

			// 出错
			case DATA_ERROR: {
				// The page did not load: the counter goes back, so the next pull asks for it again.
				curPage--;
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(ExcitingActivity.this, "获取数据时发生异常。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	public String getUserid() {
		return getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Context.MODE_PRIVATE).getString("userid", "");
	}

	/**
	 * Inflated with no parent because the list attaches it later as a header.
	 */
	private View getHeadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_news_top, null);

		return view;
	}

	private void setHeadViewData(View view, String title, String picUrl) {
		TextView tv = (TextView) view.findViewById(R.id.tv_news_top_title);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_news_top);

		tv.setText(title);

		// Starts an image load into the header's ImageView for the given URL.
		imageDownLoader.loadImage(iv, picUrl, this);

	}

	/**
	 * Clears the rows, resets paging and reloads page 1. stopRefresh runs right after the async
	 * load starts, so the pull indicator closes while the progress dialog is still shown.
	 */
	@Override
	public void onRefresh() {
		metaDataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// The page number rises only while more data is expected; otherwise loadData just shows
		// its message and closes the footer.
		if (!noMoreData) {
			curPage++;
		}
		loadData(curPage);
		list.stopLoadMore();
	}

	class ECAdapter extends BaseAdapter {
		List<ExcitingListItem> datas;
		Context context;
		private Display display;

		public ECAdapter(Context context, List<ExcitingListItem> lists,
				Display dsy) {
			this.context = context;
			this.datas = lists;
			this.display = dsy;
			// Replaces the activity's imageDownLoader with a new one built from the same display,
			// which setHeadViewData also uses.
			imageDownLoader = new ImageDownLoader(context, display);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// ViewHolder pattern: the child views are looked up once per inflated row and kept in
			// the tag for reuse.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_news_list2, null);

				viewHolder.ll = (LinearLayout) convertView
						.findViewById(R.id.ll_item_news_list);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_item_news_list_title);
				viewHolder.tvSummary = (TextView) convertView
						.findViewById(R.id.tv_item_news_list_summary);
				viewHolder.ivPic = (ImageView) convertView
						.findViewById(R.id.iv_item_news_list_pic);
				viewHolder.ivPublishDate = (ImageView) convertView
						.findViewById(R.id.iv_item_news_list_publishdate);
				viewHolder.tvPublishDate = (TextView) convertView
						.findViewById(R.id.tv_item_news_list_publishdate);

				viewHolder.rl = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_news_list);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(datas.get(position).getTitle());
			String finalSummary = "";
			// If unescaping throws, the summary stays empty instead of failing the row.
			try {
				finalSummary = EscapeUnescape.unescape(datas.get(position)
						.getSummary());
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.tvSummary.setText(finalSummary);
			viewHolder.tvPublishDate.setText(datas.get(position)
					.getCreatetime());

			if (!datas.get(position).getPicture().equals("")) {
				viewHolder.rl.setVisibility(View.VISIBLE);
				// The picture is a quarter of the display width tall; for example, a width of 1080
				// gives 270.
				viewHolder.ivPic.getLayoutParams().height = display.getWidth() / 4;

				imageDownLoader.loadImage(viewHolder.ivPic, datas.get(position)
						.getPicture(), ExcitingActivity.this);
			} else {
				viewHolder.rl.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, so the captured position always matches the row
			// shown now.
			viewHolder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("targetUrl", datas.get(position)
							.getTargetUrl());
					it.setClass(ExcitingActivity.this, ExcitingDetailActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the child views of one list row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView ivPic, ivPublishDate;
		TextView tvTitle, tvSummary, tvPublishDate;
		LinearLayout ll;
		RelativeLayout rl;
	}
}
