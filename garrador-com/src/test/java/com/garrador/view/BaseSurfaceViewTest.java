/*
 * Checks BaseSurfaceView's voice prompts. When sound is on, each play() loads the prompt's raw
 * sound, and after a fixed delay per prompt the view calls the matching completion callback. Time
 * is driven by idling the main looper's clock, while the callbacks arrive from the view's own
 * thread, so the test waits for them on a blocking queue. A ShadowMediaPlayer provider records
 * every data source loaded, which shows which prompts were loaded and in what order.
 */
package com.garrador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.garrador.BehindCheck;
import com.garrador.R;
import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseSurfaceViewTest {

    private Activity activity;
    // The callbacks and the prompts' loading run on the view's own HandlerThread.
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    /**
     * This list is also written from the view's thread, hence the synchronized list.
     */
    private final List<DataSource> loaded = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileUtils.setmContext(activity);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loaded.add(source);
            // Every prompt is reported as 300 ms long, with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
    }

    @After
    public void tearDown() {
        // The sound switch is static, so it is turned back on for later tests.
        ValueUtils.setOpenSound(true);
    }

    private BaseSurfaceView voice() {
        BaseSurfaceView voice = new BaseSurfaceView(activity, null);
        voice.setActionCompletionCallback(() -> callbacks.add("action"));
        voice.setFaceInCompletionCallback(() -> callbacks.add("face-in"));
        voice.setNextOneCompletionCallback(() -> callbacks.add("next-one"));
        voice.setPassCompletionCallback(() -> callbacks.add("pass"));
        voice.setFailCompletionCallback(() -> callbacks.add("fail"));
        return voice;
    }

    /**
     * Plays each prompt in turn, given as (prompt, delay ms, callback) triples, and checks that
     * its callback comes exactly after its delay.
     */
    private void playInTurn(BaseSurfaceView voice, Object... steps) throws Exception {
        for (int i = 0; i < steps.length; i += 3) {
            voice.play((Integer) steps[i], 0);
            int delay = (Integer) steps[i + 1];
            // The player is only checked when sound is on and the prompt has a delay; a prompt
            // with delay 0, such as the pass, is never checked for playing.
            if (ValueUtils.isOpenSound() && delay > 0) {
                assertTrue(playing(voice));
            }
            if (delay > 0) {
                // The callback must not come 1 ms early and must come at the delay. For
                // AUDIO_SHAKE with 2000, idling 1999 ms gives nothing within 100 ms of real
                // waiting, and 1 more ms gives "action".
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
                assertNull(callbacks.poll(100, TimeUnit.MILLISECONDS));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            }
            assertEquals(steps[i + 2], callbacks.poll(5, TimeUnit.SECONDS));
        }
    }

    /** Whether the view's player has been started, waiting up to 5 s for its thread. */
    private static boolean playing(BaseSurfaceView voice) throws Exception {
        // 500 tries, 10 ms apart, make the 5 seconds.
        for (int i = 0; i < 500; i++) {
            MediaPlayer player = (MediaPlayer) BehindCheck.get(voice, "mMediaPlayer");
            if (player != null && player.isPlaying()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private static DataSource prompt(int raw) {
        return DataSource.toDataSource("android.resource://com.garrador/" + raw);
    }

    @Test
    public void withSoundEachPromptIsLoadedAndItsCallbackComesAfterItsDelay() throws Exception {
        ValueUtils.setOpenSound(true);
        BaseSurfaceView voice = voice();
        playInTurn(voice, BaseSurfaceView.AUDIO_SHAKE, 2000, "action", BaseSurfaceView.AUDIO_FACE_IN, 3500,
                "face-in", BaseSurfaceView.AUDIO_NEXT_ONE, 2500, "next-one", BaseSurfaceView.AUDIO_PASS, 0, "pass");
        // Only the three prompts with a delay were loaded; the pass was not.
        assertEquals(List.of(prompt(R.raw.htjc_shake), prompt(R.raw.htjc_facein), prompt(R.raw.htjc_nextone)), loaded);
        // once passed, later prompts are ignored
        voice.play(BaseSurfaceView.AUDIO_FAIL, 0);
        assertNull(callbacks.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void withoutSoundNothingIsLoadedAndCallbacksComeSooner() throws Exception {
        ValueUtils.setOpenSound(false);
        // Without sound the face-in callback comes at once, while next-one still waits 2500 ms.
        playInTurn(voice(), BaseSurfaceView.AUDIO_BLINK, 1000, "action", BaseSurfaceView.AUDIO_FACE_IN, 0,
                "face-in", BaseSurfaceView.AUDIO_NEXT_ONE, 2500, "next-one", BaseSurfaceView.AUDIO_FAIL, 0, "fail");
        assertEquals(List.of(), loaded);
    }

    @Test
    public void bothTurnPromptsGiveTheActionCompletionAfterTheirTime() throws Exception {
        ValueUtils.setOpenSound(false);
        playInTurn(voice(), BaseSurfaceView.AUDIO_LEFT, 1000, "action", BaseSurfaceView.AUDIO_RIGHT, 1000, "action");
    }

    @Test
    public void aPromptAskedForBeforeTheLastOneStartedPlaysAfterIt() throws Exception {
        ValueUtils.setOpenSound(true);
        BaseSurfaceView voice = voice();
        Thread player = (Thread) BehindCheck.get(voice, "mThread");
        Thread caller = new Thread(() -> {
            // The caller holds the view's monitor while it asks for both prompts. It spins until
            // the player thread is BLOCKED or a load has been recorded, so the second request is
            // made while the first is still in progress.
            synchronized (voice) {
                voice.play(BaseSurfaceView.AUDIO_SHAKE, 0);
                // the nod is asked for while the shake is still waiting to be loaded
                while (player.getState() != Thread.State.BLOCKED && loaded.isEmpty()) {
                    Thread.onSpinWait();
                }
                voice.play(BaseSurfaceView.AUDIO_NOD, 0);
            }
        });
        // A daemon thread cannot keep the JVM alive if it never finishes.
        caller.setDaemon(true);
        caller.start();
        List<String> heard = new ArrayList<>();
        // Each step advances the looper 100 ms, drains the callbacks and sleeps 5 ms of real time
        // for the other threads, for at most 10000 simulated ms.
        for (int ms = 0; ms < 10000 && heard.size() < 2; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            callbacks.drainTo(heard);
            Thread.sleep(5);
        }
        assertEquals(List.of("action", "action"), heard);
        assertEquals(List.of(prompt(R.raw.htjc_shake), prompt(R.raw.htjc_nod)), loaded);
    }

    @Test
    public void passWhileAnActionIsPendingIsReportedOnce() throws Exception {
        ValueUtils.setOpenSound(false);
        BaseSurfaceView voice = voice();
        voice.play(BaseSurfaceView.AUDIO_SHAKE, 0);
        voice.play(BaseSurfaceView.AUDIO_PASS, 0);
        assertEquals("pass", callbacks.poll(5, TimeUnit.SECONDS));
        // Idling 1000 ms gives no further callback: the pending shake's action is never reported
        // after the pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(callbacks.poll(200, TimeUnit.MILLISECONDS));
    }
}
