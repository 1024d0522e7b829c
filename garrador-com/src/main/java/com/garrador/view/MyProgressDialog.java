/*
 * Shows a modal dialog with a rotating wait image and closes it through a polling Handler. show()
 * starts the animation and a message loop that re-checks controlDialog every 20 ms. Once a caller
 * sets controlDialog to STATE_STOP, the loop posts a STATE_STOP message 100 ms later, which calls
 * dismiss(). dismiss() stops the loop and the animation, closes the dialog and then runs the
 * optional executeTask callback.
 */
package com.garrador.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garrador.R;

public class MyProgressDialog {
    private AlertDialog dialog;
    private ImageView img_wait;
    private Animation animation;


    public static final int STATE_START = 1;
    public static final int STATE_STOP = 0;


    /**
     * Read by the poll on each tick; any value other than STATE_START, not only STATE_STOP, makes
     * the next tick schedule the dismiss.
     */
    private int controlDialog = STATE_START;

    private MyProgressDialogInterface myProgressDialogInterface = null;

    public interface MyProgressDialogInterface {
        public void executeTask();
    }

    public void setMyProgressDialogInterface(MyProgressDialogInterface myProgressDialogInterface) {
        this.myProgressDialogInterface = myProgressDialogInterface;
    }

    public MyProgressDialog(Context mContext) {
        setView(LayoutInflater.from(mContext).inflate(R.layout.progress_dialog, null));
        img_wait = (ImageView) getView().findViewById(R.id.img_wait);
        getView().findViewById(R.id.tv_progress_msg).setVisibility(View.GONE);
        dialog = new AlertDialog.Builder(mContext).create();
        animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_progressbar_anim);
    }

    public void show() {
        controlDialog = STATE_START;
        if (controlDialog == STATE_START) {
            dialog.show();
            // Set after show() so the inflated layout replaces the alert's default content, which
            // is built during the first show.
            dialog.setContentView(getView());
            img_wait.startAnimation(animation);

            mHandler.sendEmptyMessageDelayed(STATE_START, 100);
        }
    }

    public void dismiss() {
        // Ends the poll, so a later STATE_STOP does not dismiss a second time.
        mHandler.removeCallbacksAndMessages(null);
        img_wait.clearAnimation();
        dialog.dismiss();
        if (null != myProgressDialogInterface) {
            // Runs on every dismiss, whether called directly or from the poll, after the dialog
            // has closed.
            myProgressDialogInterface.executeTask();
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_START:
                    if (controlDialog == STATE_START) {
                        mHandler.sendEmptyMessageDelayed(STATE_START, 20);
                    } else {
                        mHandler.sendEmptyMessageDelayed(STATE_STOP, 100);
                    }
                    break;
                case STATE_STOP:
                    dismiss();
                    break;
            }
        }
    };

    public int getControlDialog() {
        return controlDialog;
    }

    public void setControlDialog(int controlDialog) {
        this.controlDialog = controlDialog;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }


    private View view;

    public boolean isShowing() {
        if (dialog != null) return dialog.isShowing();
        return false;
    }
}
