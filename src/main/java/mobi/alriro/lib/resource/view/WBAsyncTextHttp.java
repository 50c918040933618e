package mobi.alriro.lib.resource.view;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WBAsyncTextHttp extends AsyncTask<String, Void, String> {
	private AsyncTextHttpTaskListener listener;
	private String url;
	int mConnectionTimeout = 1000*5;
	int mSocketTimeout = 1000*5;

	public WBAsyncTextHttp(String url){
		this.url=url;
	}
	public AsyncTextHttpTaskListener getListener() {
		return listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setListener(AsyncTextHttpTaskListener listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		StringBuilder sb = null;

		// The outer catch turns the NullPointerException from sb.toString() into a null result,
		// which happens when the URL is malformed or the connection or read fails.
		try {
			try {

				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				// The connect timeout and mSocketTimeout as read timeout are applied.
				conn.setConnectTimeout(this.mConnectionTimeout);
				conn.setReadTimeout(this.mSocketTimeout);

				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;
				sb = new StringBuilder();
				// A read error discards whatever was read so far
				while( (line=reader.readLine())!=null){
					sb.append(line).append("\n");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				sb = null;
			}finally{
				if(reader!=null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(conn!=null){
					conn.disconnect();
				}
			}
			return sb.toString();
		}catch (Exception e){
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(listener != null) {
			// A null result means the request failed; an empty page still
			// succeeds.
			if(result != null) {
				listener.onRequestDidFinishLoad(result);
			} else {
				listener.onRequestDidFailedStatus(null);
			}
		}
	}

}
