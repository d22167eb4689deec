/*
 * Shows a paged list of school news for the user id kept in the login preferences, with
 * pull-to-refresh and load-more. loadData opens a progress dialog and starts LoadNewsListTask with
 * the user id and page number. recordHandler handles the resulting messages, whose bundle carries
 * a lead-item list and the page's rows. On page 1 the handler decides whether the header with the
 * lead title and picture is shown, then binds an adapter over metaDataList; later pages append to
 * that list and scroll to the first new row. curPage, metaDataList and addedFirstView are shared
 * between the list callbacks and the handler, and tapping a row opens NewsDetailActivity with that
 * item's target URL.
 */
package com.solraren.ainuo.activityb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadNewsListTask;
import com.solraren.ainuo.bean.NewsListItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.EscapeUnescape;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园新闻
 * 
 */
@SuppressLint("HandlerLeak")
public class NewsActivity extends BaseActivity implements
		PullPushListView.PullPushListViewListener {

	/**
	 * Rows per page, used to scroll to the first row of a newly appended page; for example, page 3
	 * selects position 20.
	 */
	private static final int ITEM_COUNT_PERPAGE = 10;
	/**
	 * 1-based number of the page last requested. onLoadMore raises it, onRefresh resets it to 1,
	 * and a failed load lowers it again.
	 */
	private int curPage = 1;
	/**
	 * While true, loadData only shows a notice and makes no request. onLoadMore stops advancing
	 * the page, and onRefresh clears the flag.
	 */
	private boolean noMoreData = false;
	private ProgressDialog pDialog;
	private PullPushListView list;
	private NWAdapter mAdapter;
	private View headView;
	private Display display;
	private ImageDownLoader imageDownLoader;
	/**
	 * Holds every loaded page's rows in order. Each adapter is built over this same list object,
	 * so notifyDataSetChanged picks up appended rows.
	 */
	private List<NewsListItem> metaDataList;
	/**
	 * Lead item of page 1. An empty title means no header is shown.
	 */
	private NewsListItem metaDataFirst;
	/**
	 * Tracks whether headView is attached as a list header, so it is added once and removed only
	 * when present.
	 */
	private boolean addedFirstView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because loadData uses list and metaDataList.
		initView();
		setListener();
		loadData(curPage);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_news);
		setTitleBarTitle("校园新闻");
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		// The display is passed to the image loader and adapter; row images are sized from its
		// width.
		display = getWindowManager().getDefaultDisplay();
		imageDownLoader = new ImageDownLoader(this, display);
		addedFirstView = false;
		// Inflated once and reused across refreshes, so it can be removed and re-added as the lead
		// item changes.
		headView = getHeadView();
		metaDataList = new ArrayList<NewsListItem>();

		list = (PullPushListView) findViewById(R.id.plv_news);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void fillData() {

	}

	/**
	 * Requests the given page unless noMoreData is set. Without a network it shows a toast and
	 * sends nothing.
	 */
	public void loadData(int curpage) {
		if (noMoreData) {
			Toast.makeText(this, "没有更多数据...", Toast.LENGTH_SHORT).show();
			list.stopLoadMore();
		} else {
			if (NetworkUtils.isNetworkConnected(this)) {
				// On a page-1 reload the backing list may just have been cleared, so the adapter
				// is told before the request starts.
				if (curpage == 1 && mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// The dialog can be cancelled with back but not by an outside touch; the handler
				// dismisses it on either result.
				pDialog = ProgressDialog
						.show(this, "请稍候", "数据加载中。。。", true, true);
				pDialog.setCanceledOnTouchOutside(false);
				// The user id and page number go to the task as strings, and recordHandler handles
				// its LOAD_SCHOOLNEWS and DATA_ERROR messages.
				new LoadNewsListTask(this, recordHandler).execute(getUserid(),
						curpage + "");
			} else {
				// Nothing loads: the page counter goes back, so the next pull asks for it again.
				curPage--;
				Toast.makeText(this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 获取当前用户的ID，作为条件，获取该用户上学校的新闻
	public String getUserid() {
		// Returns an empty string when no user id has been stored.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		return sharedPreferences.getString(
				"userid", "");
	}

	/**
	 * Inflated without a parent; addHeaderView attaches it later.
	 */
	private View getHeadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_news_top, null);
		return view;
	}

	private void setHeadViewData(View view, String Title, String Picture) {
		TextView tv = (TextView) view.findViewById(R.id.tv_news_top_title);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_news_top);
		tv.setText(Title);
		imageDownLoader.loadImage(iv, Picture, this);
	}

	/**
	 * Message codes recordHandler switches on; any other code is ignored.
	 */
	public static final int DATA_ERROR = 0x000085;
	public static final int LOAD_SCHOOLNEWS = 0x000086;

	/**
	 * Created with the activity, so it runs on the main thread and may touch views directly.
	 */
	Handler recordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_SCHOOLNEWS:

				// 解析出当前页码的新闻列表
				List<NewsListItem> firstitemlist = (List<NewsListItem>) msg
						.getData().get("metadatafirstitemlist");
				List<NewsListItem> dataList = (List<NewsListItem>) msg
						.getData().get("metadatalist");

				// Rows are appended before the page check. After a refresh, page 1 therefore
				// starts from the cleared list.
				metaDataList.addAll(dataList);

				if (curPage == 1) {
					Log.d("NewsActivity", "该页的firstitemlist的size是-》"
							+ firstitemlist.size());
					Log.d("NewsActivity", "该页的metaDataList的size是-》"
							+ dataList.size());
					// 先判断有没有顶部新闻数据
					metaDataFirst = firstitemlist.get(0);
					// An empty lead title means the page has no header: it is detached only if
					// currently attached.
					if (metaDataFirst.getTitle().equals("")) {
						Log.d("NewsActivity", "此处应该 移除 headview");
						if (addedFirstView) {
							list.removeHeaderView(headView);
							addedFirstView = false;
						}
					} else {
						if (addedFirstView) {
							setHeadViewData(headView,
									metaDataFirst.getTitle(),
									metaDataFirst.getPicture());
						} else {
							Log.d("NewsActivity 189", "执行了添加校园新闻顶部图片");
							setHeadViewData(headView,
									metaDataFirst.getTitle(),
									metaDataFirst.getPicture());
							// On the first header attach, an adapter is also bound here; the block
							// below may replace it.
							mAdapter = new NWAdapter(NewsActivity.this,
									metaDataList, display);
							list.setAdapter(mAdapter);
							list.addHeaderView(headView);
						}
						addedFirstView = true;
					}

					// When page 1 has rows, a fresh adapter over metaDataList replaces any earlier
					// one, so every refresh rebinds the list.
					if (dataList.size() > 0) {
						mAdapter = new NWAdapter(NewsActivity.this,
								metaDataList, display);
						list.setAdapter(mAdapter);
					}

				} else {
					// 如果该页有数据
					if (dataList.size() > 0) {
						// This page's rows were already appended above. After notifying, the list
						// jumps to the first new row; for example, curPage 2 selects position 10.
						mAdapter.notifyDataSetChanged();
						list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
					}
				}

				if (pDialog != null) {
					pDialog.dismiss();
				}
				break;
			case DATA_ERROR:
				// The page did not load: the counter goes back, so the next pull asks for it again.
				curPage--;
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(NewsActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		metaDataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreData = false;
		loadData(curPage);
		// The pull indicator closes right after the request starts; the progress dialog covers the
		// wait.
		list.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Under noMoreData the page stays put, so loadData just shows its notice.
		if (!noMoreData) {
			curPage += 1;
		}
		loadData(curPage);
		list.stopLoadMore();
	}

	/**
	 * Adapter over the shared metaDataList; rows are bound through a cached ViewHolder.
	 */
	class NWAdapter extends BaseAdapter {

		Context context;
		List<NewsListItem> datas;
		private Display display;

		public NWAdapter(Context context, List<NewsListItem> lists,
				Display display) {
			this.context = context;
			this.datas = lists;
			this.display = display;
			// Replaces the activity's imageDownLoader, so the header and rows then share this
			// instance.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and its views are looked up once, with the holder kept in
			// the tag; recycled rows reuse it.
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

			// If unescaping throws, the summary shows as an empty string.
			String finalSummary = "";
			try {
				finalSummary = EscapeUnescape.unescape(datas.get(position)
						.getSummary());
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewHolder.tvSummary.setText(finalSummary);

			try {
				// Only the text before the first space of createtime is shown. A failure leaves
				// the recycled view's old text.
				String[] date = datas.get(position).getCreatetime().split(" ");
				viewHolder.tvPublishDate.setText(date[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty picture hides the image container. Otherwise the image height is a fifth of
			// the screen width, for example 720 px gives 144.
			if (!datas.get(position).getPicture().equals("")) {
				viewHolder.rl.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = viewHolder.ivPic.getLayoutParams();
				layoutParams.height = display.getWidth() / 5;
				imageDownLoader.loadImage(viewHolder.ivPic, datas
						.get(position).getPicture(), NewsActivity.this);
			} else {
				viewHolder.rl.setVisibility(View.GONE);
			}

			// A new listener is set on each bind, capturing this position, so recycled rows open
			// the right item.
			viewHolder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("targetUrl", datas.get(position)
							.getTargetUrl());
					it.setClass(NewsActivity.this, NewsDetailActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		LinearLayout ll;
		TextView tvTitle;
		TextView tvSummary;
		ImageView ivPic;
		ImageView ivPublishDate;
		TextView tvPublishDate;
		RelativeLayout rl;
	}

}
