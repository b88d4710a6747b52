/*
 * Wraps one TTS engine in a process-wide singleton, so callers can speak, batch, stop, pause and
 * release through a single object; each working method delegates to the engine passed on the first
 * getInstance call.
 */
package com.fenvatia.baidutts;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.List;

public class TTSManager {

    private static TTSManager instance;
    private TTS tts;

    private TTSManager(TTS tts){
        this.tts = tts;
    }

    /**
     * The first call fixes the engine, and later calls ignore their argument.
     */
    public static TTSManager getInstance(TTS tts) {
        if (instance == null) {
            instance = new TTSManager(tts);
        }
        return instance;
    }

    public int startSpeaking(String text) {
        return tts.speak(text);
    }

    public void stopSpeak() {
        tts.stopSpeak();
    }

    public void batchspeak(List<SpeechSynthesizeBag> bags){
        tts.batchspeak(bags);
    }

    public void pause() {
        tts.pause();
    }

    public void resume() {

    }

    public void onDestory(){
        tts.unInitTTS();
    }

    public void destroy(){
        if(instance != null){
            instance.onDestory();
        }
    }
}
