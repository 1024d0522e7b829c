/*
 * Keeps the newest poolSize pictures in arrival order. Each add appends, and once the list exceeds
 * poolSize the oldest entry at index 0 is dropped, so with poolSize 3 the fourth add evicts the
 * first.
 */
package com.dravelin.FaceSDK;

import java.util.ArrayList;
import java.util.List;

// 队列图片池
public class QueuePicturePool {
    private List<byte[]> pictruePool;
    private int poolSize;

    public QueuePicturePool(int poolSize) {
        this.poolSize = poolSize;
        pictruePool = new ArrayList<byte[]>();
    }

    public synchronized void updatePicturePool(byte[] picture) {
        pictruePool.add(picture);

        if (pictruePool.size() > poolSize) {
            pictruePool.remove(0);
        }
    }

    public List<byte[]> getPictruePool() {
        return pictruePool;
    }


    public void clear() {
        if (pictruePool != null) {
            pictruePool.clear();
        }
    }
}
