/*
 * Loads every image in one media bucket on a worker thread, shows them in a grid of square cells,
 * and tracks the user's picks until the finish menu returns them. The loader thread fills
 * PhotoDetailList and signals mHandler, which builds the adapter on the main thread, so the grid
 * can only be tapped after that. Two selection lists are kept in step: mPhotoCheckList holds ids
 * and drives the highlight overlay in getView, while PhotoSelectedInfor holds id/path maps and is
 * what gets serialized into the result. Multiple mode toggles picks up to photoLimit, and single
 * mode replaces the pick on each tap.
 */
package control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.Constants;
import commons.ImageAsync;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import utils.BitmapMyHelper;

import xlk.hotel.helper.beijing.R;

/**
 * Lets the user pick photos from one media bucket and returns the picks as JSON under "photoList".
 * The "_ID" extra names the bucket, "photo_mode" chooses PHOTO_MULTIPLE or PHOTO_SINGLE, and "limit"
 * caps the count, where -1 or 0 means no cap.
 */
public class SelectPhotoDetail extends BaseActivity {
	private ImageAsync mImageAsync;
	private MyPhotoList mAdapter;
	private GridView mGridView;
	/**
	 * Holds the picked MediaStore ids in pick order; getView checks it to show the overlay, and
	 * its size drives the title and the empty-pick check on finish.
	 */
	private ArrayList<Long> mPhotoCheckList = new ArrayList<Long>(); // 已选中的照片列表
	/**
	 * Each map has the string keys photoId and path, and addMap and removeMap keep one entry per
	 * id in mPhotoCheckList; Gson turns the list into a JSON array of objects such as
	 * [{"photoId":"42","path":"..."}].
	 */
	private ArrayList<HashMap<String, String>> PhotoSelectedInfor = new ArrayList<HashMap<String, String>>(); // 总共选中的

	/**
	 * Filled only by the loader thread in initPhotoList, newest first; the adapter reads it after
	 * the SUCCESS message, and click positions index into it.
	 */
	private ArrayList<PhotoItem> PhotoDetailList = new ArrayList<PhotoItem>();
	/**
	 * Overwritten in onCreate from the photo_mode extra; a value that matches neither mode makes a
	 * tap do nothing but refresh the grid.
	 */
	private int mSelectMode = 0;
	private int GridViewWidth;
	/**
	 * Only checked when adding in multiple mode, so single mode ignores it.
	 */
	private int photoLimit = -1; // 最多允许选择多少张图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_photo_detail);
		setTitle(getIntent().getStringExtra("bucket_name"));
		photoLimit = getIntent().getIntExtra("limit", -1);

		mImageAsync = ImageAsync.getInstance(this);

