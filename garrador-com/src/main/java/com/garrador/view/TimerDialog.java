/*
 * Wraps an AlertDialog whose content is an inflated layout with a title and two buttons, each of
 * which can run a countdown. setButtonType starts a countdown by posting a message to mHandler.
 * Each tick calls countDown, which decrements the count, rewrites the button label through
 * getTimeText and reposts itself one second later. When the count reaches zero and the user has
 * not clicked, the button is clicked or enabled. Clicks are forwarded to the BtnListener, and
 * dismiss() cancels any pending ticks.
 */
package com.garrador.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrador.R;

/**
 * Alert dialog with a title and two buttons. Either button label can count down, and when its
 * countdown ends that button is clicked automatically.
 */
public class TimerDialog {

    private static final int TYPE_POSITIVE = 1;
    private static final int TYPE_NEGATIVE = 2;

    private int mPositiveCount = 0;
    private int mNegativeCount = 0;
    private Context mContext = null;
    /**
     * Static, so it is shared by every TimerDialog: show() of any instance sets it and dismiss()
     * of any instance clears it.
     */
    private static boolean isShowing = false;

    public static boolean isShowing() {
        return isShowing;
    }

    private AlertDialog mDialog = null;
    /**
     * Set by either button's click and never cleared, so after one user click no countdown on this
     * instance clicks automatically.
     */
    private boolean isUserClick = false;

    private TextView dialog_title;
    private Button positive_btn;
    private Button negative_btn;
    private View view;

    public interface BtnListener {
        public void setPositiveButton();

        public void setNegativeButton();
    }

    public void setBtnListener(BtnListener btnListener) {
        this.btnListener = btnListener;
    }

    private BtnListener btnListener = null;

    public TimerDialog(Context context) {
        mContext = context;
        mDialog = new AlertDialog.Builder(mContext).create();
        view = LayoutInflater.from(context).inflate(R.layout.timer_dialog, null);
        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        positive_btn = (Button) view.findViewById(R.id.positive_btn);
        negative_btn = (Button) view.findViewById(R.id.negative_btn);

        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClick = true;
                // setBtnListener must be called before any click, automatic ones included, because
                // the listener is dereferenced here.
                btnListener.setPositiveButton();
            }
        });

        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClick = true;
                btnListener.setNegativeButton();
            }
        });

    }

    public void setMessage(String msg) {
        mDialog.setMessage(msg);
    }

    public void setTitle(int titleResId) {
        dialog_title.setText(mContext.getResources().getString(titleResId));
    }

    public void setTitle(String str) {
        dialog_title.setText(str);
    }

    public void show() {
        isShowing = true;
        mDialog.show();
        // Set after show() so the inflated view replaces the alert's default content, which is
        // built on the first show.
        mDialog.setContentView(view);
    }

    public void dismiss() {
        isShowing = false;
        // A countdown still queued would otherwise click its button after the dismiss.
        mHandler.removeCallbacksAndMessages(null);
        mDialog.dismiss();
    }

    public void setPositiveButton(String str, int count) {
        String msg = getTimeText(str, count);
        positive_btn.setText(msg);
    }

    public void setPositiveButtonText(String str) {
        positive_btn.setText(str);
    }

    public void setNegativeButton(String str, int count) {
        String msg = getTimeText(str, count);
        negative_btn.setText(msg);
    }

    public void setNegativeButtonText(String str) {
        negative_btn.setText(str);
    }

    /**
     * isClose becomes the button's enabled state during the countdown. With true the button stays
     * clickable and is clicked at zero; with false it is disabled and only re-enabled at zero.
     * Example with time 3: ticks at 0.2 s, 1.2 s and 2.2 s bring the count to 0, and the tick at
     * 3.2 s clicks or enables.
     */
    public void setButtonType(int type, int time, boolean isClose) {
        if (time <= 0) return;
        if (type == DialogInterface.BUTTON_POSITIVE) {
            positive_btn.setEnabled(isClose);
            mPositiveCount = time;
            mHandler.sendEmptyMessageDelayed(TYPE_POSITIVE, 200);
        } else if (type == DialogInterface.BUTTON_NEGATIVE) {
            negative_btn.setEnabled(isClose);
            mNegativeCount = time;
            mHandler.sendEmptyMessageDelayed(TYPE_NEGATIVE, 200);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TYPE_POSITIVE:
                    mPositiveCount = countDown(positive_btn, mPositiveCount, TYPE_POSITIVE);
                    break;
                case TYPE_NEGATIVE:
                    mNegativeCount = countDown(negative_btn, mNegativeCount, TYPE_NEGATIVE);
                    break;
            }
        }
    };

    /** One tick of button's countdown, which message type repeats; returns the count left. */
    private int countDown(Button button, int count, int type) {
        if (count > 0) {
            count--;
            if (button != null) {
                String text = (String) button.getText();
                button.setText(getTimeText(text, count));
            }
            // Re-posting the same message type keeps the two buttons' countdowns independent of
            // each other.
            mHandler.sendEmptyMessageDelayed(type, 1000);
        } else {
            // At zero, if the user has not clicked, an enabled button is clicked
            // programmatically. A disabled one is only enabled.
            if (!isUserClick) {
                if (button != null) {
                    if (button.isEnabled()) {
                        button.performClick();
                    } else {
                        button.setEnabled(true);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Replaces everything from the first '(' with '(Ns)' when that '(' is past index 0, and
     * otherwise appends. For example, 'OK(5s)' with 4 gives 'OK(4s)', and 'OK' with 4 gives
     * 'OK(4s)'. Null or empty text, or num of zero or less, returns the text as is.
     */
    private String getTimeText(String str, int num) {
        if (str == null || str.length() <= 0 || num <= 0) {
            return str;
        }
        int start = str.indexOf("(");
        if (start > 0) {
            String prefix = str.substring(0, start);
            return prefix + "(" + num + "s)";
        } else {
            return str + "(" + num + "s)";
        }
    }
}
