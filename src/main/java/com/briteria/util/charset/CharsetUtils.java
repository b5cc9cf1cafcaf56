/*
 * String, number, date, Base64, URL-encoding and JSON helpers, most of which catch their own
 * exceptions and return a fallback value (the input, an empty string, zero or null) instead of
 * throwing. The string fields hold server paths that callers join to a base URL. countMatches can
 * also rewrite its builder by calling removeWhitespaceBeforeMatches, which deletes whitespace in
 * place and re-creates its matcher after each deletion.
 */
package com.briteria.util.charset;

import com.briteria.util.base64.Base64Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharsetUtils {
	// Paths on the app server: prefix them with SystemInfo.getUpdateUrl(context).
	public static final String NOTICE_URL = "/special/newsclient/android_ics_notice.html?"
			+ System.currentTimeMillis();
	
	public static String VOTE_ALL_URL = "/nc/vote/init/all.html";
	public static String VOTE_RESULT_URL = "/nc/vote/result/";
	public static String VOTE_MOBILE_URL = "/vote2/mobileVote.do?vote";
	public static String IMAGE_BASE_URL = "/i/";
	
	public static float formatRatio(int value, long total) {
		// A zero total gives NaN or infinity, which is returned as is without rounding.
		float result = ((float) value) / total;
		if (Float.isNaN(result) || Float.isInfinite(result)) {
			return result;
		}
		// US symbols force "." as the decimal separator so parseFloat can read the text back; 1 of
		// 3 becomes 0.33.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return Float.parseFloat(
				df.format(result)
				);
	}
	
	public static int parseIntOrDefault(String value, int defaultValue) {
		try {
			// Null, blank or non-integer text such as "1.5" throws NumberFormatException and
			// leaves the default in place.
			defaultValue = Integer.valueOf(value);
		} catch (NumberFormatException e) {
		}
		
		return defaultValue;
	}

	public static int countMatches(StringBuilder source, String regex) {
		Pattern p = Pattern.compile(
				regex,
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(source);
		int count = 0;
		while (m.find()) {
			count++;
		}
		// An even count, zero included, also strips whitespace before matches in source, though
		// that pass matches case-sensitively; the returned count is taken before any removal.
		if (count % 2 == 0) {
			removeWhitespaceBeforeMatches(source, regex);
		}
		return count;
	}

	public static String toStringOrEmpty(Object value) {
		return value != null ? value.toString() : "";
	}

	public static String getCurrentTimeString(String style) {
		// Uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(style);
		Date date = new Date();
		return sdf.format(date).toString();
	}

	public static String encodeBase64(String value, String charsetName) {
		String encodeValue = null;
		try {
			encodeValue = value != null ? Base64Util.encode(value, charsetName) : "";
		} catch (RuntimeException e) {
			// On a runtime failure the input comes back unchanged; null input gives "".
			encodeValue = value;
		}
		return encodeValue;
	}

	public static String getHourOfDate(Date date) {
		// Characters 11 and 12 of this pattern are the two-digit hour.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
				.substring(11, 13);
	}

	private static boolean isBlankChar(char charsequence) {
		String regex = "^\\s*$";
		Pattern p = Pattern.compile(
				regex,
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(String.valueOf(charsequence));
		return m.find();
	}

	// 得到离当前时间多久
	public static String getRefrashTimeStr(String updateTime) {
		String returnStr = "";
		if (updateTime == null || "".equals(updateTime)) {
			return returnStr;
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long distime = 0;
		Date updateTimeDate = null;
		try {
			updateTimeDate = simpleDateFormat.parse(updateTime);
			long currentTimeLong = new Date().getTime();// 当前时间
			long updateTimeLong = updateTimeDate.getTime();// 更新时间
			// If parsing fails, distime stays 0 and the result is "1分钟前"; a time in the future
			// makes every unit negative and leads to the same result.
			distime = (currentTimeLong - updateTimeLong) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 计算时间差
		long day = distime / (24 * 3600);
		long hour = distime % (24 * 3600) / 3600;
		long minute = distime % 3600 / 60;

		// 5400 seconds ago gives day 0, hour 1, "1小时前"; at one day or more the parsed time is
		// shown in full.
		if (day >= 1) {
			returnStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(updateTimeDate);
		} else if (hour >= 1) {
			returnStr = hour + "小时前";
		} else if (minute >= 1) {
			returnStr = minute + "分钟前";
		} else {
			returnStr = "1分钟前";
		}
		return returnStr;
	}

	public static String decodeBase64(String value, String charsetName) {
		String decodeValue = "";
		try {
			decodeValue = value != null ? Base64Util.decode(value, charsetName) : "";
		} catch (RuntimeException e) {
			decodeValue = value;
		}

		return decodeValue;
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static void removeWhitespaceBeforeMatches(StringBuilder builder,
			String regex) {
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(builder);

		p = Pattern.compile(regex);
		matcher = p.matcher(builder);

		// For text "a  X" and regex "X", both spaces before X are removed one at a time, then the
		// rescan finds X at index 1 next to "a" and stops, leaving "aX".
		while (matcher.find()) {
			int index;
			try {
				index = matcher.start();
			} catch (Exception e) {
				return;
			}

			try {
				// Delete blank characters directly before the match, then rescan
				while (--index >= 0 && isBlankChar(builder.charAt(index))) {
					builder.replace(index, index + 1, "");

					// The builder just shrank, so a fresh matcher is needed; the outer loop then
					// searches again from the start of the edited text.
					p = Pattern.compile(regex);

					matcher = p.matcher(builder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String convert(String value, String charsetName) throws java.io.UnsupportedEncodingException {
		// Throws for an unknown charset name; otherwise encodes to bytes and decodes them again in
		// that charset.
		return value == null ? null : new String(value.getBytes(charsetName), charsetName);
	}

	public static String urlEncode(String value) {
		String encodeValue = "";
		try {
			// Form encoding, so spaces become "+"; null or failure gives "".
			encodeValue = value != null ? java.net.URLEncoder.encode(value,
					"utf-8") : "";
		} catch (Exception e) {
		}
		return encodeValue;
	}

	public static String safeUrlEncode(String str) {
		try {
			return CharsetUtils.urlEncode(CharsetUtils.encodeBase64(str,
					"utf-8"));
		} catch (Exception e) {
		}
		// Reached only if an exception escapes both helpers, in which case the raw input is
		// returned.
		return str;

	}

	public static JSONObject toJsonObject(String value) {
		JSONObject obj = null;
		try {
			// Null input and malformed JSON both give null.
			obj = value != null ? new JSONObject(value) : null;
		} catch (JSONException e) {
		}
		return obj;
	}

	public static JSONArray toJsonArray(String value) {
		JSONArray obj = null;
		try {
			obj = value != null ? new JSONArray(value) : null;
		} catch (JSONException e) {
		}
		return obj;
	}

	public static int toInt(String str) {
		// Returns 0 for null or unparseable text.
		return CharsetUtils.parseIntOrDefault(str, 0);
	}
}
