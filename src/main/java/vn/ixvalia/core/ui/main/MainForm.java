/*
 * Builds a five-row menu in which the row position picks the action. Payment opens
 * CardRechargeMain, news loads articles into newsList, forum and fan page put a fragment into
 * main_content, and the last row signs out. The news list and the fragments share one screen area:
 * show hides newsList before swapping in a fragment, and showNews removes any fragment before
 * loading and showing the list. Tapping an article fetches its detail and shows its HTML content
 * in a dialog. Replies go through an inner Handler whose non-success callbacks do nothing, so a
 * failed request leaves the screen as it was.
 */
package vn.ixvalia.core.ui.main;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import vn.ixvalia.core.InterfaceManager;
import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;
import vn.ixvalia.core.dao.News;
import vn.ixvalia.core.network.https.ApiManager;
import vn.ixvalia.core.network.https.HttpHandler;
import vn.ixvalia.core.network.https.HttpResponse;
import vn.ixvalia.core.util.ComplexPreferences;

/**
 * The main panel the floating dot opens: payment, news (a tap shows the article), forum, fan page
 * and sign out.
 */
public class MainForm extends FragmentActivity {
	/**
	 * Article list; it is hidden while a fragment occupies main_content.
	 */
	private ListView newsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_form);
		newsList = (ListView) findViewById(R.id.news_list);
		// The order here fixes the switch positions below, so inserting a row shifts every case.
		String[] entries = { getString(R.string.main_payment), getString(R.string.main_news),
				getString(R.string.main_forum), getString(R.string.main_fan_page), getString(R.string.main_sign_out) };
		ListView menu = (ListView) findViewById(R.id.main_menu);
		menu.setAdapter(new ArrayAdapter<String>(this, R.layout.key_grid_item, R.id.key_item_title_text, entries));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					startActivity(new Intent(MainForm.this, CardRechargeMain.class));
					finish();
					break;
				case 1:
					showNews();
					break;
				case 2:
					show(ForumFragment.newInstance(0));
					break;
				case 3:
					show(FanPageFragment.newInstance(1));
					break;
				// Position 4 lands here, as would any row added after it.
				default:
					ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(getApplicationContext(),
							null, Context.MODE_PRIVATE);
					// Removing LOGIN and committing drops the user that Login.storeUser wrote. The
					// floating icon is then hidden and the panel closes.
					preferences.deleting("LOGIN");
					preferences.commit();
					InterfaceManager.getInstance().hideMainFormIcon(MainForm.this);
					finish();
					break;
				}
			}
		});
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row item is the News the adapter holds, and its id is what the detail
				// request sends.
				ApiManager.callGetNewsDetailApi(((News) parent.getItemAtPosition(position)).getId(), new Handler() {
					@Override
					public void onSuccess(HttpResponse response) {
						try {
							JSONObject data = new JSONObject(response.responseBody).getJSONObject("data");
							Dialog dialog = new Dialog(MainForm.this, R.style.FullHeightDialog);
							dialog.setContentView(R.layout.dialog);
							((TextView) dialog.findViewById(R.id.tvmessagedialogtext))
									.setText(Html.fromHtml(data.getString("content")));
							// The anonymous listener needs a final reference to the dialog so it
							// can dismiss it.
							final Dialog shown = dialog;
							dialog.findViewById(R.id.id_ok).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									shown.dismiss();
								}
							});
							dialog.show();
						} catch (Exception e) {
							// An unreadable article shows nothing.
						}
					}
				});
			}
		});
	}

	private void show(Fragment fragment) {
		newsList.setVisibility(View.GONE);
		// replace drops any earlier fragment in main_content, so at most one fragment shows at a
		// time.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	private void showNews() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
		if (shown != null) {
			// The fragment is removed first so it doesn't cover the news list that is about to
			// appear.
			getSupportFragmentManager().beginTransaction().remove(shown).commit();
		}
		ApiManager.callGetNewsListApi(SdkConfig.GAME, new Handler() {
			@Override
			public void onSuccess(HttpResponse response) {
				List<News> news = new ArrayList<News>();
				try {
					JSONArray data = new JSONObject(response.responseBody).getJSONArray("data");
					// Each item must have all four string fields; the first failure stops the loop
					// but keeps earlier items. For example, if the third of five items lacks
					// "thumbnail", two articles show.
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						news.add(new News(item.getString("id"), item.getString("title"), item.getString("description"),
								item.getString("thumbnail")));
					}
				} catch (Exception e) {
					// The articles read so far are shown.
				}
				// A new adapter replaces the old list rather than appending to it.
				newsList.setAdapter(new DealsAdapter(MainForm.this, news));
				newsList.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Base handler for this screen; start, retry, timeout, error and cancel are all ignored.
	 */
	private abstract class Handler implements HttpHandler {
		@Override
		public void onStart(HttpResponse response) {
		}

		@Override
		public void onRetry(HttpResponse response) {
		}

		@Override
		public void onTimeOut() {
		}

		@Override
		public void onError(HttpResponse response) {
		}

		@Override
		public void onCancel(HttpResponse response) {
		}
	}
}
