package com.fenvatia.baidutts;

/**
 * 语音播报回调
 */
public interface TTSSpeakListener {

    /**
     * 一段文字播报完毕
     */
    void onSpeakFinish(String utteranceId);

    /**
     * 初始化或播报出错
     */
    void onSpeakError(String error);
}
