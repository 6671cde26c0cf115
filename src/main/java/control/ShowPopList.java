/*
 * Shows a view passed in by the caller in a focusable PopupWindow placed just under an anchor
 * view, with its height limited by the space between the anchor's bottom and the screen height.
 * The content view is first detached from any old parent, then the sizes are adjusted, and the
 * shown window is returned so the caller can dismiss it.
 */
package control;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import commons.Constants;
import commons.MyLog;
import commons.SystemUtils;

import xlk.hotel.helper.beijing.R;

public class ShowPopList {

    /**
     * 显示popupwindow
     */

    public static PopupWindow show(Activity activity, View show_view, View popView, int PopHeight, int PopWidth) {
        if (popView != null) {
            // A view can have only one parent, so a popView still attached from an earlier popup
            // is detached first; this clears every child of that parent, not just popView.
            if (popView.getParent() != null) {
                ViewGroup parent = (ViewGroup) popView.getParent();
                parent.removeAllViews();
                MyLog.e("tag_5", "removeAllViews");
            }
        }

        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

       
        int[] location = new int[2];
        // These are the anchor's top-left screen coordinates, so y + h is its bottom edge, where
        // the popup is placed.
        show_view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int h = show_view.getHeight();

        if (PopHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            PopHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (PopHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            // MATCH_PARENT becomes the space below the anchor minus dip2px(activity, 60); e.g.
            // screen height 1920, y 200 and h 100 leave 1620 before that margin is taken off.
            PopHeight = Math.abs(Constants.screenHeight - (h + y)) - (int) SystemUtils.dip2px(activity, 60);
        } else {
            // A fixed height that fits below the anchor is kept; a larger one is cut to the same
            // value MATCH_PARENT gets.
            if (PopHeight > Math.abs(Constants.screenHeight - (h + y))) {
                PopHeight = Math.abs(Constants.screenHeight - (h + y)) - (int) SystemUtils.dip2px(activity, 60);
            }
        }

        if (PopWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // WRAP_CONTENT width makes the popup as wide as the anchor.
            PopWidth = show_view.getWidth();
        } else if (PopHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            PopHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        PopupWindow mPopWindow = new PopupWindow(popView, PopWidth, PopHeight, true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setAnimationStyle(R.style.PopupAnimationDown);

        // 显示在show_view的正下方
        mPopWindow.showAtLocation(show_view, Gravity.NO_GRAVITY, x, y + h);
        mPopWindow.update();
        return mPopWindow;
    }
}
