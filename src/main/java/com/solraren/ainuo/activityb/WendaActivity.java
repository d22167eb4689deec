/*
 * Shows a paged question list in a pull-to-refresh list view, with one highlighted question as a
 * header row and six tabs that pick the list type. Each load goes through loadData, which runs
 * LoadQuestionListTask with the user id, type and page. The task answers through recordHandler
 * with LOAD_QUESTION or DATA_ERROR. The handler turns each page of QuestionListItem into DataItem
 * rows appended to dataList, which WDAdapter renders, and on page 1 it fills the header from the
 * first item. curPage, selected and noMoreDate are shared by tab clicks, pull callbacks and the
 * result handler, and each path sets them before calling loadData.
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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadQuestionListTask;
import com.solraren.ainuo.bean.QuestionListItem;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.utils.NetworkUtils;
import com.solraren.ainuo.view.CircleImageView;
import com.solraren.ainuo.view.PullPushListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答页
 */
public class WendaActivity extends BaseActivity implements
		PullPushListView.PullPushListViewListener {
	// 消息码
	public static final int DATA_ERROR = 85;
	public static final int LOAD_QUESTION = 86;
	// 每页显示的条目数
	protected static final int ITEM_COUNT_PERPAGE = 10;

	/**
	 * Index 0..5 of the active tab; it indexes ImageViews and TextViews, and tab 5 requests list
	 * type 10 instead of 5.
	 */
	private int selected = 0;
	private PullPushListView list;
	private Display display;
	/**
	 * Holds the rows of the latest response only, since the handler clears it before each fill;
	 * the whole list lives in dataList.
	 */
	private List<QuestionListItem> metaDataList;
	/**
	 * All rows shown so far, in page order; loadData clears it whenever page 1 is requested.
	 */
	private List<DataItem> dataList;
	/**
	 * Question shown in the header; an empty id on page 1 means the tab has no data.
	 */
	private QuestionListItem metaDataFirstItem;
	/**
	 * 1-based page number sent with each request; initView starts it at 1.
	 */
	private int curPage;
	private WDAdapter mAdapter;
	private int[] ImageViews;
	private int[] TextViews;
	private ImageDownLoader imageDownLoader;
	private View headView;
	private HeadViewHolder headViewHolder;
	/**
	 * Guards addHeaderView so the header is added at most once and removed only while it is
	 * present.
	 */
	private boolean addeddFirstView;
	/**
	 * Set when page 1 has no header item or a later page returns no rows.
	 */
	private boolean noMoreDate = false;
	private ProgressDialog pDialog;

	private int collectedIndex = -10;
	private int nocollectedIndex = -10;
	private int totalIndex = 0;

	class WDAdapter extends BaseAdapter {
		Context context;
		List<DataItem> datas;
		private Display display;

		public WDAdapter(Context context) {
			super();
			this.context = context;
		}

		public WDAdapter(Context context, List<DataItem> lists, Display display) {
			super();
			this.context = context;
			this.datas = lists;
			this.display = display;
			// Replaces the activity's ImageDownLoader with one built for this context and display,
			// so each new page 1 adapter also renews the loader.
			imageDownLoader = new ImageDownLoader(this.context, this.display);
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			// The id is the row's index in dataList; the click listener below uses it to find the
			// row.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder = new ViewHolder();
			// A recycled row view is reused when given, but its child views are still looked up on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_wenda, null);
			}
			viewHolder.civ_wenda_icon = (CircleImageView) convertView
					.findViewById(R.id.civ_wenda_icon);
			viewHolder.tv_wenda_title = (TextView) convertView
					.findViewById(R.id.tv_wenda_title);
			viewHolder.iv_wenda_collection = (ImageView) convertView
					.findViewById(R.id.iv_wenda_collection);
			final LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.ll_wenda);

			viewHolder.civ_wenda_icon.setFrameColor(Color.WHITE);

			imageDownLoader.loadImage(viewHolder.civ_wenda_icon,
					datas.get(position).wendaIconUrl, context);

			viewHolder.tv_wenda_title.setText(datas.get(position).wendaTitle);
			// Only the exact string "1" shows the favourite mark; any other value hides it while
			// keeping its space.
			if (datas.get(position).wendaIsCollection.equals("1")) {
				viewHolder.iv_wenda_collection.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_wenda_collection.setVisibility(View.INVISIBLE);
			}

			// Rows are striped by position: even rows white, odd rows light grey, so position 3 is
			// grey.
			if (position % 2 == 0) {
				ll.setBackgroundColor(Color.WHITE);
			} else {
				ll.setBackgroundColor(Color.argb(255, 245, 247, 246));
			}

			// The list has one item-click listener, and each row bind sets it again with the same
			// behaviour.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent();
					Log.d("WendaActivity", "点击时选择的Id是 ->" + id
							+ "  position是->" + position);
					totalIndex = (int) id;
					// Row ids are dataList indexes, so id 2 opens dataList.get(2); a header row
					// reports id -1 and opens metaDataFirstItem, while any lower id does nothing.
					if (id > -1) {
						String itemId = dataList.get((int) id).wendaId;
						it.putExtra("itemId", itemId);
						it.putExtra("itemIndex", id + "");
						it.setClass(WendaActivity.this, WendaInfoActivity.class);
						// Request code 100; the reply reaches onActivityResult, which looks only
						// at the result code.
						startActivityForResult(it, 100);
						overridePendingTransition(R.anim.activity_in,
								R.anim.activity_out);
					} else if (id == -1) {
						String itemId = metaDataFirstItem.getId();
						it.putExtra("itemId", itemId);
						it.putExtra("itemIndex", (int) id);
						it.setClass(WendaActivity.this, WendaInfoActivity.class);
						startActivityForResult(it, 100);
						overridePendingTransition(R.anim.activity_in,
								R.anim.activity_out);
					}
				}
			});

			return convertView;
		}
	}

	class ViewHolder {
		CircleImageView civ_wenda_icon;
		TextView tv_wenda_title;
		ImageView iv_wenda_collection;
	}

	class HeadViewHolder {
		public TextView tvQuestionName;
		public TextView tvQuestionTitle;
		public TextView tvQuestionContent;
		public TextView tvAnswerName;
		public TextView tvAnswerContent;
		public ImageView ivCollection;
	}

	/**
	 * One list row built from a QuestionListItem: icon URL, title, favourite flag and the id sent
	 * when the row is opened.
	 */
	class DataItem {
		String wendaIconUrl;
		String wendaTitle;
		String wendaIsCollection;
		String wendaId;
	}

	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread and may
	 * touch views.
	 */
	Handler recordHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ERROR:
				// The page did not load: the counter goes back, so the next pull asks for it again.
				curPage--;
				if (pDialog != null) {
					pDialog.dismiss();
				}
				Toast.makeText(WendaActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT)
						.show();
				break;

			case LOAD_QUESTION:
				// 问答列表加载完成

				List<QuestionListItem> firstitemlist = (List<QuestionListItem>) msg
						.getData().get("QuestionFirst");

				List<QuestionListItem> metadatalist = (List<QuestionListItem>) msg
						.getData().get("QuestionList");

				// Cleared first so the loops below convert only this response's rows.
				if (metaDataList.size() != 0) {
					metaDataList.clear();
				}
				metaDataList.addAll(metadatalist);

				if (curPage == 1) {

					Log.d("WendaActivity", "该页 firstitemlist的size是 -》"
							+ firstitemlist.size());
					Log.d("WendaActivity", "该页 metaDatalist的size是 -》"
							+ metadatalist.size());

					// On page 1 the header comes from the first element, and its id decides
					// whether the tab has data.
					metaDataFirstItem = firstitemlist.get(0);

					if (metaDataFirstItem.getId().equals("")) {
						// 第一项id为空 ，则认为没有头部数据
						Log.d("WendaActivity", "此处 应移除  headview");
						// For an empty tab, noMoreDate blocks load-more, the header is taken out
						// and the adapter dropped, so the list shows nothing.
						noMoreDate = true;
						if (addeddFirstView) {
							list.removeHeaderView(headView);
							addeddFirstView = false;
						}
						list.setAdapter(null);
						Toast.makeText(WendaActivity.this, "该页没有任何数据。。。",
								Toast.LENGTH_SHORT).show();
					} else {
						metaDataFirstItem = firstitemlist.get(0);
						// Header content is refreshed on every page 1 response; addHeaderView runs
						// only the first time.
						if (!addeddFirstView) {
							setHeadViewData(headView,
									metaDataFirstItem.getTitle(),
									metaDataFirstItem.getContent(),
									metaDataFirstItem.getAnswer(),
									metaDataFirstItem.getFavorite(),
									metaDataFirstItem.getRequester(),
									metaDataFirstItem.getResponder());
							list.addHeaderView(headView);
							addeddFirstView = true;
						} else {
							setHeadViewData(headView,
									metaDataFirstItem.getTitle(),
									metaDataFirstItem.getContent(),
									metaDataFirstItem.getAnswer(),
									metaDataFirstItem.getFavorite(),
									metaDataFirstItem.getRequester(),
									metaDataFirstItem.getResponder());
						}

						// dataList was cleared in loadData for page 1, so these rows become the
						// whole list and a fresh adapter is set.
						if (metadatalist.size() != 0) {
							for (int i = 0; i < metaDataList.size(); i++) {
								DataItem item = new DataItem();
								item.wendaTitle = metaDataList.get(i)
										.getTitle();
								item.wendaIconUrl = metaDataList.get(i)
										.getHeadImg();
								item.wendaIsCollection = metaDataList.get(i)
										.getFavorite();
								item.wendaId = metaDataList.get(i).getId();
								dataList.add(item);
							}
							Log.d("WendaActivity", dataList.toString());
							mAdapter = new WDAdapter(WendaActivity.this,
									dataList, display);
							list.setAdapter(mAdapter);
						}
					}
				} else {

					// Later pages append this page's rows to dataList and notify the existing
					// adapter.
					if (metadatalist.size() != 0) {
						for (int i = 0; i < metaDataList.size(); i++) {
							DataItem item = new DataItem();
							item.wendaTitle = metaDataList.get(i).getTitle();
							item.wendaIconUrl = metaDataList.get(i)
									.getHeadImg();
							item.wendaIsCollection = metaDataList.get(i)
									.getFavorite();
							item.wendaId = metaDataList.get(i).getId();
							dataList.add(item);
						}
						mAdapter.notifyDataSetChanged();
						// Moves the selection to where the new page begins: for page 3 with 10
						// rows per page that is (3 - 1) * 10 = 20.
						list.setSelection((curPage - 1) * ITEM_COUNT_PERPAGE);
						list.stopLoadMore();
					} else {
						// An empty later page ends paging until a refresh, a tab click or a
						// favourite change clears the flag.
						noMoreDate = true;
						Toast.makeText(WendaActivity.this, "没有更多数据...",
								Toast.LENGTH_SHORT).show();
					}
				}
				// The dialog is dismissed on every LOAD_QUESTION branch.
				if (pDialog != null) {
					pDialog.dismiss();
				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenda);
		// setListener creates metaDataList and dataList, which loadData and the handler use, so it
		// has to run before the first load.
		initView();
		setListener();

		loadData(selected, curPage);
	}

	public void initView() {
		setTitleBarTitle("每日一问");
		setTitleBarRightImage(getResources().getDrawable(
				R.drawable.icon_wenda_top_myquestion));

		display = this.getWindowManager().getDefaultDisplay();
		// WDAdapter's constructor replaces this loader before any row is bound.
		imageDownLoader = new ImageDownLoader();
		headViewHolder = new HeadViewHolder();

		list = (PullPushListView) findViewById(R.id.lv_wenda);
		list.setPullRefreshEnable(true);
		list.setPullLoadEnable(true);
		list.setPullPushListViewListener(this);
		list.setCacheColorHint(0);

		// Tab index i maps to ImageViews[i] and TextViews[i]; both arrays have six entries, so tab
		// indexes must stay in 0..5.
		ImageViews = new int[] { R.id.iv_wenda_top_one, R.id.iv_wenda_top_two,
				R.id.iv_wenda_top_three, R.id.iv_wenda_top_four,
				R.id.iv_wenda_top_five, R.id.iv_wenda_top_six };
		TextViews = new int[] { R.id.tv_wenda_top_one, R.id.tv_wenda_top_two,
				R.id.tv_wenda_top_three, R.id.tv_wenda_top_four,
				R.id.tv_wenda_top_five, R.id.tv_wenda_top_six };
		curPage = 1;
		selected = 0;
		addeddFirstView = false;

		// Inflated once and reused: setHeadViewData fills it, and the handler adds or removes it.
		headView = getHeadView();
	}

	public void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_back,
						R.anim.activity_finish);
			}
		});
		iv_top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(WendaActivity.this, MyWendaActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.activity_in,
						R.anim.activity_out);
			}
		});
		metaDataFirstItem = new QuestionListItem();
		metaDataList = new ArrayList<QuestionListItem>();
		dataList = new ArrayList<DataItem>();
	}

	public void fillData() {
	}

	/**
	 * 加载数据
	 */
	public void loadData(int type, int curPages) {
		// Once a page returns no rows, every later load is refused here until onRefresh, a tab
		// click or a changed favourite clears noMoreDate.
		if (noMoreDate) {
			Toast.makeText(WendaActivity.this, "没有更多数据...", Toast.LENGTH_SHORT)
					.show();
			list.stopLoadMore();
			return;
		}
		if (NetworkUtils.isNetworkConnected(this)) {
			// Page 1 starts a new list, so the old rows are cleared and the adapter told before
			// the request, and the new first page is not appended to them.
			if (curPages == 1) {
				dataList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			// Indeterminate dialog that the back key can cancel but a touch outside cannot; the
			// handler dismisses it.
			pDialog = ProgressDialog.show(this, "请稍候", "数据加载中。。。", true, true);
			pDialog.setCanceledOnTouchOutside(false);
			// The arguments are strings in this order: user id, list type, page number.
			new LoadQuestionListTask(this, recordHandler)
					.execute(new String[] { getUserid(), type + "", curPages + "" });
		} else {
			// Nothing loads: the page counter goes back, so the next pull asks for it again.
			curPage--;
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取用户id
	 */
	public String getUserid() {
		SharedPreferences mShare = getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				MODE_PRIVATE);
		// Returns the empty string when no user id is stored.
		return mShare.getString("userid", "");
	}

	/**
	 * 获取问答highlight
	 */
	private View getHeadView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_wenda_top, null);
		return view;
	}

	/**
	 * 设置问答highlight数据
	 * 
	 * @param title 问题标题
	 * @param content 问题内容
	 * @param answer 回答内容
	 * @param favorite 是否被收藏，0为未收藏
	 * @param requester 提出问题的人
	 * @param responder 回答问题的人
	 */
	private void setHeadViewData(View view, String title, String content,
			String answer, String favorite, String requester, String responder) {

		headViewHolder.tvQuestionName = (TextView) view
				.findViewById(R.id.tv_wenda_questionName);
		headViewHolder.tvQuestionTitle = (TextView) view
				.findViewById(R.id.tv_wenda_questionTitle);
		headViewHolder.tvQuestionContent = (TextView) view
				.findViewById(R.id.tv_wenda_questionContent);
		headViewHolder.tvAnswerName = (TextView) view
				.findViewById(R.id.tv_wenda_answerName);
		headViewHolder.tvAnswerContent = (TextView) view
				.findViewById(R.id.tv_wenda_answerContent);
		headViewHolder.ivCollection = (ImageView) view
				.findViewById(R.id.iv_wenda_collection);

		// A non-empty name gets a colon suffix, so "abc" becomes "abc:"; an empty name stays empty
		// and no lone colon shows.
		String requesterText = requester.equals("") ? requester : requester
				+ ":";
		String responderText = responder.equals("") ? responder : responder
				+ ":";

		headViewHolder.tvQuestionName.setText(requesterText);
		headViewHolder.tvQuestionTitle.setText(title);
		headViewHolder.tvQuestionContent.setText(content);
		headViewHolder.tvAnswerName.setText(responderText);
		try {
			// The answer may hold several parts joined by the literal text "+*+*+*", and only the
			// first is shown, so "A+*+*+*B" shows "A". A failure here, such as a null answer, is
			// printed and leaves the previous text in place.
			String[] answers = answer.split("\\+\\*\\+\\*\\+\\*");

			headViewHolder.tvAnswerContent.setText(answers[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the exact value "0" hides the mark; any other value, including empty, shows it.
		if (favorite.equals("0")) {
			headViewHolder.ivCollection.setVisibility(View.INVISIBLE);
		} else {
			headViewHolder.ivCollection.setVisibility(View.VISIBLE);
		}

	}

	public void doClick(View view) {
		// A tab click always starts a fresh list, so the end-of-data flag is cleared.
		noMoreDate = false;
		// Keeps selected a valid array index before changeColor uses it as the old tab.
		if (selected > 5 || selected < 0) {
			selected = 0;
		}
		switch (view.getId()) {
		case R.id.iv_wenda_top_one:
			// changeColor runs before selected changes because it needs the previous tab to
			// unhighlight.
			changeColor(0, selected);
			selected = 0;
			curPage = 1;
			loadData(selected, curPage);
			break;

		case R.id.iv_wenda_top_two:
			changeColor(1, selected);
			selected = 1;
			curPage = 1;
			loadData(selected, curPage);
			break;
		case R.id.iv_wenda_top_three:
			changeColor(2, selected);
			selected = 2;
			curPage = 1;
			loadData(selected, curPage);
			break;
		case R.id.iv_wenda_top_four:
			changeColor(3, selected);
			selected = 3;
			curPage = 1;
			loadData(selected, curPage);
			break;
		case R.id.iv_wenda_top_five:
			changeColor(4, selected);
			selected = 4;
			curPage = 1;
			loadData(selected, curPage);
			break;
		case R.id.iv_wenda_top_six:
			changeColor(5, selected);
			selected = 5;
			curPage = 1;
			// The sixth tab requests list type 10, not 5; onRefresh, onLoadMore and
			// onActivityResult repeat this mapping.
			loadData(10, curPage);
			break;
		default:
			break;
		}
	}

	public void changeColor(int newId, int oldId) {
		TextView tvOld = (TextView) findViewById(TextViews[oldId]);
		TextView tvNew = (TextView) findViewById(TextViews[newId]);
		ImageView ivOld = (ImageView) findViewById(ImageViews[oldId]);
		ImageView ivNew = (ImageView) findViewById(ImageViews[newId]);
		ivNew.setImageResource(R.drawable.btn_selected);
		tvNew.setTextColor(Color.WHITE);
		// Clicking the active tab again leaves it highlighted instead of clearing it.
		if (newId != oldId) {
			ivOld.setImageResource(R.drawable.btn_unselected_wd);
			tvOld.setTextColor(Color.BLACK);
		}
	}

	public void cleanAllColor() {
		// Resets all six tabs to the unselected look.
		for (int i = 0; i < 6; i++) {
			TextView tv = (TextView) findViewById(TextViews[i]);
			ImageView iv = (ImageView) findViewById(ImageViews[i]);
			tv.setTextColor(Color.BLACK);
			iv.setImageResource(R.drawable.btn_unselected_wd);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries a "collectChanged" extra; "true" means the collected state
		// changed, so the list is loaded again from page 1.
		if (20 == resultCode) {
			// The request code is not checked, so any child that returns result code 20 reaches
			// this branch.
			String collectChange = data.getExtras().getString("collectChanged");
			Log.d("WendaActivity", "返回的是-》" + collectChange);
			if (collectChange.equals("true")) {
				curPage = 1;
				noMoreDate = false;
				if (selected == 5) {
					loadData(10, curPage);
				} else {
					loadData(selected, curPage);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onRefresh() {
		// Rows are cleared at once so the list empties before the new page 1 arrives.
		dataList.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		curPage = 1;
		noMoreDate = false;
		if (selected == 5) {
			loadData(10, curPage);
		} else {
			loadData(selected, curPage);
		}
		// Ends the pull animation right after the request starts; the progress dialog covers the
		// wait.
		list.stopRefresh();
	}

	public void onLoadMore() {
		// The page counter advances before the request, even when loadData then refuses it because
		// no more data is available; a failed or offline load takes it back.
		curPage++;
		if (selected == 5) {
			loadData(10, curPage);
		} else {
			loadData(selected, curPage);
		}
		// Ends the load-more footer right after the request starts, whether or not loadData sent
		// one.
		list.stopLoadMore();
	}

}