		addMenu(R.drawable.finish_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both modes keep this list and PhotoSelectedInfor holding the same ids, so the
				// JSON sent back always holds at least one entry.
				if (mPhotoCheckList.size() <= 0) {
					Toast.makeText(SelectPhotoDetail.this, "请至少选择一张照片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("photoList", new Gson().toJson(PhotoSelectedInfor));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mSelectMode = this.getIntent().getIntExtra(Value.PHOTO_MODE, Value.PHOTO_MULTIPLE);
		mGridView = (GridView) findViewById(R.id.grid_view);

		// gridview的大小
		initGridViewSize();

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PhotoItem item = PhotoDetailList.get(position);

				// A tap on a photo that fails verifyBitmap leaves both selection lists untouched.
				if (!BitmapMyHelper.verifyBitmap(item.path)) {// 判断此文件是否存在
					String file_inexistence = "抱歉，此图片是旧的缓存并不存在，请重选！";
					Toast.makeText(SelectPhotoDetail.this, file_inexistence, Toast.LENGTH_LONG).show();
				} else {
					if (mSelectMode == Value.PHOTO_MULTIPLE) { // 多选
						// An already-picked id is unpicked from both lists, and the cap is not
						// consulted when removing.
						if (mPhotoCheckList.contains((Long) item.ID)) {
							mPhotoCheckList.remove((Long) item.ID);
							removeMap(item.ID); // 从选中列表中移除
						} else {
							// Example: with limit 3 and three picks, a fourth tap is refused with
							// a toast and returns before the grid refresh; with limit -1 or 0 the
							// first test fails and every tap adds.
							if (photoLimit > 0 && mPhotoCheckList.size() >= photoLimit) {
								Toast.makeText(SelectPhotoDetail.this, "所选照片最多只能是" + photoLimit + "张", Toast.LENGTH_SHORT).show();
								return;
							} else {
								mPhotoCheckList.add((Long) item.ID);
								addMap(item.ID, item.path);
							}
						}
						// The title falls back to the bucket name once the last pick is removed,
						// and otherwise shows the pick count.
						if (mPhotoCheckList.size() <= 0) {
							setTitle(getIntent().getStringExtra("bucket_name"));
						} else {
							setTitle("已选" + mPhotoCheckList.size() + "张");
						}
					} else if (mSelectMode == Value.PHOTO_SINGLE) { // 单选
						// Both lists are emptied before adding, so addMap finds no match and the
						// tap replaces the earlier pick; tapping the same photo again keeps it
						// picked.
						mPhotoCheckList.clear();
						mPhotoCheckList.add((Long) item.ID);
						PhotoSelectedInfor.clear(); // 清除图片信息的列表
						addMap(item.ID, item.path);
					}
					// Rebinding every visible cell makes getView show or hide each overlay from
					// mPhotoCheckList.
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		initPhotoList(SelectPhotoDetail.this);
	}

	// 用来修改gridview的大小
	private void initGridViewSize() {
		int W = Constants.screenWidth;

		int HorizontalSpacing = (int) SystemUtils.dip2px(SelectPhotoDetail.this, 5);
		int columns = 0;
		// The three ranges cover every int width, so columns ends as 2, 3 or 4 and the division
		// below never divides by zero.
		if (W >= 480 && W <= 640) {
			columns = 3;
		} else if (W > 640) {
			columns = 4;
		} else if (W < 480) {
			columns = 2;
		}

		// The width left after the gaps between columns is split evenly; e.g. 720 px with 15 px
		// spacing gives 4 columns and (720 - 3*15)/4 = 168 px per cell.
		GridViewWidth = (W - (columns - 1) * HorizontalSpacing) / columns;
		mGridView.setNumColumns(columns);
		mGridView.setHorizontalSpacing(HorizontalSpacing);
		mGridView.setVerticalSpacing(HorizontalSpacing);
	}

	// 从选中列表中移除
	private void removeMap(long photoId) {
		// Removes only the first map whose photoId matches; with no match the list is left
		// unchanged.
		for (int i = 0; i < PhotoSelectedInfor.size(); i++) {
			HashMap<String, String> map = PhotoSelectedInfor.get(i);
			if (map.get("photoId").equals(String.valueOf(photoId))) {
				PhotoSelectedInfor.remove(map);
				break;
			}
		}
	}

	/**
	 * Works as a toggle: an existing map for the id is removed and nothing is added, otherwise a
	 * new map is appended. The click handler only calls it for ids not yet picked, so in practice
	 * it appends.
	 */
	private void addMap(long photoId, String path) {
		int count = 0;
		for (int i = 0; i < PhotoSelectedInfor.size(); i++) {
			HashMap<String, String> map = PhotoSelectedInfor.get(i);
			if (map.get("photoId").equals(String.valueOf(photoId))) {
				PhotoSelectedInfor.remove(map);
				count++;
				break;
			}
		}
		if (count == 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("photoId", String.valueOf(photoId));
			map.put("path", path);
			PhotoSelectedInfor.add(map);
		}
	}

	/**
	 * The adapter is created only here, once the loader has finished, so the grid never reads a
	 * list that is still being filled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Value.SUCCESS:
				removeProgress();
				mAdapter = new MyPhotoList(SelectPhotoDetail.this);
				mGridView.setAdapter(mAdapter);
				break;
			}
		}
	};

	// 从相册文件夹中初始化数据
	private void initPhotoList(final Context context) {
		showProgress();
		this.setProgressText("正在加载相册列表");
		// The MediaStore query runs off the UI thread. Results are handed back through mHandler
		// message SUCCESS, which runs on the main thread.
		new Thread() {
			@Override
			public void run() {
				// The bucket id arrives as a string extra and is passed as a selection argument,
				// so it is bound rather than written into the SQL.
				String id = getIntent().getStringExtra("_ID");
				String[] PROJECTION_BUCKET = { ImageColumns._ID, ImageColumns.DATE_ADDED, ImageColumns.TITLE, ImageColumns.DISPLAY_NAME,
						ImageColumns.BUCKET_ID, ImageColumns.DATA };
				Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, "bucket_id = ?",
						new String[] { id }, "date_added desc");
				if (cur != null) {
					// A bucket with no rows leaves the list empty.
					while (cur.moveToNext()) {
						PhotoItem item = new PhotoItem();
						// Indexes follow PROJECTION_BUCKET: 0 is _ID and 5 is DATA, the file path
						// that verifyBitmap checks later.
						item.ID = cur.getLong(0);
						item.path = cur.getString(5);

						PhotoDetailList.add(item);
					}
					cur.close();
				}
				// Sent even when the cursor is null, so the progress view is removed and an empty
				// grid is shown.
				mHandler.sendEmptyMessage(Value.SUCCESS);
			}
		}.start();
	}

	private class MyPhotoList extends BaseAdapter {
		private Context mContext;
		public MyPhotoList(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return PhotoDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(mContext, R.layout.photo_item, null);

				holder.selected = convertView.findViewById(R.id.selected);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);

				RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
				// The photo and the selection overlay get the same square size so the two match in
				// each cell.
				photoParams.height = GridViewWidth;
				photoParams.width = GridViewWidth;
				holder.photo.setLayoutParams(photoParams);

				RelativeLayout.LayoutParams selectedParams = (RelativeLayout.LayoutParams) holder.selected.getLayoutParams();
				selectedParams.height = GridViewWidth;
				selectedParams.width = GridViewWidth;
				holder.selected.setLayoutParams(selectedParams);


				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// contains compares this boxed id with the stored ids by value.
			Long photo_id = PhotoDetailList.get(position).ID;

			if (mPhotoCheckList.contains(photo_id)) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}

			// The image is looked up by MediaStore id, not by file path.
			mImageAsync.displayImage(photo_id, holder.photo, 0);
			return convertView;
		}
	}

	/**
	 * One grid entry: the MediaStore _ID and file path read in initPhotoList.
	 */
	private final class PhotoItem {
		public long ID;
		public String path;
	}

	private final class ViewHolder {
		public View selected;
		public ImageView photo;
	}
}
