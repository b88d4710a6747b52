package com.fenvatia.im.model.Enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * 按标签名取XML片段中的原文（不做转义还原）
 */
public class XMLFunctions {

	/**
	 * 第一个<tag>与其后第一个</tag>之间的内容，没有时返回""
	 */
	public static String getXMLValue(String xml, String tag) {
		String[] values = getXMLValues(xml, tag);
		return values.length > 0 ? values[0] : "";
	}

	/**
	 * 所有<tag>...</tag>的内容，没有时返回空数组
	 */
	public static String[] getXMLValues(String xml, String tag) {
		List<String> values = new ArrayList<String>();
		if (xml != null) {
			String start = "<" + tag + ">";
			String end = "</" + tag + ">";
			int from = xml.indexOf(start);
			while (from >= 0) {
				int to = xml.indexOf(end, from + start.length());
				if (to < 0) {
					break;
				}
				values.add(xml.substring(from + start.length(), to));
				from = xml.indexOf(start, to + end.length());
			}
		}
		return values.toArray(new String[values.size()]);
	}
}
