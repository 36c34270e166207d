/*
 * Sends a GET to the first URI off the UI thread and reports the result in a dialog titled with
 * the rank. doInBackground returns the response body, or "Connection Failed" on a thrown error or
 * non-200 status. On success onPostExecute shows the rank_proc string with {player} and {rank}
 * filled in, and on failure the donate_err string. Either dialog is skipped if the activity is
 * finishing. The body's content is not otherwise used.
 */
package net.lorralia.samcraftskywars;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class sendRankData extends AsyncTask<String, String, String> {
    /**
     * Cast to Activity in onPostExecute, so the context passed in must be an Activity or the cast
     * throws ClassCastException.
     */
    private Context context;
    private String name = "Unknown!";
    private String rank = "Unknown!";

    public sendRankData(Context context, String name, String rank) {
        this.context = context;
        this.name = name;
        this.rank = rank;
    }

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString;
        try {
            response = httpclient.execute(new HttpGet(uri[0]));
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                responseString = out.toString();
                out.close();
            } else{
                response.getEntity().getContent().close();
                // Caught below, so a non-200 reply shows the same donate error as a network
                // failure.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            responseString = "Connection Failed";
        } catch (IOException e) {
            responseString = "Connection Failed";
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Compared with equals, so a body that reads exactly "Connection Failed" is also treated
        // as a failure.
        if (!result.equals("Connection Failed")) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle("SamCraft SkyWars | Donate [" + rank + "]");
                adb.setMessage(context.getString(R.string.rank_proc)
                        .replace("{player}", name).replace("{rank}", rank));
                adb.setPositiveButton("Ok!", null);
                adb.setIcon(R.drawable.app_icon_small);
                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }
        } else {
            if (!((Activity) context).isFinishing()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle("SamCraft SkyWars | Donate ["+rank+"]");
                adb.setMessage(context.getString(R.string.donate_err));
                adb.setPositiveButton("Ok", null);
                adb.setIcon(R.drawable.app_icon_small);
                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }
        }
    }

}
