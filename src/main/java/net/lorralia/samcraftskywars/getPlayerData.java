/*
 * Fetches one player's stats off the UI thread and shows them in an alert. doInBackground returns
 * the body of a GET on the first URI, or "Connection Failed" on any thrown error or non-200
 * status. onPostExecute first dismisses the progress dialog, then picks one outcome. A body of
 * exactly "Error" means an unknown player, the failure text means no connection, and anything else
 * is read as comma-separated fields and shown in a stats dialog. Every outcome but the stats
 * dialog leaves a message in error, which drives the final dialog.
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

class getPlayerData extends AsyncTask<String, String, String> {
    private LeaderboardActivity leaderboardActivity;
    private ProgressDialog progressDialog;
    /**
     * Used only in the unknown-player message.
     */
    private String name;

    public getPlayerData(LeaderboardActivity leaderboardActivity, ProgressDialog progressDialog, String name) {
        this.leaderboardActivity = leaderboardActivity;
        this.progressDialog = progressDialog;
        this.name = name;
    }

    @Override
    protected String doInBackground(String... uri) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString;
        try {
            response = httpclient.execute(new HttpGet(uri[0]));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                responseString = out.toString();
                out.close();
            } else {
                response.getEntity().getContent().close();
                // Caught below, so a server error status is reported to the user as no connection.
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
        // These defaults are shown for any field the response leaves out.
        String pname = "Unknown";
        String wins = "0";
        String kills = "0";
        String deaths = "0";
        String onln = "0";
        String pos = "0";
        String rank = "Member";
        String error = "";
        // Dismissed before any branch, so it closes even on failure or when the activity is
        // finishing.
        progressDialog.dismiss();
        // The server marks an unknown name with the exact body "Error", and this check comes
        // before the connection check.
        if (!result.equals("Error")) {
            if (result == "Connection Failed") {
                error = "Error: No Connection!";
            } else {
                if (!leaderboardActivity.isFinishing()) {
                    try {
                        // Fields by position are name, wins, kills, deaths, online flag, rank and
                        // position. Each index is checked against the split length, so a short
                        // response keeps the defaults for the rest; "Steve,5,12" fills name, wins
                        // and kills and leaves deaths "0" and rank "Member".
                        if (result.split(",").length > 0 && !(result.split(",")[0] == null)) {
                            pname = result.split(",")[0];
                        }
                        if (result.split(",").length > 1 && !(result.split(",")[1] == null)) {
                            wins = result.split(",")[1];
                        }
                        if (result.split(",").length > 2 && !(result.split(",")[2] == null)) {
                            kills = result.split(",")[2];
                        }
                        if (result.split(",").length > 3 && !(result.split(",")[3] == null)) {
                            deaths = result.split(",")[3];
                        }
                        if (result.split(",").length > 4 && !(result.split(",")[4] == null)) {
                            // Replaces every 0 and 1 character in the field, so "1" becomes
                            // "Online" and "0" becomes "Offline".
                            onln = result.split(",")[4].replace("0", "Offline").replace("1", "Online");
                        }
                        if (result.split(",").length > 5 && !(result.split(",")[5] == null)) {
                            rank = result.split(",")[5];
                        }
                        if (result.split(",").length > 6 && !(result.split(",")[6] == null)) {
                            pos = result.split(",")[6];
                        }
                    } catch (Exception e) {
                        /*
                        Means variables didn't exist, yet they are set as default anyways (look above).
                         */
                    }
                    AlertDialog.Builder adb = new AlertDialog.Builder(leaderboardActivity);
                    adb.setTitle("Leaderboard: Stats for "+pname);
                    // A rank stored with the word Plus is displayed with a plus sign, so "XPlus"
                    // shows as [X+].
                    adb.setMessage("Username: "+pname+"\nRank: ["+rank.replace("Plus", "+")+"]"+
                            "\n\nPosition: #"+pos+"\n\nWins: "+wins+"\nKills: "+kills+"\nDeaths: "+deaths+
                            "\n\nStatus: "+onln);
                    adb.setPositiveButton("Ok", null);
                    adb.setIcon(R.drawable.default_head_alert);
                    AlertDialog alertDialog = adb.create();
                    alertDialog.show();
                } else {
                    // This message is also suppressed by the finishing check below, so a finishing
                    // activity gets neither dialog.
                    error = "Could Not Show Data. Please Try Again Later.";
                }
            }
        } else {
            error = "The Player \""+name+"\" Does not Exist!";
        }
        // An empty error string means the stats dialog was already shown, so no error dialog
        // follows. Nor does one on a finishing activity, which may no longer hold a window.
        if (!error.equals("") && !leaderboardActivity.isFinishing()) {
            AlertDialog.Builder adb = new AlertDialog.Builder(leaderboardActivity);
            adb.setTitle("SamCraft SkyWars");
            adb.setMessage(error);
            adb.setPositiveButton("Ok", null);
            adb.setIcon(R.drawable.app_icon_small);
            AlertDialog alertDialog = adb.create();
            alertDialog.show();
        }
    }
}
