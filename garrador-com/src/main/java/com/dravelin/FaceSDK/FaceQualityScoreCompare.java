/*
 * Supplies a one-item sort key for the sorted picture pool, taken from the angleX field of the
 * given SharedPrefs and read again on every comparison.
 */
package com.dravelin.FaceSDK;

import com.dravelin.prefs.SharedPrefs;

// 人脸质量得分图片池依据
public class FaceQualityScoreCompare
        implements CompareScoreInterface {
    private SharedPrefs qualityScore = null;

    public FaceQualityScoreCompare(SharedPrefs qualityScore) {
        super();
        this.qualityScore = qualityScore;
    }

    @Override
    public float[] getCompareScore() {
        float[] score = new float[1];
        score[0] = qualityScore.angleX;
        return score;
    }

}
