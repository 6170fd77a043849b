/*
 * Two string helpers: a blank test that treats null and whitespace-only text alike, and an
 * exception's stack trace as text.
 */
package com.mq.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

	/**
	 * 字符串是否为空(null或只含空白)
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 获取异常的堆栈信息
	 */
	public static String getExceptionStackTrace(Exception e) {
		StringWriter writer = new StringWriter();
		// The trace is written into the StringWriter rather than stderr.
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
