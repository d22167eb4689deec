/*
 * Shows a row of top photos in a pager that scrolls by itself. When the activity is created,
 * initViews sets up the pager and starts it scrolling. A LoadTopPhotosTask then runs with the user
 * id read from shared preferences and posts LOAD_PHOTOS or DATA_ERROR to recordHandler. On
 * LOAD_PHOTOS the handler inflates one page view per photo URL and hands the URLs and the views to
 * MyAdapter, which loads each image into its page when the pager shows it. onCreateView must run
 * first, because initViews looks up the pager inside DisplayView.
 */
package com.solraren.ainuo.activityb;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.solraren.ainuo.R;
import com.solraren.ainuo.asynctask.LoadTopPhotosTask;
import com.solraren.ainuo.cache.ImageDownLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment {

	/**
	 * Codes the load task sets as msg.what; recordHandler switches on them, so the two values must
	 * differ.
	 */
	public static final int DATA_ERROR = 11;  //异常错误
	public static final int LOAD_PHOTOS = 12;

	private boolean haveData = false;

	private AutoScrollViewPager viewPager;
	/**
	 * One inflated page per URL, in the same order as metaDataList, so MyAdapter can use one
	 * position to index both lists.
	 */
	private List<View> itemViews;
	private View DisplayView;

	private ImageDownLoader imageDownLoader;

	private List<String> metaDataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayView = inflater.inflate(R.layout.fragment_discovery, container,
				false);

		return DisplayView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews must come before the task starts, because the handler writes into viewPager
		// and itemViews.
		initViews();
		//执行加载数据的异步
		new LoadTopPhotosTask(getActivity(),recordHandler).execute(getUserid());

	}

	private void initViews() {
		imageDownLoader = new ImageDownLoader(getActivity(), getActivity()
				.getWindowManager().getDefaultDisplay());
		viewPager = (AutoScrollViewPager) DisplayView
				.findViewById(R.id.vp_discovery);

		itemViews = new ArrayList<View>(); // 自定义展示页面
		//设置自动滚屏的视图页
		viewPager.setInterval(4000); //设置滚动间隔:4秒
		// Scrolling starts before any adapter is set; pages appear only once recordHandler sets
		// the adapter.
		viewPager.startAutoScroll(); //开始自动滚屏

	}

	// 回调函数，获取数据
	Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A fragment that was left before the answer came has no activity to show it in.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// 获取数据的异步完之后，会发送LOAD_PHOTOS到recordHandler
			case LOAD_PHOTOS:
				haveData = true;
				// The photo list arrives in the message bundle under the key "photolist", and this
				// cast is unchecked.
				metaDataList = (List<String>) msg.getData().get("photolist");
				
				//如果首页头条数据取不到，则设置一个默认图
				if(metaDataList.size()<1){
					// With this single entry, the loop below inflates exactly one page, so the
					// adapter gets one page.
					metaDataList.add("http://a.hiphotos.baidu.com/image/w%3D310/sign=d1654980247f9e2f70351b092f31e962/9922720e0cf3d7ca0b25c410f11fbe096a63a981.jpg");
				}
				
				//为每张图片添加一个pagerView到ViewPager的视图List
				for (int i = 0; i < metaDataList.size(); i++) {
					View view = getActivity().getLayoutInflater().inflate(R.layout.item_discovery, null);
					itemViews.add(view);
				}

				MyAdapter adapter = new MyAdapter(getActivity(), metaDataList,
						itemViews);

				viewPager.setAdapter(adapter);
				break;
			// 出错
			case DATA_ERROR: {
				Toast.makeText(getActivity(), "获取数据出错", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			}
		}
	};

	/**
	 * Maps pager position i to views.get(i) and lists.get(i), so both lists must hold at least
	 * getCount() entries.
	 */
	class MyAdapter extends PagerAdapter {

		private List<String> lists;
		private List<View> views;
		private Context context;

		public MyAdapter(Context context, List<String> datas, List<View> views) {
			this.context = context;
			this.lists = datas;
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in the list and is added again when the pager
			// brings that position back.
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			// 返回数量
			return lists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = null;
			// With URLs, the adapter reuses the prebuilt page and starts its image load; with
			// none, it inflates a fresh page showing the placeholder drawable.
			if (lists.size() > 0) {
				Log.d("DiscoveryFragment","执行了size大于0");
				itemView = views.get(position);

				String url = lists.get(position);
				ImageView iv = (ImageView) itemView
						.findViewById(R.id.iv_item_discovery_top);
				// Runs each time the page is instantiated, so a page that scrolls back into range
				// loads its image again.
				imageDownLoader.loadImage(iv, url, context);
				container.addView(itemView);
			} else{
				Log.d("DiscoveryFragment","执行了size不大于0");
				itemView = getActivity().getLayoutInflater().inflate(
						R.layout.item_discovery, null);

				ImageView iv = (ImageView) itemView
						.findViewById(R.id.iv_item_discovery_top);
				iv.setImageResource(R.drawable.hlder_bg_discovery);

				container.addView(itemView);
			}

			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a plain identity check is enough to
			// match them.
			return view == object;
		}

	}

	
	/**
	 * Returns an empty string when no "userid" is stored, and needs the fragment to be attached to
	 * an activity.
	 */
	public String getUserid() {
		return getActivity().getSharedPreferences("MAP_SHARE_LOGIN_TAG",
				Context.MODE_PRIVATE).getString("userid", "");
	}
}
