/*
 * Keeps the highest-scoring poolSize pictures in a TreeMap. Its comparator compares the keys'
 * score arrays item by item and puts larger values first. Each update inserts and, when the map
 * grows past poolSize, removes the last (lowest) key. With poolSize 2 holding scores 0.9 and 0.5,
 * adding 0.7 evicts 0.5.
 */
package com.dravelin.FaceSDK;

import java.util.Comparator;
import java.util.TreeMap;

// 有序图片池
public class SortedPicturePool {
    private TreeMap<CompareScoreInterface, byte[]> pictruePool; // 图片池
    private int poolSize; // 池容量

    public SortedPicturePool(int poolSize) {
        this.poolSize = poolSize;
        Comparator<CompareScoreInterface> comp = new Comparator<CompareScoreInterface>() {
            @Override
            public int compare(CompareScoreInterface key1, CompareScoreInterface key2) {
                float[] myKeyCompare1 = key1.getCompareScore();
                float[] myKeyCompare2 = key2.getCompareScore();

                if (myKeyCompare1.length != myKeyCompare2.length) {
                    throw new RuntimeException("图片池比较器的两个key的比较项的数目应该相等");
                }

                for (int i = 0; i < myKeyCompare1.length; i++) {
                    if (myKeyCompare1[i] > myKeyCompare2[i]) {
                        return -1;
                    }
                    if (myKeyCompare1[i] < myKeyCompare2[i]) {
                        return 1;
                    }
                }
                // Keys with equal scores compare as 0, which TreeMap treats as the same key, so
                // put replaces the earlier picture instead of adding one.
                return 0;
            }
        };
        pictruePool = new TreeMap<CompareScoreInterface, byte[]>(comp);
    }

    public synchronized void updatePicturePool(CompareScoreInterface compareKey, byte[] picture) {
        pictruePool.put(compareKey, picture);
        if (pictruePool.size() > poolSize) {
            Object lastKey = pictruePool.lastKey();
            pictruePool.remove(lastKey);
        }
    }

    public TreeMap<CompareScoreInterface, byte[]> getPictruePool() {
        return pictruePool;
    }


    public void clear() {
        if (pictruePool != null) {
            pictruePool.clear();
        }
    }
}
