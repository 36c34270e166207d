/*
 * Downloads one leaderboard page off the UI thread and passes it on to list building.
 * doInBackground sends a GET to the first URI and returns the response body, or the text
 * "Connection Failed" if the request throws or the status is not 200. onPostExecute runs on the UI
 * thread. On that text it shows a no-connection alert. Otherwise it splits the body on "|", stores
 * the pieces in the activity's str field, and starts a buildList task with the same progress
 * dialog and page number.
 */
package net.lorralia.samcraftskywars;

import android.app.ProgressDialog;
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

class getLeaderboard extends AsyncTask<String, String, String> {
    private LeaderboardActivity leaderboardActivity;
    private ProgressDialog progressDialog;
    /**
     * Page index passed unchanged to buildList; this class does not read it itself.
     */
    private int page;

    public getLeaderboard(LeaderboardActivity leaderboardActivity, ProgressDialog progressDialog, int page) {
        this.leaderboardActivity = leaderboardActivity;
        this.progressDialog = progressDialog;
        this.page = page;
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
                // Closing the content stream releases the connection before failing, and the
                // IOException is caught just below, so a non-200 status yields the same
                // "Connection Failed" result as a network error.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            responseString = "Connection Failed";
        } catch (IOException e) {
            responseString = "Connection Failed";
        } finally {
            // Each fetch makes its own client, so its connections are closed when it is done.
            httpclient.getConnectionManager().shutdown();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // On failure the progress dialog is closed here, since no list will be built. A finishing
        // activity, which may no longer hold a window, gets no alert.
        if (result == "Connection Failed") {
            AlertDialog.Builder adb = new AlertDialog.Builder(leaderboardActivity);
            adb.setTitle("SamCraft SkyWars");
            adb.setMessage("Unable to Show Leaderboard.\n\nReason: No Connection!\n\n\n"+
                    "Please Reconnect to the Internet to View the Leaderboards.");
            adb.setPositiveButton("Ok", null);
            adb.setIcon(R.drawable.app_icon_small);
            AlertDialog alertDialog = adb.create();
            if (!leaderboardActivity.isFinishing()) {
                alertDialog.show();
            }
            progressDialog.dismiss();
        } else {
            if (!leaderboardActivity.isFinishing()) {
                // The pipe is escaped because split takes a regex, and a bare | would match the
                // empty string between every character; "a|b|c" gives three entries.
                leaderboardActivity.str = result.split("\\|");
                // The dialog is handed to buildList instead of being dismissed here, so it stays
                // open while the list is built.
                new buildList(leaderboardActivity, progressDialog, page).execute(result.split("\\|"));
            } else {
                progressDialog.dismiss();
            }
        }
    }
}
