/*
 * Stand-in for the ChoosePhotos photo-picker library's album: lists the device's images through
 * MediaStore with their thumbnails; a tap marks or unmarks one, and 完成 returns RESULT_OK with
 * the marked ones as the ArrayList<Item> extra "fileNames".
 */
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.solraren.ainuo.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumActivity extends Activity {

	private List<Item> photos = new ArrayList<Item>();
	private ArrayList<Item> chosen = new ArrayList<Item>();
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		setTitle("选择图片");
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(new Item(cursor.getLong(0), cursor.getString(1)));
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.gv_photo_album);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = photos.get(position);
				if (!chosen.remove(item)) {
					chosen.add(item);
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_photo_album_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putParcelableArrayListExtra("fileNames", chosen);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return photos.get(position).getPhotoID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumActivity.this).inflate(R.layout.item_photo_album, parent,
						false);
			}
			Item item = photos.get(position);
			Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_item_photo_album);
			if (thumbnail != null) {
				image.setImageBitmap(thumbnail);
			} else {
				image.setImageResource(R.drawable.zhanweitu);
			}
			((CheckBox) convertView.findViewById(R.id.cb_item_photo_album)).setChecked(chosen.contains(item));
			return convertView;
		}
	}

}
