package vn.ixvalia.core.socialauth.yahoo;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	private YahooScreen context;

	public MyWebViewClient(YahooScreen context)
	{
		init(context);
	}

	public void init(YahooScreen context)
	{
		this.context = context;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		//This code does the trick for intercept the token request 
		//response from the redirect

		boolean res = false;
		Uri uri = Uri.parse(url);

		if( url.contains("mc://YahooScreen"))
		{
			// Uri.getQueryParameter returns null when the parameter is absent, so setVerifier can
			// receive null.
			String token = uri.getQueryParameter("oauth_verifier");
			context.setVerifier(token, url);
			res = true;
		}
		else 
		{
			res = super.shouldOverrideUrlLoading(view, url);
		}
		return res;
	}
}
