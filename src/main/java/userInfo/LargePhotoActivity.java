/*
 * Shows one image full screen with a back button and an optional title. The image source and its
 * kind come from intent extras. A remote URL goes to ImageLoader, while a local file path is
 * decoded here, downsampled by file size, cropped to the screen size and kept in mBitmap.
 * onDestroy recycles that bitmap.
 */
package userInfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import commons.Constants;
import commons.ImageLoader;

import java.io.File;

import view.MatrixImageView;

import xlk.hotel.helper.beijing.R;

public class LargePhotoActivity extends BaseActivity {

	private static final String TAG = LargePhotoActivity.class.getSimpleName();
	public static final String KEY_IMAGE_TITLE = "KEY_IMAGE_TITLE";
	public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
	public static final String KEY_URL_TYPE = "KEY_URL_TYPE";
	public static final int URL_NATIVE = 0x01;
	public static final int URL_REMOTE = 0x02;
	private ImageLoader mImgLoader;
	private String mImgeUrl;
	private MatrixImageView ivContentPic;
	private Bitmap mBitmap;
	private int mUrlType = URL_REMOTE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layout_photo_wall_fragment);
		setTitleVisibility(View.GONE);
		mImgLoader = ImageLoader.getInstance(this);

		mImgeUrl = getIntent().getExtras().getString(KEY_IMAGE_URL);
		// getInt returns 0 when the extra is missing. That matches neither URL_NATIVE nor
		// URL_REMOTE, so initView then sets no image.
		mUrlType = getIntent().getExtras().getInt(KEY_URL_TYPE);
		initView();
	}

	private void initView() {
		RelativeLayout _Layout = (RelativeLayout) findViewById(R.id.layout_content_bottom);
		_Layout.setVisibility(View.GONE);

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LargePhotoActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_hotel_name);
		String _HotelName = getIntent().getStringExtra(KEY_IMAGE_TITLE);
		if (!TextUtils.isEmpty(_HotelName)) {
			// Titles longer than 17 characters keep their first 16 and gain "..."; a 20-character
			// name becomes 19 characters, while a name of exactly 17 is shown whole.
			if (_HotelName.length() > 17) {
				_HotelName = _HotelName.substring(0, 16) + "...";
			}
			tvTitle.setText(_HotelName);
		}

		ivContentPic = (MatrixImageView) findViewById(R.id.iv_content_pic);
		if (mUrlType == URL_REMOTE) {
			mImgLoader.displayImage(mImgeUrl, ivContentPic, R.drawable.img_shop_default);
		} else if (mUrlType == URL_NATIVE) {
			setImgView(mImgeUrl);
		}
	}

	private void setImgView(String pFilePath) {
		try {
			File _Pic = new File(pFilePath);
			if (_Pic.exists() && _Pic.isFile()) {
				// The choice uses the file's size in bytes, not its pixel size: files above 5 MB
				// decode with a sample size of 5, those above 2 MB with 3, and smaller ones at
				// full size.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// downsample large files before decoding
				if (_Pic.length() > 5 * 1024 * 1024) {
					opts.inSampleSize = 5;
				} else if (_Pic.length() > 2 * 1024 * 1024) {
					opts.inSampleSize = 3;
				}
				Bitmap _Bitmap = BitmapFactory.decodeFile(pFilePath, opts);
				// extractThumbnail scales and centre-crops to the screen size held in Constants. A
				// failed decode leaves it with nothing to crop, so mBitmap is null and the
				// placeholder is shown.
				mBitmap = ThumbnailUtils.extractThumbnail(_Bitmap, Constants.screenWidth, Constants.screenHeight);
				if (mBitmap != null) {
					ivContentPic.setImageBitmap(mBitmap);
				} else {
					ivContentPic.setImageResource(R.drawable.img_shop_default);
				}
			}
		} catch (Exception e) {
			// Any failure while reading or decoding is only printed; the screen stays open.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the bitmap decoded from a local file is recycled here, because images shown through
		// ImageLoader never set mBitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		super.onDestroy();
	}

}
