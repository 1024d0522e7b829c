/*
 * Checks the two pools ProcessPicUtil reads. SortedPicturePool keeps the best-scored pictures,
 * best first, and drops the rest. QueuePicturePool keeps the newest pictures in arrival order.
 */
package com.dravelin.FaceSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dravelin.prefs.SharedPrefs;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PicturePoolTest {

    /**
     * Only angleX is set, so angleX alone decides the rank.
     */
    private static FaceQualityScoreCompare score(float angleX) {
        SharedPrefs quality = new SharedPrefs();
        quality.angleX = angleX;
        return new FaceQualityScoreCompare(quality);
    }

    @Test
    public void sortedPoolRanksByQualityAndDropsTheLowest() {
        SortedPicturePool pool = new SortedPicturePool(2);
        pool.updatePicturePool(score(5f), new byte[]{5});
        pool.updatePicturePool(score(9f), new byte[]{9});
        // With room for two, of the scores 5, 9, 1 and 7 only 9 and 7 stay, with 9 first, so a
        // higher angleX ranks higher.
        pool.updatePicturePool(score(1f), new byte[]{1});
        pool.updatePicturePool(score(7f), new byte[]{7});

        List<byte[]> kept = new ArrayList<byte[]>(pool.getPictruePool().values());
        assertEquals(2, kept.size());
        assertArrayEquals(new byte[]{9}, kept.get(0));
        assertArrayEquals(new byte[]{7}, kept.get(1));
    }

    @Test
    public void queuePoolKeepsTheNewest() {
        QueuePicturePool pool = new QueuePicturePool(2);
        // Three pictures go into room for two: the oldest, 1, is dropped, and 2 stays ahead of 3.
        for (byte i = 1; i <= 3; i++) {
            pool.updatePicturePool(new byte[]{i});
        }
        assertEquals(2, pool.getPictruePool().size());
        assertArrayEquals(new byte[]{2}, pool.getPictruePool().get(0));
        assertArrayEquals(new byte[]{3}, pool.getPictruePool().get(1));
    }
}
