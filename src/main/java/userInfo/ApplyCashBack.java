/*
 * Collects a cash-back application for a banquet: the user enters name, mobile number, banquet
 * date, hotel, per-table price and table count, attaches a photo of a contract or receipt, and the
 * form is posted on a background thread. Typing in the two number fields recomputes the total and
 * the cash-back amount, which are cached in fields for the request. The photo comes either from
 * the camera, which writes to a fixed cache file that is then compressed and rotated upright, or
 * from an in-app album list; setImgView decodes and previews it and records that a picture exists.
 * Background work reports back through mHandler, which updates the screen on the main thread and
 * dismisses the progress indicator after every message. The chosen hotel's id travels as the hotel
 * view's tag, as the chosen date does on the date view.
 */
package userInfo;

import Interface.IDatePickerSelect;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import bean.HotelItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Constants;
import commons.MyLog;
import commons.PicUtils;
import commons.PreferencesData;
import commons.SystemUtils;
import commons.Tongji;
import commons.Value;

import control.MyProgress;
import control.SelectPhotoList;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import network.HttpWork;

import utils.MyDatePickerNoLimit;

import xlk.hotel.helper.beijing.R;

/**
 * 申请返现 Activity
 */

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ApplyCashBack extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by MyLog for the request, response and rotation logs.
     */
    private static final String TAG = ApplyCashBack.class.getSimpleName();

    /**
     * Message codes posted by the submit thread to mHandler; their values stay apart from
     * LOAD_PIC_FINISH (200).
     */
    private static final int APPLY_CASH_BACK_SUCCESS = 1001;
    private static final int APPLY_CASH_BACK_FAILED  = 1002;

    private EditText     edtUserName;
    private EditText     edtUserPhone;
    private TextView     tvWeddingTime;
    private RelativeLayout    layoutWeddingTime;
    private TextView     tvHotelName;
    private EditText     edtTablePrice;
    private EditText     edtTableNum;
    private TextView     tvTableUnit;
    private TextView     tvTotalPrice;
    private TextView     tvCashBack;
    private ImageView    ivUploadImg;
    private TextView     tvPreviewTips;
    private TextView     tvReupload;
    private Button       btnSubmit;

    private MyProgress   mProgress;
    private HttpWork     mHttpWork;
    private Gson         mGson;
    private Dialog mPopDialog;                 //选择图片的弹出框

    /**
     * Path handed to both the preview and the upload. It starts as the cache file, then is
     * replaced by the compressed camera output or by an album path.
     */
    private String      mPicPath;              //图片路径
    private String      mCameraPath;           //拍照写入的文件, never a photo picked from the album
    private Bitmap      mBitmap;

    /**
     * Banquet date last picked, with the month counted from 1; seeds the date picker so it reopens
     * on the previous choice.
     */
    private int mYear, mMonth, mDay;
    /**
     * Totals from the last dealTotalPrice call, sent as total_amount and cash_back; they stay 0
     * until both number fields have held a positive value together.
     */
    private int mTotalPrice;
    private int mCashBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which sets hints, watchers and text on the views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_apply_cash_back);
        mProgress = new MyProgress(this);
        mHttpWork = new HttpWork(this);
        mGson = new Gson();
        initView();
        initData();
    }

    private void initView() {
        setTitle("申请返现");
        edtUserName = (EditText) findViewById(R.id.edt_user_name);
        edtUserPhone = (EditText) findViewById(R.id.edt_user_phone);
        tvWeddingTime = (TextView) findViewById(R.id.tv_wedding_time);
        layoutWeddingTime = (RelativeLayout) findViewById(R.id.layout_wedding_time);
        tvHotelName = (TextView) findViewById(R.id.tv_hotel_name);
        View vTablePrice = findViewById(R.id.layout_table_price);
        // Both number inputs reuse one included layout, so each field is found inside its own
        // container by the shared id edt_content.
        edtTablePrice = (EditText) vTablePrice.findViewById(R.id.edt_content);
        View vTableNum = findViewById(R.id.layout_table_num);
        edtTableNum = (EditText) vTableNum.findViewById(R.id.edt_content);
        tvTableUnit = (TextView) vTableNum.findViewById(R.id.tv_unit);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvCashBack = (TextView) findViewById(R.id.tv_cash_back);
        ivUploadImg = (ImageView) findViewById(R.id.iv_upload_img);
        tvPreviewTips = (TextView) findViewById(R.id.tv_preview_tips);
        tvReupload = (TextView) findViewById(R.id.tv_reupload);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // The name, phone and number fields get this listener, but onClick has no case for their
        // ids, so tapping them falls through to default.
        edtUserName.setOnClickListener(this);
        edtUserPhone.setOnClickListener(this);
        layoutWeddingTime.setOnClickListener(this);
        edtTableNum.setOnClickListener(this);
        // Four digits of tables times five digits of price is at most 9999 × 99999 = 999,890,001,
        // which fits in an int, so the product in dealTotalPrice cannot overflow.
        edtTableNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        edtTablePrice.setOnClickListener(this);
        edtTablePrice.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        ivUploadImg.setOnClickListener(this);
        tvPreviewTips.setOnClickListener(this);
        tvReupload.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void initData() {
        mYear=Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the human month, e.g. 0 for January
        // becomes 1.
        mMonth=Calendar.getInstance().get(Calendar.MONTH)+1;
        mDay= Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        tvTableUnit.setText("桌");
        edtTableNum.setHint("宴会桌数");
        edtTablePrice.setHint("单桌价");

        // Until both numbers are entered, the cash-back line shows this template filled with
        // Value.percent_2; dealTotalPrice later overwrites it with an amount.
        String tips = String.format(getResources().getString(R.string.cash_back_total), Value.percent_2);
        tvCashBack.setText(tips);
        edtTableNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field on a bad value fires this watcher again with empty text,
                // which the isEmpty check passes over without parsing, so no loop arises.
                try {
                    if (!TextUtils.isEmpty(edtTableNum.getText().toString().trim())) {
                        int tableNum = Integer.parseInt(edtTableNum.getText().toString().trim());
                        if (tableNum > 0) {
                            dealTotalPrice();
                        } else {
                            // A parsed value of 0 or less is wiped with a warning; text that does
                            // not parse as an int lands in the catch and is wiped silently.
                            s.clear();
                            Toast.makeText(ApplyCashBack.this, "请确认宴会桌数是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    s.clear();
                    e.printStackTrace();
                }
            }
        });
        // Same rules as the table-count watcher, applied to the per-table price.
        edtTablePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!TextUtils.isEmpty(edtTablePrice.getText().toString().trim())) {
                        int tablePrice = Integer.parseInt(edtTablePrice.getText().toString().trim());
                        if (tablePrice > 0) {
                            dealTotalPrice();
                        } else {
                            s.clear();
                            Toast.makeText(ApplyCashBack.this, "请确认单桌价是否正确！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    s.clear();
                    e.printStackTrace();
                }
            }
        });

        // The picked hotel comes back through onActivityResult under request code SELECT_HOTEL.
        tvHotelName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyCashBack.this, SelectHotelActivity.class);
                startActivityForResult(intent, SELECT_HOTEL);
            }
        });

        // The photo file lives in a fixed folder on external storage, which is created if absent.
        mPicPath = Environment.getExternalStorageDirectory().getPath() + "/baiheMarry/cacheImage" + "/";
        File file = new File(mPicPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        mPicPath += "contract_pic_1.jpg";
        // Any file left from an earlier session is removed, so the capture path starts empty and
        // only a new photo can appear there.
        if (new File(mPicPath).exists()) {
            new File(mPicPath).delete();
        }
        // The camera writes to this cache file; mPicPath may later point elsewhere while
        // mCameraPath keeps this value.
        mCameraPath = mPicPath;

    }

    /**
     * Acts only when both fields hold text, so filling just one changes nothing. Worked example:
     * 10 tables at 3000 each give a total of 30000.
     */
    private void dealTotalPrice() {
        if (!TextUtils.isEmpty(edtTableNum.getText().toString().trim()) && !TextUtils.isEmpty(edtTablePrice.getText().toString().trim())) {
            int tableNum = Integer.parseInt(edtTableNum.getText().toString().trim());
            int tablePrice = Integer.parseInt(edtTablePrice.getText().toString().trim());
            mTotalPrice = tableNum * tablePrice;
            tvTotalPrice.setText(String.valueOf(mTotalPrice) + "元");

            // Cash-back is the total times Constants.CASH_BACK_PERCENTAGE, rounded half up to
            // whole yuan, so a product of 600.5 becomes 601 and 600.4 becomes 600.
            mCashBack = new BigDecimal(mTotalPrice * Constants.CASH_BACK_PERCENTAGE).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            tvCashBack.setText(String.valueOf(mCashBack) + "元");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the pixel memory of the last preview bitmap when the screen goes away.
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request codes: SELECT_HOTEL selects the hotel, 107 is the camera capture, and 108 is
            // the photo list pick.
            case SELECT_HOTEL:
                // A cancelled hotel pick returns no intent and keeps the earlier choice; the id
                // stored in the tag is what submit sends as sid.
                if (intent != null) {
                    HotelItem item = (HotelItem) intent.getSerializableExtra("SelectHotel");
                    if (item != null) {
                        tvHotelName.setText(item.sname);
                        tvHotelName.setTag(item.sid);
                    }
                }
                break;
            // Only a photo taken is used; a cancelled camera keeps the picture chosen before.
            case 107:
                if (resultCode == RESULT_OK) {
                    compressBm();
                }
                break;
            case 108:
                // The album list answers with a JSON array of maps; only the first entry's "path"
                // is used, and it is shown without EXIF rotation.
                if (intent != null) {
                    String photoJson = intent.getStringExtra("photoList");
                    ArrayList<HashMap<String, String>> photoList = new Gson()
                            .fromJson(photoJson, new TypeToken<ArrayList<HashMap<String, String>>>() {
                            }.getType());
                    mPicPath = photoList.get(0).get("path");
                    setImgView(false);
                }
                break;
            default:
                break;
        }


    }

    /**
     * Decodes mPicPath into a downsampled bitmap, optionally turns it upright from EXIF and writes
     * it back, then shows a thumbnail. check is true only for camera photos, via LOAD_PIC_FINISH.
     * A missing file does nothing, and a file larger than twice PicUtils.TWO_MB only shows a
     * warning; both leave isHaveImg as it was.
     */
    private void setImgView(boolean check) {
        try {
            File pic = new File(mPicPath);
            if (pic.exists() && pic.isFile()) {
                if (pic.length() <= PicUtils.TWO_MB * 2) {
                    // inSampleSize sets the decode size: a 2,000,000-byte file is over 1 MB but
                    // not over 3 MB, so scale 2 decodes at half width and half height, a quarter
                    // of the pixels.
                    int scale = 1;
                    if (pic.length() > 3145728L) {         // 3 MB
                        scale = 4;
                    } else if (pic.length() > 1048576L) {  // 1 MB
                        scale = 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = scale;
                    mBitmap = BitmapFactory.decodeFile(mPicPath, options);
                    if(check) {
                        int degree = readPicAngle(mPicPath);
                        mBitmap = rotaingImageView(degree, mBitmap);
                        // The rotated bitmap is saved back to the same path, so the file later
                        // uploaded from mPicPath matches the preview.
                        PicUtils.saveBitmapToSdcard(mBitmap, mPicPath);
                    }
                    // Scales and center-crops to the image view's current width and height so the
                    // preview fills the box.
                    mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, ivUploadImg.getWidth(), ivUploadImg.getHeight());
                    ivUploadImg.setImageBitmap(mBitmap);
                    ivUploadImg.setPadding(0, 0, 0, 0);
                    tvPreviewTips.setVisibility(View.VISIBLE);
                    tvReupload.setVisibility(View.VISIBLE);
                    // From now on, tapping the image opens the full-size viewer instead of the
                    // picker, and submit passes its picture check.
                    isHaveImg = true;
                } else {
                    Toast.makeText(this, "图片大小超过限制，最大支持4M图片，请重新上传！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wedding_time:
                showMonPicker();
                break;
            case R.id.iv_upload_img:
                // With a picture present, the local file at mPicPath opens in LargePhotoActivity
                // as a native image; otherwise the tap starts picking one.
                if (isHaveImg){
                    Intent largeIntent = new Intent(this, LargePhotoActivity.class);
                    largeIntent.putExtra("KEY_IMAGE_URL", mPicPath);
                    largeIntent.putExtra("KEY_IMAGE_TITLE", "合同或收据凭证图片");
                    largeIntent.putExtra("KEY_URL_TYPE", LargePhotoActivity.URL_NATIVE); // 本地图
                    startActivity(largeIntent);
                } else {
                    showPicSelectView();
                }

                break;
            case R.id.tv_preview_tips:
                // The tip text replays the image tap, so both share one branch.
                ivUploadImg.performClick();
                break;
            case R.id.tv_reupload:
                showPicSelectView();
                break;
            case R.id.btn_submit:
                // Checks run in form order and stop at the first failure, so only one toast shows;
                // the phone must be exactly 11 characters, counted as typed without trimming.
                if (TextUtils.isEmpty(edtUserName.getText().toString())) {
                    Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edtUserPhone.getText().toString()) || edtUserPhone.getText().length() != 11) {
                    Toast.makeText(this, "请确认您手机号是否正确", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tvWeddingTime.getText().toString())) {
                    Toast.makeText(this, "请确认您的宴会时间", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tvHotelName.getText().toString())) {
                    Toast.makeText(this, "请确认酒店名称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edtTableNum.getText().toString())) {
                    Toast.makeText(this, "请确认宴会桌数", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(edtTablePrice.getText().toString())) {
                    Toast.makeText(this, "请确认单桌价", Toast.LENGTH_SHORT).show();
                } else if (!isHaveImg) {
                    Toast.makeText(this, "请上传合同或收据凭证图片", Toast.LENGTH_SHORT).show();
                } else {
                    applyCashBack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records a statistics event, shows progress and builds the request on a worker thread; the
     * outcome returns to mHandler as APPLY_CASH_BACK_SUCCESS or APPLY_CASH_BACK_FAILED.
     */
    private void applyCashBack() {
        // 统计
        Tongji.fx_07_01_01_01(this);
        
    	mProgress.showProgress();
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> reqMap = new HashMap<String, Object>();
                reqMap.put("user_id", PreferencesData.getUid(ApplyCashBack.this));
                reqMap.put("user_name", edtUserName.getText().toString().trim());
                reqMap.put("user_mobile", edtUserPhone.getText().toString().trim());
                // wed_time and sid come from view tags set by the date picker and the hotel pick,
                // not from the visible text.
                reqMap.put("wed_time", tvWeddingTime.getTag().toString().trim());
                reqMap.put("hotel_name", tvHotelName.getText().toString().trim());
                reqMap.put("sid", tvHotelName.getTag().toString().trim());
                reqMap.put("table_price", edtTablePrice.getText().toString().trim());
                reqMap.put("table_num", edtTableNum.getText().toString().trim());
                // The totals are the cached ints from dealTotalPrice, not recomputed here.
                reqMap.put("total_amount", mTotalPrice);
                reqMap.put("cash_back", mCashBack);
                String reqStr = mGson.toJson(reqMap);
                MyLog.i(TAG, "_ReqStr>>"+reqStr);
                // Sends the picture path and the JSON string through HttpWork; an empty reply
                // counts as failure.
                String resStr = mHttpWork.applyCashBack(mPicPath, reqStr);
                MyLog.i(TAG, "_ResStr>>"+resStr);
                if (!TextUtils.isEmpty(resStr)){
                    String type = SystemUtils.ParseJson(resStr, "type");
                    // Only a "type" of "2" in the reply means success; any other value, a missing
                    // field or no reply posts the failure message.
                    if (!TextUtils.isEmpty(type) && type.equals("2")){
                        mHandler.sendEmptyMessage(APPLY_CASH_BACK_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(APPLY_CASH_BACK_FAILED);
                    }
                } else {
                    mHandler.sendEmptyMessage(APPLY_CASH_BACK_FAILED);
                }
            }
        }.start();
    }

    /**
     * Set by setImgView once a picture is shown; it decides both preview-or-pick on the image tap
     * and the final submit check.
     */
    boolean isHaveImg = false;

    /**
     * Builds a bottom sheet with camera, album and cancel rows; each row closes the sheet before
     * acting.
     */
    private void showPicSelectView() {
        /** 以下方法可以让dialog直接显示在底部 **/
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vContent = inflater.inflate(R.layout.view_upload_pic, null);
        LinearLayout vCamera = (LinearLayout) vContent.findViewById(R.id.layout_photo_camera);
        vCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes to a file on external storage, so without mounted storage only
                // a toast appears.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    if (mPopDialog != null && mPopDialog.isShowing()) {
                        mPopDialog.dismiss();
                    }
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        //调用Camera拍照
                    // EXTRA_OUTPUT makes the camera app save the full-size photo into mCameraPath,
                    // and request code 107 then leads to compressBm.
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraPath)));
                    startActivityForResult(capture, 107);
                } else {
                    Toast.makeText(ApplyCashBack.this, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinearLayout vBucket = (LinearLayout) vContent.findViewById(R.id.layout_photo_bucket);
        vBucket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopDialog != null && mPopDialog.isShowing()) {
                    mPopDialog.dismiss();
                }
                Intent selectPhoto = new Intent(ApplyCashBack.this, SelectPhotoList.class);
                // PHOTO_SINGLE asks the list for one photo, whose answer arrives under request
                // code 108.
                selectPhoto.putExtra(Value.PHOTO_MODE, Value.PHOTO_SINGLE);
                startActivityForResult(selectPhoto, 108);
            }
        });
        Button btnCancel = (Button) vContent.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopDialog != null && mPopDialog.isShowing()) {
                    mPopDialog.dismiss();
                }
            }
        });
        // Each call makes a new Dialog and stores it in mPopDialog, so the dismiss checks above
        // act on the one currently showing.
        showBottomView(vContent);
    }

    /**
     * Pins the dialog to the bottom of the screen at full width and content height; tapping
     * outside closes it.
     */
    public void showBottomView(View vContent) {
        mPopDialog = new Dialog(this, R.style.style_bottom_dialog_anim);
        mPopDialog.setContentView(vContent);
        mPopDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mPopDialog.getWindow();
        WindowManager.LayoutParams param = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL); // 紧贴底部并且水平方向撑满
        param.x = 0;                    // 新位置X坐标
        param.y = 0;                    // 新位置Y坐标
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(param);
        mPopDialog.show();
    }

    /**
     * Maps the EXIF orientation tag to an angle of 0, 90, 180 or 270. Flipped, normal or unknown
     * orientations, and files whose EXIF cannot be read, give 0.
     */
    public static int readPicAngle(String filePath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Opens a day-precision picker seeded with the last chosen or current date; a selection
     * updates both the seed fields and the wedding-time view.
     */
    private void showMonPicker() {
        MyDatePickerNoLimit datePicker = new MyDatePickerNoLimit(this, MyDatePickerNoLimit.DAY);
        datePicker.show(new IDatePickerSelect() {
            @Override
            public void BeSelected(int year, int month, int day) {
                mYear = year;
                mMonth = month;
                mDay = day;
                // The tag joins year, month and day with dashes without zero padding, so month 3
                // and day 7 end in "-3-7"; the request sends this tag as wed_time, while the text
                // is only for display.
                tvWeddingTime.setTag(year + "-" + month + "-" + day);
                tvWeddingTime.setText(year + "年" + month + "月" + day + "日");
            }
        });
        datePicker.setCurrentYear(mYear);
        datePicker.setCurrentMonth(mMonth);
        datePicker.setCurrentDay(mDay);
    }


    /**
     * Created on the main thread with the activity, so messages posted by the worker threads are
     * handled there, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case LOAD_PIC_FINISH:
                    // A camera photo has finished compressing, so it is shown with EXIF rotation
                    // applied.
                    setImgView(true);
                    break;
                case APPLY_CASH_BACK_SUCCESS:
                    Toast.makeText(ApplyCashBack.this, "您已提交申请，请等待客服审核", Toast.LENGTH_SHORT).show();
                    // APPLY_SUCCESS goes back to the screen that started this one, then the
                    // activity closes.
                    setResult(APPLY_SUCCESS);
                    finish();
                    break;
                case APPLY_CASH_BACK_FAILED:
                    Toast.makeText(ApplyCashBack.this, "申请失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every message, so the progress shown by compressBm or applyCashBack
            // closes once its work reports back.
            mProgress.dismiss();
        }
    };

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering on; a 90 or 270 angle
     * swaps the sides, so a 400×300 image comes back 300×400.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        MyLog.i(TAG, "Angle>>"+angle);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Shows a processing indicator and compresses the camera file off the main thread; mPicPath
     * becomes the path PicUtils.compressBm returns, and LOAD_PIC_FINISH then previews it.
     */
    private void compressBm() {
        mProgress.showProgress();
        mProgress.setText("正在处理图片");
        new Thread() {
            public void run() {
                mPicPath = PicUtils.compressBm(mCameraPath);
                mHandler.sendEmptyMessage(LOAD_PIC_FINISH);
            }
        }.start();
    }

    /**
     * Handler code for a finished camera-photo compression, distinct from the submit codes 1001
     * and 1002.
     */
    public static final int LOAD_PIC_FINISH = 200;
    /**
     * SELECT_HOTEL is a request code for startActivityForResult and APPLY_SUCCESS is a result code
     * for setResult, so their shared value of 100 serves two separate roles.
     */
    public static final int SELECT_HOTEL    = 100;
    public static final int APPLY_SUCCESS   = 100;
}
