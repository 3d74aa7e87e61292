/*
 * Wraps a listener in an AsyncTask. before() runs in onPreExecute on the UI thread, progress()
 * runs on the worker thread, and after() runs in onPostExecute. The string params and the result
 * are unused.
 */
package vn.ixvalia.core.network;

import android.os.AsyncTask;

public class AsyncLongTaskProcess extends AsyncTask<String, Integer, String> {

	private AsyncLongTaskListener listener;
	
	public AsyncLongTaskProcess(AsyncLongTaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		// before execute
		listener.before();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		// processing
		listener.progress();
		
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		// after
		listener.after();
	}

}
