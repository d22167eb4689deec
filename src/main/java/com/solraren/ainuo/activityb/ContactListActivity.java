/*
 * Shows a contact directory as an expandable list of groups, with a search box that swaps in a
 * flat, name-filtered list. On create, the activity loads contacts with LoadContactsTask, but only
 * when the network is connected. The task hands results to recordHandler, which appends them to
 * the shared groupNames, groupCounts and childLists, builds a GroupUtils header per group and
 * installs ExpandableAdapter. Contact details are copied into several SharedPreferences files,
 * keyed by lowercased person id, on a background thread. In a contact row, tapping the phone area
 * asks before placing a call, and tapping the main area registers a chat account in the background
 * and opens ChatActivity.
 */
package com.solraren.ainuo.activityb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.solraren.ainuo.activityb.activity.ChatActivity;
import com.solraren.ainuo.app.BaseActivity;
import com.solraren.ainuo.asynctask.LoadContactsTask;
import com.solraren.ainuo.bean.ContactItem;
import com.solraren.ainuo.cache.ImageDownLoader2;
import com.solraren.ainuo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人的doublelist
 *
 */
public class ContactListActivity extends BaseActivity {
	/**
	 * Built only in recordHandler after a successful load; the group-expand listener reads its
	 * group count.
	 */
	private ExpandableAdapter ctAdapter;
	/**
	 * Replaced with a new instance on every non-empty change of the search text.
	 */
	private ListViewAdapter lvAdapter;
	
	private ExpandableListView elvList;
	private ListView lvSearch;
	private EditText query;

	/**
	 * Shared by both adapters; each adapter constructor replaces it with a fresh ImageDownLoader2.
	 */
	private ImageDownLoader2 imageDownLoader;
	private Display display;

	/**
	 * One header per group, in the same index order as childLists.
	 */
	private List<GroupUtils> groupLists = new ArrayList<GroupUtils>();

	/**
	 * These lists run in parallel: entry i of groupNames names the group whose contacts are
	 * childLists entry i.
	 */
	private List<String> groupNames = new ArrayList<String>();
	private List<String> groupCounts = new ArrayList<String>();
	private List<List<ContactItem>> childLists = new ArrayList<List<ContactItem>>();

	/* 数据加载进度条对话框 */
	public ProgressDialog loadpDialog;
	/**
	 * Assigned in registerAndFriendAndChat once account creation returns without throwing.
	 */
	public ProgressDialog pDialog;

