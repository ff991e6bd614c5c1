/*
 * A small working replacement for the material design library's SnackBar: a dark bar with a
 * message and an action button, laid over the bottom of the activity's content. It hides by itself
 * after a few seconds, or when the action is tapped (after the action's listener has run), and
 * then calls its OnHideListener.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackBar {

    /** How long the bar stays when the action is not tapped. */
    private static final long SHOW_DURATION_MS = 3500;

    public interface OnHideListener {
        public void onHide();
    }

    private final Activity mActivity;
    private final LinearLayout mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnHideListener mOnHideListener;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public SnackBar(Activity activity, String text, String buttonText, final View.OnClickListener onClickListener) {
        mActivity = activity;
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);

        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(Color.parseColor("#333333"));
        mView.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        mView.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button button = new Button(activity);
        button.setText(buttonText);
        button.setTextColor(Color.parseColor("#80CBC4"));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                hide();
            }
        });
        mView.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnhideListener(OnHideListener onHideListener) {
        mOnHideListener = onHideListener;
    }

    public void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mHandler.postDelayed(mHideRunnable, SHOW_DURATION_MS);
    }

    private void hide() {
        mHandler.removeCallbacks(mHideRunnable);
        ((ViewGroup) mView.getParent()).removeView(mView);
        if (mOnHideListener != null) {
            mOnHideListener.onHide();
        }
    }
}
