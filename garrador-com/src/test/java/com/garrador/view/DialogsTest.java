/*
 * Checks the timing and results of the view package's dialogs under Robolectric's paused main
 * looper. It covers CountDownDialog's images and result, TimerDialog's counted button,
 * FriendlyTipDialog's pictures, texts and task, and MyProgressDialog's stop. Each test advances
 * the clock with idle() and records listener and task calls in calls, so both their order and
 * their number are asserted.
 */
package com.garrador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.R;
import com.garrador.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtils.setmContext(activity);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the resource id the image's drawable was created from, as the drawable shadow
     * records it.
     */
    private static int shownFrom(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countDownShowsThreeTwoOneThenSetsResult() {
        CountDownDialog countDown = new CountDownDialog(activity);
        countDown.countDownDialogInterface = () -> calls.add("result");
        int[] images = {R.drawable.htjc_img_count_3, R.drawable.htjc_img_count_2, R.drawable.htjc_img_count_1};
        // a second show counts down again
        for (int shown = 0; shown < 2; shown++) {
            calls.clear();
            countDown.show();
            ImageView count = countDown.getDialog().findViewById(R.id.img_count);
            // Clearing the image first means the next check sees a drawable that the countdown
            // itself set.
            count.setImageDrawable(null);
            // The timeline is 200 ms to the 3, then one image per 1000 ms: 3 at 200, 2 at 1200 and
            // 1 at 2200. There is no result at 3200, and the result and the dismiss come by 3400.
            idle(200);
            for (int image : images) {
                assertEquals(image, shownFrom(count));
                idle(1000);
            }
            assertTrue(calls.isEmpty());
            idle(200);
            assertEquals(List.of("result"), calls);
            assertFalse(countDown.getDialog().isShowing());
        }
    }

    private TimerDialog timer() {
        TimerDialog timer = new TimerDialog(activity);
        timer.setBtnListener(new TimerDialog.BtnListener() {
            public void setPositiveButton() { calls.add("positive"); }
            public void setNegativeButton() { calls.add("negative"); }
        });
        return timer;
    }

    @Test
    public void timerCountsTheNegativeButtonDownAndClicksItAtZero() {
        TimerDialog timer = timer();
        timer.setTitle("请确认");
        timer.setNegativeButton("取消", 3);
        timer.setButtonType(DialogInterface.BUTTON_NEGATIVE, 3, true);
        timer.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button negative = dialog.findViewById(R.id.negative_btn);
        assertEquals("请确认", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The counted button shows its seconds left in brackets: "(3s)" at show, "(2s)" after 200
        // ms and "(1s)" at 1200. There is no click at 2200, and the negative listener is called at
        // 3200.
        assertEquals("取消(3s)", negative.getText().toString());
        idle(200);
        assertEquals("取消(2s)", negative.getText().toString());
        idle(1000);
        assertEquals("取消(1s)", negative.getText().toString());
        idle(1000);
        assertTrue(calls.isEmpty());
        idle(1000);
        assertEquals(List.of("negative"), calls);
        ((Button) dialog.findViewById(R.id.positive_btn)).performClick();
        // After the automatic click, the dialog still takes a click on the positive button, which
        // adds "positive".
        assertEquals(List.of("negative", "positive"), calls);
    }

    @Test
    public void timerCountsTheDisabledPositiveButtonDownAndEnablesItAtZero() {
        TimerDialog timer = timer();
        timer.setPositiveButton("确定", 3);
        timer.setNegativeButtonText("取消");
        timer.setButtonType(DialogInterface.BUTTON_POSITIVE, 3, false);
        timer.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button positive = dialog.findViewById(R.id.positive_btn);
        Button negative = dialog.findViewById(R.id.negative_btn);
        // A positive button counted with false starts disabled and counts down the same way. It is
        // enabled at 3200 ms without being clicked, and the uncounted negative keeps its plain
        // text.
        assertFalse(positive.isEnabled());
        idle(200);
        assertEquals("确定(2s)", positive.getText().toString());
        idle(1000);
        assertEquals("确定(1s)", positive.getText().toString());
        idle(1000);
        assertFalse(positive.isEnabled());
        idle(1000);
        assertTrue(positive.isEnabled());
        idle(5000);
        assertTrue(calls.isEmpty());
        assertEquals("取消", negative.getText().toString());
    }

    @Test
    public void timerLeavesTheNegativeButtonAloneOnceTheUserClickedOrItWasDismissed() {
        TimerDialog timer = timer();
        timer.setButtonType(DialogInterface.BUTTON_NEGATIVE, 1, true);
        timer.show();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn)).performClick();
        // The positive click just before stops the negative's automatic click, so only "positive"
        // is recorded.
        idle(5000);
        assertEquals(List.of("positive"), calls);

        TimerDialog dismissed = timer();
        dismissed.setButtonType(DialogInterface.BUTTON_NEGATIVE, 1, true);
        dismissed.show();
        // Dismissing before the count ends also stops it, so there is no further call after 5
        // seconds.
        dismissed.dismiss();
        idle(5000);
        assertEquals(List.of("positive"), calls);
    }

    @Test
    public void friendlyTipShowsEachTipWithItsPictureThenDismissesAndExecutesTask() {
        // Each row holds the tip type, the background drawable it should show and the tip string.
        int[][] tips = {{FriendlyTipDialog.SUCCESS_TIP, R.drawable.htjc_img_succeed_bg_1, R.string.htjc_friendly_tip_1},
                {FriendlyTipDialog.ERROR_TIP, R.drawable.htjc_img_error_bg_1, R.string.htjc_friendly_tip_2},
                {FriendlyTipDialog.TIMEOUT_TIP, R.drawable.htjc_img_error_bg_1, R.string.htjc_friendly_tip_3}};
        // one dialog shows the tips in turn, each for its whole time
        FriendlyTipDialog dialog = new FriendlyTipDialog(activity);
        dialog.setFriendlyTipDialogInterface(() -> calls.add("task"));
        for (int[] tip : tips) {
            calls.clear();
            dialog.show(tip[0], 1);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(tip[1], shownFrom(shown.findViewById(R.id.tipbox_bg)));
            assertEquals(activity.getString(tip[2]),
                    ((TextView) shown.findViewById(R.id.friendly_tip)).getText().toString());
            assertEquals(View.GONE, shown.findViewById(R.id.tipbox_bgicon).getVisibility());
            // 200 ms, one 1000 ms tick for timeMax 1, then 200 ms to the dismiss
            idle(1399);
            // The dialog is still showing at 1399 ms and gone at 1400 ms, with the task run once.
            assertTrue(dialog.isshow());
            idle(1);
            assertFalse(dialog.isshow());
            assertEquals(List.of("task"), calls);
        }
    }

    @Test
    public void progressTurnsItsImageUntilStoppedThenDismissesAndExecutesTask() {
        MyProgressDialog progress = new MyProgressDialog(activity);
        progress.setMyProgressDialogInterface(() -> calls.add("task"));
        assertEquals(View.GONE, progress.getView().findViewById(0x7f0b002f).getVisibility());
        progress.show();
        // Showing starts an animation on the img_wait image.
        assertNotNull(progress.getView().findViewById(R.id.img_wait).getAnimation());
        idle(1000);
        assertTrue(progress.isShowing());
        progress.setControlDialog(MyProgressDialog.STATE_STOP);
        // After STATE_STOP, the dialog is dismissed and the task runs within 120 ms.
        idle(120);
        assertFalse(progress.isShowing());
        assertEquals(List.of("task"), calls);

        // dismissed directly, a later stop does not dismiss it again
        progress.show();
        progress.dismiss();
        progress.setControlDialog(MyProgressDialog.STATE_STOP);
        idle(1000);
        // Across the direct dismiss and the later stop, the task runs exactly once more.
        assertEquals(List.of("task", "task"), calls);
    }
}
