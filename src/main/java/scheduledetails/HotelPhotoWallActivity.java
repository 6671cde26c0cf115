/*
 * Shows a full-screen, swipeable gallery of hotel images passed in through the launching intent
 * under KEY_PHOTO_WALL_LIST. onCreate inflates the layout and finds the ViewPager, then hands the
 * list to HotelPhotoWallAdapter, which builds one HotelPhotoWallFragment per image. With a missing
 * or empty list it shows a toast and closes instead.
 */
package scheduledetails;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import base.BaseFragmentActivity;

import bean.HotelImg;

import java.util.ArrayList;

import xlk.hotel.helper.beijing.R;

/**
 * 酒店详情 ——礼堂 展厅 外景
 * 
 */
public class HotelPhotoWallActivity extends BaseFragmentActivity {

	private static final String TAG = HotelPhotoWallActivity.class
			.getSimpleName();
	private ViewPager vpPhotoWall;

	/** 图片信息列表 */
	private ArrayList<HotelImg> mPhotoWallList;
	public static final String KEY_PHOTO_WALL_LIST = "KEY_PHOTO_WALL_LIST";

	/** ViewPager 图片滑动适配器 */
	private HotelPhotoWallAdapter mVPAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_photo_wall);
		setTitleVisibility(View.GONE);
		// initView must run first because initData sets the adapter on the ViewPager that initView
		// finds.
		initView();
		initData();

	}

	private void initView() {
		vpPhotoWall = (ViewPager) findViewById(R.id.vp_photo_wall);
	}

	private void initData() {
		mPhotoWallList = (ArrayList<HotelImg>) getIntent().getSerializableExtra(
				KEY_PHOTO_WALL_LIST);

		if (mPhotoWallList == null || mPhotoWallList.size() <= 0) {
			Toast.makeText(this,
					getResources().getString(R.string.have_no_hotel_pic),
					Toast.LENGTH_LONG).show();
			// After finishing here, no adapter is ever set on the pager.
			finish();

		} else {
			mVPAdapter = new HotelPhotoWallAdapter(getSupportFragmentManager(),
					mPhotoWallList);

			vpPhotoWall.setAdapter(mVPAdapter);
		}

	}
}
