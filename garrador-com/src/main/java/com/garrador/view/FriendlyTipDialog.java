/*
 * Shows a tip dialog with a background image and message, then closes it on a timer and runs the
 * registered task. Either show method fills the views, resets mCount, stores timeMax and queues
 * STATE_SHOW on mHandler 200 ms later. Each STATE_SHOW queues another one 1000 ms later until
 * mCount reaches timeMax, then queues STATE_DISMISS, which calls dismisss and so executeTask.
 * mCount and timeMax are shared by both show methods and the handler.
 */
package com.garrador.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.utils.FileUtils;

/**
 * Shows a success, error or timeout tip and calls executeTask after a timed close.
 */
public class FriendlyTipDialog {

	private AlertDialog dialog;
	private Context mContext;
	private View view;
	private ImageView tipbox_bg;
	private ImageView tipbox_bg_icon;
	private TextView friendly_tip;
    /**
     * Message codes for mHandler. STATE_SHOW drives the one-second ticks and STATE_DISMISS
     * triggers the close.
     */
    public static final int STATE_SHOW = 11;
    public static final int STATE_DISMISS = 10;
	private int mCount = 0;
	/**
	 * Default tick count, replaced by the timeMax argument of each show.
	 */
	private int timeMax = 3;
	/**
	 * Both arrays are indexed by the *_TIP constants, so their length of 3 matches the valid range
	 * 0 to 2.
	 */
	private int[] drawables = new int[3];
	private int[] strings = new int[3];
    public static final int SUCCESS_TIP = 0;
    public static final int ERROR_TIP = 1;
    public static final int TIMEOUT_TIP = 2;

	public interface FriendlyTipDialogInterface {
		void executeTask();
	}

	private FriendlyTipDialogInterface friendlyTipDialogInterface = null;

    public FriendlyTipDialog(Context context) {
		mContext = context;
		dialog = new AlertDialog.Builder(mContext).create();
        view = LayoutInflater.from(mContext).inflate(FileUtils.getResIdByTypeAndName("layout", "htjc_friendlytip_dialog"), null);
        tipbox_bg = (ImageView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "tipbox_bg"));
        tipbox_bg_icon = (ImageView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "tipbox_bgicon"));
        friendly_tip = (TextView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "friendly_tip"));
        drawables[SUCCESS_TIP] = FileUtils.getResIdByTypeAndName("drawable", "htjc_img_succeed_bg_1");
        drawables[ERROR_TIP] = FileUtils.getResIdByTypeAndName("drawable", "htjc_img_error_bg_1");
        // The timeout tip reuses the error background, so only its text differs from ERROR_TIP.
        drawables[TIMEOUT_TIP] = FileUtils.getResIdByTypeAndName("drawable", "htjc_img_error_bg_1");
        strings[SUCCESS_TIP] = FileUtils.getResIdByTypeAndName("string", "htjc_friendly_tip_1");
        strings[ERROR_TIP] = FileUtils.getResIdByTypeAndName("string", "htjc_friendly_tip_2");
        strings[TIMEOUT_TIP] = FileUtils.getResIdByTypeAndName("string", "htjc_friendly_tip_3");
	}

    public void setFriendlyTipDialogInterface(FriendlyTipDialogInterface friendlyTipDialogInterface) {
        this.friendlyTipDialogInterface = friendlyTipDialogInterface;
    }

    /**
     * type indexes drawables and must be 0 to 2. Unlike the other show, this leaves the views'
     * visibility as it was. timeMax is read only when the queued message is handled, at least 200
     * ms later.
     */
    public void show(int type, String strFriendlyTip, int timeMax) {
        dialog.show();
        // The view is set after show(), because AlertDialog installs its own content when first
        // shown and would replace a view set earlier.
        dialog.setContentView(view);
        tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
        friendly_tip.setText(strFriendlyTip);
        mCount = 0;
        mHandler.sendEmptyMessageDelayed(STATE_SHOW, 200);
        this.timeMax = timeMax;
    }

	/**
	 * With a type other than the three *_TIP constants, the dialog shows whatever the views last
	 * held. Close time is 200 ms, then timeMax ticks of 1000 ms, then 200 ms; timeMax 3 gives 3400
	 * ms.
	 */
	public void show(int type,int timeMax) {
        if (dialog == null)
            return;
		dialog.show();
		dialog.setContentView(view);
        // The three branches do the same steps, so each valid type gets its own image and string
        // with the icon hidden.
        if (type == FriendlyTipDialog.ERROR_TIP) {
            tipbox_bg_icon.setVisibility(View.GONE);
            friendly_tip.setVisibility(View.VISIBLE);
            tipbox_bg.setVisibility(View.VISIBLE);
            tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
            friendly_tip.setText(mContext.getResources().getString(strings[type]));
        } else if (type == FriendlyTipDialog.SUCCESS_TIP) {
            tipbox_bg_icon.setVisibility(View.GONE);
            friendly_tip.setVisibility(View.VISIBLE);
            tipbox_bg.setVisibility(View.VISIBLE);
            tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
            friendly_tip.setText(mContext.getResources().getString(strings[type]));
        } else if (type == FriendlyTipDialog.TIMEOUT_TIP) {
            tipbox_bg_icon.setVisibility(View.GONE);
            friendly_tip.setVisibility(View.VISIBLE);
            tipbox_bg.setVisibility(View.VISIBLE);
            tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
            friendly_tip.setText(mContext.getResources().getString(strings[type]));
        }
        mCount = 0;
        mHandler.sendEmptyMessageDelayed(STATE_SHOW, 200);
        this.timeMax = timeMax;
	}

    /**
     * Calls executeTask on every call, even when dialog is null.
     */
    public void dismisss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // When reached through the timer, executeTask runs on the looper mHandler was created on.
        if (friendlyTipDialogInterface != null) {
			friendlyTipDialogInterface.executeTask();
		}
    }

    /**
     * Each show resets mCount, so every show stays up for its own timeMax ticks.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case STATE_SHOW:
                // For timeMax 0, the first STATE_SHOW goes straight to the else branch, so the
                // dialog closes at 200 + 200 = 400 ms. For timeMax 2, ticks raise mCount to 1 and
                // 2, and dismiss is queued at 2200 ms and runs at 2400 ms.
                if (mCount < timeMax) {
                    mHandler.sendEmptyMessageDelayed(STATE_SHOW, 1000);
					mCount++;
				} else {
					// No further STATE_SHOW is queued here, which ends the tick chain.
					mHandler.sendEmptyMessageDelayed(STATE_DISMISS, 200);
				}
				break;
            case STATE_DISMISS:
				dismisss();
				break;
			}
		}

	};

	/**
	 * False once the dialog has been dismissed, even though dialog itself is still set.
	 */
	public boolean isshow() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}
}
