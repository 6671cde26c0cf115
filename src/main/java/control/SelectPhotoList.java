/*
 * Builds a list of image buckets from MediaStore, gives each one the id of its newest image for a
 * thumbnail, and opens SelectPhotoDetail for the tapped bucket. Loading runs on a worker thread:
 * initData reads the buckets, queries each bucket's newest image, then sortForAddDate orders the
 * list and posts SUCCESS to mHandler, which attaches the adapter on the main thread. The limit and
 * photo_mode extras are passed on to the detail screen, and its photoList result goes back to this
 * screen's caller together with show_type and, when given, album_index.
 */
package control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import commons.ImageAsync;
import commons.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import xlk.hotel.helper.beijing.R;

public class SelectPhotoList extends BaseActivity {
	private ListView mListView;
	private final String[] BUCKET_PROJECTION_IMAGES = { ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME };

	/**
	 * The bucket query uses this URI with a distinct=true parameter so that each bucket id and
	 * name pair is meant to come back as one row.
	 */
	final Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();

	/**
	 * Filled on the worker thread and only handed to the ListView after SUCCESS.
	 */
	private ArrayList<bucketItem> mBucketList = new ArrayList<SelectPhotoList.bucketItem>();
	private MyBucket BucketAdapter;

	private ImageAsync mImageAsync;

	private final int OPEN_DETAIL = 100;

	private final int CURSOR_COUNT_ZERO = 0; // 相册个数为0
	/**
	 * Read from the caller's intent and only echoed back in the result.
	 */
	private int show_type = -1; // 显示类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_photo_list);
		setTitle("选择相册");
		show_type = getIntent().getIntExtra("show_type", -1); // 显示类型

		mImageAsync = ImageAsync.getInstance(this);

		mListView = (ListView) findViewById(R.id.istView);
		BucketAdapter = new MyBucket(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectPhotoList.this, SelectPhotoDetail.class);
				intent.putExtra("limit", getIntent().getIntExtra("limit",-1));
				// The bucket id is sent as a string because SelectPhotoDetail reads _ID with
				// getStringExtra.
				intent.putExtra("_ID", String.valueOf(mBucketList.get(position).bucket_id));
				intent.putExtra("bucket_name", mBucketList.get(position).bucketName);
				// The mode defaults to multiple when the caller gave none.
				int mode = getIntent().getIntExtra(Value.PHOTO_MODE, Value.PHOTO_MULTIPLE);
				intent.putExtra(Value.PHOTO_MODE, mode);
				startActivityForResult(intent, OPEN_DETAIL);
			}
		});

		showProgress();
		this.setProgressText("正在加载相册列表");
		new Thread() {
			public void run() {
				initData();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, as when the detail screen is left with back, keeps this list open so
		// another bucket can be chosen.
		if (data != null) {
			if (requestCode == OPEN_DETAIL) {
				String photo_list_json = data.getStringExtra("photoList");
				// An empty JSON string closes this screen without setting a result.
				if (TextUtils.isEmpty(photo_list_json)) {
					finish();
				} else {
					Intent in = new Intent();
					in.putExtra("photoList", photo_list_json);
					in.putExtra("show_type", show_type);
					if (getIntent().hasExtra("album_index")) {
						in.putExtra("album_index", getIntent().getIntExtra("album_index", 0));
					}
					setResult(RESULT_OK, in);
					finish();
				}
			}
		}
	}

	private void initData() {
		// Runs on a worker thread. Empty results are reported as message 0 (CURSOR_COUNT_ZERO),
		// and success as message SUCCESS from sortForAddDate.
		Cursor cur = getContentResolver().query(uriImages, BUCKET_PROJECTION_IMAGES, null, null, null);
		if (cur != null) {
			// Message 0 shows the empty view and no SUCCESS follows. A null cursor skips this
			// branch and goes on with an empty list, whose sort still sends SUCCESS.
			if (cur.getCount() <= 0) {
				cur.close();
				mHandler.sendEmptyMessage(CURSOR_COUNT_ZERO);
				return;
			} else {
				cur.moveToFirst();
				do {
					String name = cur.getString(1);
					// These two bucket names are skipped. Inside the do/while, continue still goes
					// to moveToNext, so scanning carries on. A bucket may have no display name.
					if ("baihe_photo".equals(name) || "cacheImage".equals(name)
							){
						continue;
					}
					bucketItem item = new bucketItem(cur.getLong(0), 0L, name);
					mBucketList.add(item);
				} while (cur.moveToNext());
				cur.close();
			}
		}

		// One query per bucket: the sort order date_added desc limit 1 returns only the newest
		// image, and its _ID becomes photo_id for the thumbnail.
		for (int i = 0; i < mBucketList.size(); i++) {
			String[] PROJECTION_RECENT = { ImageColumns._ID, ImageColumns.DATE_ADDED, ImageColumns.BUCKET_ID };

			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_RECENT,
					ImageColumns.BUCKET_ID + " = " + mBucketList.get(i).bucket_id, null, "date_added desc limit 1");
			if (cursor != null) {
				cursor.moveToFirst();
				do {
					mBucketList.get(i).photo_id = cursor.getLong(0);

				} while (cursor.moveToNext());
				cursor.close();
			}
		}
		sortForAddDate();
	}

	// 按各相册最新照片的ID降序排列相册
	private void sortForAddDate() {
		Comparator<bucketItem> comparatorID = new Comparator<bucketItem>() {
			@Override
			public int compare(bucketItem item_1, bucketItem item_2) {
				// Orders by photo_id from high to low, and equal ids compare as 0; e.g. ids 50,
				// 90, 70 become 90, 70, 50.
				return item_1.photo_id != item_2.photo_id ? (int) (item_2.photo_id - item_1.photo_id) : (int) (item_1.photo_id - item_2.photo_id);
			}
		};
		Collections.sort(mBucketList, comparatorID);
		// Message SUCCESS is sent only after sorting, so the list is shown in its final order.
		mHandler.sendEmptyMessage(Value.SUCCESS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Attaching the adapter here, on the main thread, is the first point where the
			// ListView reads mBucketList.
			if (msg.what == Value.SUCCESS) {
				mListView.setAdapter(BucketAdapter);
				BucketAdapter.notifyDataSetChanged();
				removeProgress();
			} else if (msg.what == CURSOR_COUNT_ZERO) {
				showEmptyView("没有发现相册");
			}
		}
	};

	/**
	 * photo_id starts at 0 and is set later by the per-bucket query in initData.
	 */
	private final class bucketItem {
		String bucketName = "";
		long bucket_id;
		long photo_id;

		public bucketItem(long bucketID, long photoID, String Name) {
			bucketName = Name;
			bucket_id = bucketID;
			photo_id = photoID;
		}
	}

	private class MyBucket extends BaseAdapter {
		private Context mContext;

		public MyBucket(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mBucketList.size();
		}

		@Override
		public bucketItem getItem(int position) {
			return mBucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();

				convertView = View.inflate(mContext, R.layout.select_photo_list_item, null);

				mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
				mViewHolder.bucket = (ImageView) convertView.findViewById(R.id.bucket);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.title.setText(mBucketList.get(position).bucketName);
			// The thumbnail is the bucket's newest image, looked up by its id.
			mImageAsync.displayImage(mBucketList.get(position).photo_id, mViewHolder.bucket, 0);
			return convertView;
		}

		private final class ViewHolder {
			public TextView title;
			public ImageView bucket;
		}
	}
}
