/*
 * Fragment that shows a full-screen WebView and loads into it the link from the second entry of
 * the external-link API's "data" array. The view is returned at once, and the page loads only if
 * the request succeeds. Every other callback does nothing.
 */
package vn.ixvalia.core.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;

public class FanPageFragment extends Fragment {
  private static final String ARG_POSITION = "position";
  private WebView webview;

  /**
   * The position is stored in the arguments Bundle, which Android keeps when it recreates the
   * fragment.
   */
  public static FanPageFragment newInstance(int position) {
    FanPageFragment f = new FanPageFragment();
    Bundle b = new Bundle();
    b.putInt(ARG_POSITION, position);
    f.setArguments(b);
    return f;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, // This will define the width of the Webview
        FrameLayout.LayoutParams.MATCH_PARENT);
    FrameLayout fl = new FrameLayout(getActivity());
    fl.setLayoutParams(params);

    webview = new WebView(getActivity());
    fl.addView(webview);
    // A new request is made each time the view is created.
    ApiManager.callGetExternalLinkApi(SdkConfig.GAME, new HttpHandler() {
      @Override
      public void onCancel(HttpResponse response) {
      }
      @Override
      public void onRetry(HttpResponse response) {

      }
      @Override
      public void onStart(HttpResponse response) {
      }

      @Override
      public void onSuccess(HttpResponse response) {
          try{
            JSONArray data = new JSONObject(encodeUTF(response.responseBody)).getJSONArray("data");
            // Expects a body like {"data":[{"link":...},{"link":...}]} and uses index 1. Fewer
            // than two entries, a missing link, or a parse failure are caught and logged, and the
            // WebView stays blank.
            JSONObject linkObj = (JSONObject)data.get(1);
            String url = linkObj.getString("link");
            if(url.indexOf("://")<0){
              url = "https://"+url;
            }
            webview.loadUrl(url);
          }
          catch (Exception e){
             Log.i(FanPageFragment.class.getName(),"Exception");
          }
      }

      @Override
      public void onTimeOut() {
      }

      @Override
      public void onError(HttpResponse response) {
      }
    });
    return fl;
  }

  /**
   * Encodes to UTF-8 bytes and decodes them again. This gives text equal to the input, except that
   * unpaired surrogate characters become replacement characters. If the charset lookup fails, the
   * input is returned unchanged.
   */
  private String encodeUTF(String str) {
    String utf8 = "";
    try {
      byte[] bytes = str.getBytes("UTF-8");
      utf8 = new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      utf8 = str;
    }
    return utf8;
  }
}
