package com.baidu.tts.client;

/**
 * 代替百度语音合成 SDK 的 com.baidu.tts.client.SpeechSynthesizeBag（此处无法取得该 SDK）。
 * 批量播报（TTS.batchspeak）中的一条：要播报的文字。
 */
public class SpeechSynthesizeBag {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
