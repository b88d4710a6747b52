/*
 * Declares the text-to-speech engine contract: set up with a context and listener, speak single
 * texts or batches, stop, pause, resume and release.
 */
package com.fenvatia.baidutts;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.List;

/**
 * tts基类
 *
 */
public interface TTS {

    void initTTS(Context mContext, TTSSpeakListener listener);

    int speak(String text);

    void stopSpeak();

    void batchspeak(List<SpeechSynthesizeBag> bags);

    void pause();

    void resume();

    void unInitTTS();
}
