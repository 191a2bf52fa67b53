/*
 * URL-encodes the keys and values of an "&key=value" query string as UTF-8, leaving the & and =
 * separators as they are.
 */
package com.base.decode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 查询串的编码。
 */
public class JavaDecode {

	private JavaDecode() {
	}

	/**
	 * 把 "&key=value&key=value" 中的键和值按 UTF-8 做 URL 编码，连接用的 & 和 = 保持不变。
	 */
	public static String encodingUTF(String query) {
		if (query == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			// Limit -1 keeps empty pieces, so separators survive; "&a=b c" splits into "" and "a=b
			// c" and becomes "&a=b+c".
			String[] pairs = query.split("&", -1);
			for (int i = 0; i < pairs.length; i++) {
				String pair = pairs[i];
				if (i > 0) {
					sb.append('&');
				}
				// Only the first '=' splits a pair; any later '=' belongs to the value and is
				// encoded as %3D.
				int index = pair.indexOf('=');
				if (index < 0) {
					sb.append(URLEncoder.encode(pair, "UTF-8"));
				} else {
					sb.append(URLEncoder.encode(pair.substring(0, index), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.substring(index + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this does not occur in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
