/*
 * Implements TTS on the platform TextToSpeech engine. initTTS creates the engine on the
 * application context, selects Chinese once initialization completes, and routes engine completion
 * and errors to the given listener. Each utterance gets an increasing id from utteranceIndex,
 * which comes back in onSpeakFinish. speak replaces the queue while batchspeak appends. unInitTTS
 * stops and shuts the engine down, and initTTS builds a new one.
 */
package com.fenvatia.baidutts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.List;
import java.util.Locale;

/**
 * 系统语音合成(android.speech.tts.TextToSpeech)实现的 TTS
 */
public class SystemTTS implements TTS {

    private TextToSpeech mTextToSpeech;
    private TTSSpeakListener mListener;
    /**
     * Counter shared by speak and batchspeak; ids are its decimal string and stay unique per
     * instance until the int wraps.
     */
    private int utteranceIndex = 0;

    @Override
    public void initTTS(Context mContext, TTSSpeakListener listener) {
        mListener = listener;
        // The application context keeps the engine from holding the caller's activity.
        mTextToSpeech = new TextToSpeech(mContext.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit runs asynchronously after construction; failures are reported as text
                // through onSpeakError rather than as an utterance id.
                if (status != TextToSpeech.SUCCESS) {
                    mListener.onSpeakError("语音引擎初始化失败:" + status);
                    return;
                }
                int result = mTextToSpeech.setLanguage(Locale.CHINA);
                // Only these two codes count as failure; other results, such as a country variant
                // being available, pass silently.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    mListener.onSpeakError("不支持中文播报:" + result);
                }
            }
        });
        // Registered straight after construction so later utterances report progress; onError
        // passes the utterance id where onSpeakError otherwise gets a message.
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                mListener.onSpeakFinish(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                mListener.onSpeakError(utteranceId);
            }
        });
    }

    /**
     * 打断正在播报的内容，播报新的文字
     */
    @Override
    public int speak(String text) {
        // Returns TextToSpeech.SUCCESS or ERROR from the four-argument speak, which needs API 21.
        return mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(utteranceIndex++));
    }

    @Override
    public void stopSpeak() {
        mTextToSpeech.stop();
    }

    /**
     * 依次排队播报
     */
    @Override
    public void batchspeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            // QUEUE_ADD keeps order, and each bag gets its own id, so onSpeakFinish fires once per
            // bag.
            mTextToSpeech.speak(bag.getText(), TextToSpeech.QUEUE_ADD, null, String.valueOf(utteranceIndex++));
        }
    }

    /**
     * 系统引擎没有暂停，只能停止播报
     */
    @Override
    public void pause() {
        // stop also discards any queued batch items, so they are lost rather than paused.
        mTextToSpeech.stop();
    }

    /**
     * 系统引擎停止后无法续播
     */
    @Override
    public void resume() {
    }

    @Override
    public void unInitTTS() {
        mTextToSpeech.stop();
        mTextToSpeech.shutdown();
    }
}
