/*
 * Pulls values out of XML text by plain string search, without a parser; getXMLValue is simply the
 * first hit of getXMLValues.
 */
package com.fenvatia.im.model.Enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * 按标签名取XML片段中的内容：含标签的片段取原文，叶子值还原转义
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
	 * 所有<tag>...</tag>的内容（叶子值还原&amp;等转义），没有时返回空数组
	 */
	public static String[] getXMLValues(String xml, String tag) {
		List<String> values = new ArrayList<String>();
		if (xml != null) {
			String start = "<" + tag + ">";
			String end = "</" + tag + ">";
			int from = xml.indexOf(start);
			while (from >= 0) {
				// If an opening tag has no closing tag after it, the scan stops there and keeps
				// the values found so far.
				int to = xml.indexOf(end, from + start.length());
				if (to < 0) {
					break;
				}
				String value = xml.substring(from + start.length(), to);
				// Unescaping applies only to values without '<'. &amp; is replaced last so that
				// &amp;lt; becomes &lt; rather than <.
				values.add(value.contains("<") ? value : value.replace("&lt;", "<").replace("&gt;", ">")
						.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
				from = xml.indexOf(start, to + end.length());
			}
		}
		return values.toArray(new String[values.size()]);
	}
}
