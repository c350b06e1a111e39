/*
 * Pulls resultStatus out of the raw answer by splitting on semicolons and stripping braces, so
 * resultStatus={9000};memo={} gives 9000; a null answer or a missing part leaves "".
 */
package com.peltevan.utils.alipay;

/** The Alipay SDK's answer: resultStatus={9000};memo={...};result={...}. */
public class PayResult {
	private String resultStatus = "";

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = strip(part.substring("resultStatus=".length()));
			}
		}
	}

	private static String strip(String value) {
		if (value.startsWith("{") && value.endsWith("}")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
