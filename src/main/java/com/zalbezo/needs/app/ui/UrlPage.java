/*
 * Loads either one web page or a stack of images into the same WebView, chosen by the type of the
 * "url" extra. A string list becomes an HTML page of full-width img tags. A plain string is loaded
 * directly as a URL.
 */
package com.zalbezo.needs.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zzzedu.app.R;

import java.util.ArrayList;

/**
 * Shows "title" and the page "url" in a WebView. When "url" is a list (the pages of a ppt lesson)
 * the page images are shown one after another.
 */
public class UrlPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_page);
		((TextView) findViewById(R.id.url_page_title)).setText(getIntent().getStringExtra("title"));
		WebView web = (WebView) findViewById(R.id.url_page_web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		// Returns null when "url" was put as a plain string, which selects the single-page branch.
		ArrayList<String> pages = getIntent().getStringArrayListExtra("url");
		if (pages != null) {
			StringBuilder html = new StringBuilder("<html><body style=\"margin:0\">");
			for (String page : pages) {
				// Each address is HTML-escaped so quotes or ampersands cannot break the src
				// attribute; two pages give two img tags, one under the other.
				html.append("<img src=\"").append(TextUtils.htmlEncode(page))
						.append("\" style=\"width:100%\"/>");
			}
			html.append("</body></html>");
			// With a null base URL, only absolute image addresses can load.
			web.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		} else {
			web.loadUrl(getIntent().getStringExtra("url"));
		}
	}
}
