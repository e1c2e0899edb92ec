package com.elrino.html;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns an HTML fragment from the server into a whole page that a WebView shows as UTF-8.
 */
public class HtmlWrapper {

	/**
	 * The charset matches the "utf-8" given to loadDataWithBaseURL; the viewport fits the page to
	 * the device width.
	 */
	private static final String PAGE_START = "<html><head>"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width\"/>"
			+ "</head><body>";
	private static final String PAGE_END = "</body></html>";

	/**
	 * A null fragment gives an empty page.
	 */
	public static String wrapHtmlContent(String htmlContent) {
		return PAGE_START + (htmlContent == null ? "" : htmlContent) + PAGE_END;
	}

	/**
	 * For fragments that the server sends entity-escaped, e.g. "&lt;b&gt;" becomes "<b>".
	 */
	public static String wrapAndUnescapeHtmlContent(String htmlContent) {
		// unescapeHtml4 returns null for null, so a null fragment still gives an empty page.
		return wrapHtmlContent(StringEscapeUtils.unescapeHtml4(htmlContent));
	}
}