	/**
	 * Message codes that recordHandler switches on.
	 */
	public static final int LOAD_CONTACTS = 0;
	public static final int DATA_ERROR = 1;
	/**
	 * Guards the snapshot copy that MyFilter takes of the search rows.
	 */
	private final Object mLock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before fillData, because the load result is bound to elvList, which
		// initView looks up.
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		fillData();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_contact_list);

		setTitleBarTitle("联系人");
		// Passed to both adapters and to ImageDownLoader2 for image sizing.
		display = getWindowManager().getDefaultDisplay();

		elvList = (ExpandableListView) findViewById(R.id.elv_contact);
		// rl_back comes from BaseActivity; calling overridePendingTransition right after finish
		// applies the back animation to this exit.
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ContactListActivity.this.overridePendingTransition(R.anim.activity_back, R.anim.activity_finish);
			}
		});
		lvSearch=(ListView) findViewById(R.id.lv_contact_search);
		query=(EditText)findViewById(R.id.query);
		setSearchListener();
	}
	/**
	 * Switches between the two lists: non-empty text hides the grouped list and filters a flat
	 * list, and empty text restores the grouped list and detaches the search adapter.
	 */
	private void setSearchListener(){
		
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					elvList.setVisibility(View.GONE);
					lvSearch.setVisibility(View.VISIBLE);
					
					// A fresh adapter is flattened from all of childLists on each keystroke, so
					// every search starts from the full contact set and never from earlier
					// results.
					lvAdapter=new ListViewAdapter(ContactListActivity.this,childLists, display);
					lvSearch.setAdapter(lvAdapter);
					// Filtering runs asynchronously; the rows change when MyFilter.publishResults
					// runs.
					lvAdapter.getFilter().filter(s);
					
				}else{
					elvList.setVisibility(View.VISIBLE);
				    lvSearch.setVisibility(View.GONE);
					lvSearch.setAdapter(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	@Override
	public void setListener() {

	}
		
	@Override
	public void fillData() {
		// Without a connection the user only sees a toast, and both lists stay empty.
		if (NetworkUtils.isNetworkConnected(this)) {	
			// The dialog is cancelable, so the user can close it while the task keeps running.
			loadpDialog = ProgressDialog.show(ContactListActivity.this, "请稍后", "数据加载中。。。", true, true);
			/*添加到异步线程*/
			new LoadContactsTask(ContactListActivity.this, recordHandler).execute(getUserid(),null);	
		} else {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}

	}
	public String getUserid(){
		// Returns an empty string when no user id is stored under the login preferences.
		SharedPreferences sp=getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		String userid=sp.getString("userid", "");
		Log.d("LDContactlistFragmeng", "userid ==="+ userid);
		return userid;		
	}
	/** 刷新 */
	public void refresh() {
		// Reloading goes through fillData; the handler appends to the lists already held.
		fillData();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CONTACTS:
				/* 获取分组 */
				List<String> groupnamelist = (List<String>) msg.getData().get("groupList");
				// Appends rather than replaces; each index must stay aligned with childLists.
				groupNames.addAll(groupnamelist);
				List<String> groupcountlist = (List<String>) msg.getData().get("groupCount");
				groupCounts.addAll(groupcountlist);

				/* 分组中各联系人 */
				List<List<ContactItem>> itemList = (List<List<ContactItem>>) msg.getData().get("itemList");
				childLists.addAll(itemList);

				// Writes go to a worker thread so that the per-contact commits do not block the
				// UI.
				saveToSharePreferences(itemList);

				// 组装组List
				for (int i = 0; i < groupNames.size(); i++) {
					// The count label comes from the real child list size, not from groupCounts; a
					// group holding 3 contacts shows "3". childLists needs at least as many
					// entries as groupNames.
					GroupUtils groupUtils = new GroupUtils(groupNames.get(i), childLists.get(i).size() + "");
					groupLists.add(groupUtils);
				}

				// Null when the dialog was never shown.
				if (loadpDialog != null) {
					loadpDialog.dismiss();
				}
				ctAdapter = new ExpandableAdapter(ContactListActivity.this, groupLists, childLists, display);

				elvList.setAdapter(ctAdapter);
				// Works as an accordion: expanding group 0 while group 2 is open collapses every
				// other group, including 2.
				elvList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					
					@Override
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < ctAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								elvList.collapseGroup(i);
						   }
						 }	
					}
				});
				break;
			// On failure the dialog closes and the lists stay unchanged.
			case DATA_ERROR:
				if (loadpDialog != null) {
					loadpDialog.dismiss();
				}
				Toast.makeText(ContactListActivity.this, "获取数据时发生异常。", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

		/* 保存数据至shareperference */
		private void saveToSharePreferences(final List<List<ContactItem>> itemList) {
			// For each contact, stores name, photo and mobile in three separate preference files
			// under the same lowercased id, and commits each one synchronously on this worker
			// thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < itemList.size(); i++) {
						for (int j = 0; j < itemList.get(i).size(); j++) {
							ContactItem item = itemList.get(i).get(j);
							// Lowercasing matches the chat username that registerAndFriendAndChat
							// builds from the same id.
							String regUsername = item.getPersonId().toLowerCase();
							SharedPreferences sharedPreferences = getSharedPreferences("USERID_USERNAME_MAP", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString(regUsername, item.getPersonName());
							editor.commit();
							SharedPreferences sp2 = getSharedPreferences("USERID_USERHEADIMG_MAP", MODE_PRIVATE);
							SharedPreferences.Editor ed2 = sp2.edit();
							ed2.putString(regUsername, item.getPersonPhoto());
							ed2.commit();
							SharedPreferences sp3 = getSharedPreferences("USERID_PHONE_MAP", MODE_PRIVATE);
							SharedPreferences.Editor ed3 = sp3.edit();
							ed3.putString(regUsername, item.getPersonMobile());
							ed3.commit();
						}

					}

				}
			}).start();
		}
	};

	/* 保存单个联系人数据至shareperference */
	private void saveToSharePreferences(final ContactItem item) {
		// Single-contact variant: it stores the name in PHONENUM_USERNAME_MAP rather than
		// USERID_USERNAME_MAP, and adds a fourth file holding the id without line.
		final String regUsername = item.getPersonId().toLowerCase();
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences("PHONENUM_USERNAME_MAP", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(regUsername, item.getPersonName());
				editor.commit();
				SharedPreferences sp2 = getSharedPreferences("USERID_USERHEADIMG_MAP", MODE_PRIVATE);
				SharedPreferences.Editor ed2 = sp2.edit();
				ed2.putString(regUsername, item.getPersonPhoto());
				ed2.commit();
				SharedPreferences sp3 = getSharedPreferences("USERID_PHONE_MAP", MODE_PRIVATE);
				SharedPreferences.Editor ed3 = sp3.edit();
				ed3.putString(regUsername, item.getPersonMobile());
				ed3.commit();
				SharedPreferences sp4 = getSharedPreferences("USERID_USERIDWITHOUTLINE", MODE_PRIVATE);
				SharedPreferences.Editor ed4 = sp4.edit();
				ed4.putString(regUsername, item.getPersonIdWithoutLine());
				ed4.commit();
			}
		}).start();
	}

	/**
	 * Binds group headers from grouplist and their children from childlist by the same group
	 * index; both are the activity's own list objects.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		private List<GroupUtils> grouplist;
		private List<List<ContactItem>> childlist;
		private Context context;
		private LayoutInflater mInflater = null;
		private Display display;

		public ExpandableAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public ExpandableAdapter(Context context, List<GroupUtils> grouplist, List<List<ContactItem>> childlist, Display display) {
			this.grouplist = grouplist;
			this.childlist = childlist;
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.display = display;
			// Constructing this adapter replaces the activity-wide imageDownLoader.
			imageDownLoader = new ImageDownLoader2(context, display);
		}

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childlist.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childlist.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The holder is local and never stored as a view tag, so the views are looked up again
			// on every call.
			GroupViewHolder viewHolder = new GroupViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contact_group, null);
			}
			// The name and count are bound only for groups that have contacts; an empty group
			// keeps whatever text the inflated or recycled view already shows.
			if (childlist.get(groupPosition) != null && childlist.get(groupPosition).size() > 0) {
				viewHolder.tv_peopleGroupName = (TextView) convertView.findViewById(R.id.tv_contact_group_peoplebusiness);
				viewHolder.tv_peopleNum = (TextView) convertView.findViewById(R.id.tv_contact_group_peoplenum);
				viewHolder.tv_peopleGroupName.setText(grouplist.get(groupPosition).peopleBusiness);
				viewHolder.tv_peopleNum.setText(grouplist.get(groupPosition).peopleNum);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildViewHolder viewHolder = new ChildViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contact_child, null);
			}
			viewHolder.iv_peoplePhoto = (ImageView) convertView.findViewById(R.id.iv_contact_child_photo);
			viewHolder.tv_peopleName = (TextView) convertView.findViewById(R.id.tv_contact_child_peoplename);
			viewHolder.tv_peopleSignature = (TextView) convertView.findViewById(R.id.tv_contact_child_peoplesignature);
			viewHolder.iv_telephone = (ImageView) convertView.findViewById(R.id.iv_contact_child_phone);
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_contact_child);
			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_contact_child);

			// Loads a circular avatar of size 120 for this contact's photo.
			imageDownLoader.loadCircleImage(viewHolder.iv_peoplePhoto, childlist.get(groupPosition).get(childPosition).getPersonPhoto(), context, 120);
			viewHolder.tv_peopleName.setText(childlist.get(groupPosition).get(childPosition).getPersonName());
			viewHolder.tv_peopleSignature.setText(childlist.get(groupPosition).get(childPosition).getPersonSignature());
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number and name are read at click time from the captured positions.
					final String phoneNumber = childlist.get(groupPosition).get(childPosition).getPersonMobile();
					final String personName = childlist.get(groupPosition).get(childPosition).getPersonName();
					// ACTION_CALL dials at once when started, which is why a confirmation dialog
					// comes first.
					final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
					// An empty number leads to a notice dialog instead of a call.
					if (!phoneNumber.equals("")) {
						new AlertDialog.Builder(ContactListActivity.this)
								.setTitle("确定拨号")
								.setMessage("确定要拨打 <<" + personName + ">>" + "电话" + "  " + phoneNumber + "吗？")
								.setIcon(R.drawable.call_phont_icon)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(intent);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}

								}).show();

					} else {
						new AlertDialog.Builder(ContactListActivity.this).setTitle("注意").setMessage("对不起，系统中没有该用户的手机号")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).show();
					}
				}
			});
			// The main row area opens a chat with this contact.
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactItem item = childlist.get(groupPosition).get(childPosition);
					registerAndFriendAndChat(item);
				}

			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable, so clicks reach only the listeners on the inner
			// layouts.
			return false;
		}

	}



	/**
	 * 注册并开启对话窗口 将注册放于后台，用户无感知。
	 */
	public void registerAndFriendAndChat(ContactItem item){
		// The chat username is the lowercased person id, the same key used for the preference
		// maps.
		final String regUsername = item.getPersonId().toLowerCase();
		new Thread(new Runnable() {
			public void run() {
				// Registration runs on its own thread, while the chat is opened and this activity
				// finished at once, without waiting for it to finish.
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(regUsername, LoginActivity.CHAT_PASSWORD);
					// Shown only when createAccountOnServer returns without throwing.
					pDialog = ProgressDialog.show(ContactListActivity.this, "请稍候", "数据加载中。。。", true, true);

				} catch (final Exception e) {
					if (e != null && e.getMessage() != null) {
						String errorMsg = e.getMessage();
						// Failures are classified by substrings of the exception message and only
						// logged; an existing account shows up as "conflict".
						if (errorMsg.indexOf("EMNetworkUnconnectedException") != -1) {
							Log.d("LDContactlistFragment", "注册中，网络异常。。。");
						} else if (errorMsg.indexOf("conflict") != -1) {
							Log.d("LDContactlistFragment", "注册中，用户已存在 异常。。。");
						} else {
							Log.d("LDContactlistFragment", "注册中，注册失败。。。");
						}
					}
				}
			}
		}).start();
		// 开启对话窗口
		startActivity(new Intent(ContactListActivity.this, ChatActivity.class).putExtra("userId", regUsername));
		// Closes the contact list after the chat screen has been launched.
		finish();
	}
	/**
	 * Header data for one group: its label and its contact count as a string.
	 */
	public class GroupUtils {
		String peopleBusiness;
		String peopleNum;

		public GroupUtils(String business, String num) {
			peopleBusiness = business;
			peopleNum = num;
		}
	}
	/**
	 * Holds the views of one contact row; the adapter fills it fresh on each bind.
	 */
	public class ChildViewHolder {
		ImageView iv_peoplePhoto;
		TextView tv_peopleName;
		TextView tv_peopleSignature;
		ImageView iv_telephone;
	}

	/**
	 * Holds the label and count views of one group header.
	 */
	public class GroupViewHolder {
		TextView tv_peopleGroupName;
		TextView tv_peopleNum;
	}
	/**
	 * Flattens every group into a single list, datas, which the filter later replaces with the
	 * matching rows.
	 */
	class ListViewAdapter extends BaseAdapter implements Filterable {

		private Context context;
		private List<ContactItem> datas=new ArrayList<ContactItem>();
		private List<List<ContactItem>> metadatas;
		private Display display ;
		MyFilter myFilter;
		/**
		 * Snapshot of the full flattened list, taken on the first filter run, so that later
		 * filters search every contact and not the previous matches.
		 */
		private List<ContactItem> mOriginalValues;
		public ListViewAdapter(Context context, List<List<ContactItem>> metadatas, Display display) {
			super();
			this.metadatas = metadatas;
			this.context = context;
			this.display = display;
			imageDownLoader = new ImageDownLoader2(context, display);
			// Groups are appended in order; groups of 2 and 3 contacts give 5 rows.
			for(int i=0;i<metadatas.size();i++){
				datas.addAll(metadatas.get(i));
			}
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
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_search, null);
			}
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_contact_search);
			ImageView ivHeadImg = (ImageView) convertView.findViewById(R.id.iv_contact_search_photo);
			TextView tvUsername = (TextView) convertView.findViewById(R.id.tv_contact_search_peoplename);
			TextView tvUserSignature = (TextView) convertView.findViewById(R.id.tv_contact_search_peoplesignature);

			// Rows read from datas, which holds the filtered rows once publishResults has run.
			imageDownLoader.loadCircleImage(ivHeadImg, datas.get(position).getPersonPhoto(), ContactListActivity.this, 120);
			tvUsername.setText(datas.get(position).getPersonName());
			tvUserSignature.setText(datas.get(position).getPersonSignature());
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads datas at click time, so the current filtered row is the one opened.
					ContactItem item = datas.get(position);
					registerAndFriendAndChat(item);
				}
			});

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once and reused for every filter call on this adapter.
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			return myFilter;
		}
		class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
			    // The snapshot is taken under mLock from the unfiltered datas.
			    if (mOriginalValues == null) {
		                synchronized (mLock) {
		                	mOriginalValues = new ArrayList<ContactItem>();
		                	mOriginalValues.addAll(datas);
		                }
		            }

		            // Empty input returns a copy of all contacts.
		            if (prefix == null || prefix.length() == 0) {
		                synchronized (mLock) {
		                    ArrayList<ContactItem> list = new ArrayList<ContactItem>();
		                    list.addAll(mOriginalValues);
		                    results.values = list;
		                    results.count = list.size();
		                }
		            } else {
		                String prefixString = prefix.toString().toLowerCase();

		                // The cast holds because mOriginalValues is always created as an
		                // ArrayList.
		                ArrayList<ContactItem> values = (ArrayList<ContactItem>) mOriginalValues;
		                int count = values.size();

		                ArrayList<ContactItem> newValues = new ArrayList<ContactItem>(count);

		                for (int i = 0; i < count; i++) {
		                	ContactItem value = values.get(i);
		                        if(value.getPersonName().toLowerCase().contains(prefixString)){
		                    	   Log.d("通讯录界面", "中文汉字相同，不考虑拼音");
		                           newValues.add(value);
		                       }
		             }
		          results.values = newValues;
		          results.count = newValues.size();
		         }

		         return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread and replaces datas with the matches; a result of zero
				// invalidates the list instead of refreshing it.
				datas=(List<ContactItem>) results.values;
				if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
               }
			}
			
		}

	}

}
