package vn.ixvalia.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Payment help: shows the page in the "URL" extra.
 */
public class PayHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// A missing extra hands null to loadUrl. JavaScript stays off, the WebView default.
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
