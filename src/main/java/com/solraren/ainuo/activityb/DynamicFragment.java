/*
 * Shows the user's head image, signature and a score split into three counters, plus a grid of six
 * entries that each open another activity. Every value is read from the shared preferences file
 * "MAP_SHARE_LOGIN_TAG". initView reads them when the view is built, and onResume reads them again
 * so that changes made elsewhere appear on return. DFAdapter takes each icon and title from two
 * parallel arrays by position, and the grid click listener maps the same positions 0 to 5 onto
 * activities.
 */
package com.solraren.ainuo.activityb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.ainuo.R;
import com.solraren.ainuo.cache.ImageDownLoader;
import com.solraren.ainuo.view.CircleImageView;

public class DynamicFragment extends Fragment {

	private View view;
	private CircleImageView civHeadImg;
	private TextView tvSignature, tvScoreYe, tvScoreHua, tvScoreGuo;
	private GridView gv;
	private DFAdapter mAdapter;

	/**
	 * drawables and titles are parallel arrays. getCount uses drawables.length, so titles must be
	 * at least as long, and the order must match the cases in the click listener.
	 */
	int[] drawables = { R.drawable.main_gongyu, R.drawable.main_shunjian,
			R.drawable.main_tongzhi, R.drawable.main_lession,
			R.drawable.main_shipu, R.drawable.main_huodong };

	int[] titles = { R.string.main_gongyu, R.string.main_shunjian,
			R.string.main_tongzhi, R.string.main_lession, R.string.main_shipu,
			R.string.main_huodong };

	private ImageDownLoader imageDownLoader;
	private String picUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dynamic, container, false);

		initView();

		return view;
	}

	private void initView() {

		civHeadImg = (CircleImageView) view
				.findViewById(R.id.civ_dynamic_headimg);
		// Gives the round head image a semi-transparent white frame, 8 units wide.
		civHeadImg.setFrameColor(Color.parseColor("#b3ffffff"));
		civHeadImg.setFrameWidth(8);
		tvSignature = (TextView) view.findViewById(R.id.tv_dynamic_signature);
		tvScoreYe = (TextView) view.findViewById(R.id.tv_dynamic_scoreye);
		tvScoreHua = (TextView) view.findViewById(R.id.tv_dynamic_scorehua);
		tvScoreGuo = (TextView) view.findViewById(R.id.tv_dynamic_scoreguo);

		imageDownLoader = new ImageDownLoader(getActivity(), getActivity()
				.getWindowManager().getDefaultDisplay());

		// The URL is empty when no "headImg" is stored, and then no download starts.
		picUrl = getPicUrl();
		
		if(!picUrl.equals("")){
			Log.d("DynamicFragmeng","执行下载图片操作");
			imageDownLoader.loadImage(civHeadImg, picUrl, getActivity());
		}
		
		
		
		tvSignature.setText(getSignature());
		
		displayScore();

		gv = (GridView) view.findViewById(R.id.gv_dynamic);
		mAdapter = new DFAdapter(getActivity());
		gv.setAdapter(mAdapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each case builds an explicit intent for one activity, starts it and applies the
				// same slide animation. Index 0 is the first grid cell.
				switch (position) {
				case 0:
					Intent it = new Intent();
					it.setClass(getActivity(), GongyuListActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);

					break;
				case 1:
					Intent it1 = new Intent();
					it1.setClass(getActivity(), ShunjianActivity.class);
					startActivity(it1);
					getActivity().overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
					break;
				case 2:
					Intent it2 = new Intent();
					it2.setClass(getActivity(), TongzhigonggaoActivity.class);
					startActivity(it2);
					getActivity().overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
					break;
				case 3:
					Intent it3 = new Intent();
					it3.setClass(getActivity(), LessionActivity.class);
					startActivity(it3);
					getActivity().overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
					break;
				case 4:
					Intent it4 = new Intent();
					it4.setClass(getActivity(), ShipuActivity.class);
					startActivity(it4);
					getActivity().overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
					break;
				case 5:
					Intent it5 = new Intent();
					it5.setClass(getActivity(), HuodongActivity.class);
					startActivity(it5);
					getActivity().overridePendingTransition(R.anim.activity_in,
							R.anim.activity_out);
					break;
				}
			}
		});

	}

	@Override
	public void onResume() {
		// Reloads the image, the score and the signature. Any exception is only printed, so
		// super.onResume is still reached.
		try {
			imageDownLoader.loadImage(civHeadImg, getPicUrl(), getActivity());
			displayScore();
			tvSignature.setText(getSignature());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/*
	 * 获得头像地址
	 */
	private String getPicUrl() {

		String picUrl = getActivity()
				.getSharedPreferences("MAP_SHARE_LOGIN_TAG",
						Context.MODE_PRIVATE).getString("headImg", "");

		Log.d("DynamicFragment", "picUrl =" + picUrl);
		return picUrl;
	}

	/*
	 * 获得描述
	 */
	private String getSignature() {

		String signature = getActivity()
				.getSharedPreferences("MAP_SHARE_LOGIN_TAG",
						Context.MODE_PRIVATE).getString("signature", "");
		return signature;
	}

	/*
	 * 获得积分
	 */
	private int getIntegral() {
		// The score is stored as a string. A missing or non-numeric value makes parseInt throw,
		// the exception is caught and the method returns 0.
		String integer = getActivity()
				.getSharedPreferences("MAP_SHARE_LOGIN_TAG",
						Context.MODE_PRIVATE).getString("integral", "");
		Log.d("DynamicFragment", "integer = " + integer);
		int score = 0;
		try {
			score = Integer.parseInt(integer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return score;
	}

	/*
	 * 展示积分
	 */
	private void displayScore() {

		// Splits the score in base 100 into three counters. For example, 23456 gives guo = 23456 /
		// 10000 = 2, then the remainder 3456 gives hua = 34 and ye = 56. For -150, Java division
		// truncates, giving 0, -1 and -50.
		int Score = getIntegral();

		int guo = Score / 10000;
		Score = Score % 10000;

		int hua = Score / 100;
		Score = Score % 100;

		int ye = Score;

		tvScoreGuo.setText(guo + "");
		tvScoreHua.setText(hua + "");
		tvScoreYe.setText(ye + "");
	}

	/**
	 * Grid adapter whose items are the icon and title pairs from the fragment's two arrays.
	 */
	class DFAdapter extends BaseAdapter {

		private Context context;

		public DFAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return drawables.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the string resource id for the title, boxed as an Integer, not the text.
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a view only when the grid offers no recycled one; the fields below are set
			// again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_main, null);
			}
			LinearLayout ll = (LinearLayout) convertView
					.findViewById(R.id.ll_item_main);

			// Each cell is half the grid's current height, read at bind time. For example, an 800
			// px grid gives 400 px cells.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, gv.getHeight() / 2);

			ll.setLayoutParams(param);

			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_main);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_item_main);

			iv.setImageResource(drawables[position]);
			tv.setText(titles[position]);

			return convertView;
		}
	}

}
