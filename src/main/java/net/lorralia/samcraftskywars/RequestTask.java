/*
 * Fetches a server status JSON in the background and shows it in a TextView. doInBackground turns
 * the response or any failure into one display string; onPostExecute, on the UI thread, writes it
 * and colors it green only for the online message. onln, pl and mpl are set in doInBackground and
 * read afterwards to rebuild that message.
 */
package net.lorralia.samcraftskywars;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class RequestTask extends AsyncTask<String, String, String>{
	private Context context;
	TextView bx;
	String onln, pl, mpl;
	public RequestTask(Context context, TextView box){
		this.context = context;
		this.bx = box;
	}


	@Override
	protected String doInBackground(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response; 
		String responseString = null;
		try {
			response = httpclient.execute(new HttpGet(uri[0]));
			StatusLine statusLine = response.getStatusLine();
			// Any status other than 200 closes the body to release the connection and ends as
			// "Error: Connection Failed.".
			if(statusLine.getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				responseString = out.toString();
				out.close();
			} else{
				//Closes the connection.
				response.getEntity().getContent().close();
				throw new IOException(statusLine.getReasonPhrase());
			}
		} catch (ClientProtocolException e) {
			return "Connection Error.";
		} catch (IOException e) {
			return "Error: Connection Failed.";
		}

		try {
			onln = new JSONObject(responseString).getString("is_online");
			pl = new JSONObject(responseString).getString("players");
			mpl = new JSONObject(responseString).getString("maxplayers");
			if (Integer.parseInt(onln) == 1) {
				return "Online\n\n"+pl+"/"+mpl+" Players";
			} else {
				return "Offline";
			}
		} catch (JSONException e) {
			return "Error Reading Data.";
		} 

	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		bx.setText(result);
		// pl and mpl stay null when the request failed, so this pattern cannot match an error
		// message; errors and Offline are red.
		if (result.matches("Online\n\n"+pl+"/"+mpl+" Players")) {
			bx.setTextColor(Color.GREEN);
		} else {
			bx.setTextColor(Color.RED);
		}

	}
}
