/*
 * Declares the one method a pool ranking key supplies: its array of scores.
 */
package com.dravelin.FaceSDK;

/**
 * Ranking key of a picture in SortedPicturePool: scores compared element by element.
 */
public interface CompareScoreInterface {
    float[] getCompareScore();
}
