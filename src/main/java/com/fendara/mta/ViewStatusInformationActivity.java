/*
 * Shows an HTML fragment, passed in the launching intent's text extra, inside a WebView, wrapped
 * in a full page that links a stylesheet; without the extra it shows a failure message instead.
 */
package com.fendara.mta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendara.maps.R;

public class ViewStatusInformationActivity extends Activity {
	
	private static String BEGIN = "<html>\n<head>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"mta.css\" />\n</head>\n<body>\n";
	private static String END = "</body>\n</html>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fetch HTML to display
		Intent intent = getIntent();
		String html = intent.getStringExtra(Intent.EXTRA_TEXT);
		
		if (html != null)
		{
			
			html = wrapHTML(html);
			
			WebView webview = new WebView(this);
			setContentView(webview);
			// The asset-folder base URL lets the relative mta.css link in BEGIN resolve to the
			// app's bundled assets.
			webview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			webview.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));
		}
		else
		{
			TextView textView = new TextView(this);
			textView.setText("HTML Load Failed!");
			setContentView(textView);
		}
		
		
	}
	
	private String wrapHTML(String html)
	{
		// The result is BEGIN, then the fragment, then END, with nothing escaped.
		StringBuilder builder = new StringBuilder(BEGIN);
		
		builder.append(html);
		builder.append(END);
		
		return builder.toString();
	}
}
