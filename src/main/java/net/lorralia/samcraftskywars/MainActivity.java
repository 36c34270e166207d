/*
 * Runs the main screen: on creation a RequestTask fills the status text from the server, and three
 * buttons open the leaderboard, the about screen or a donation. The leaderboard button first
 * fetches the page count and starts LeaderboardActivity only once that answer parses as a number.
 * The donate button cleans and checks the name, asks Billing for the purchase, and sends the rank
 * to the server through sendRankData only after a paid purchase.
 */
package net.lorralia.samcraftskywars;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import billing.Billing;

/**
 * Main screen: the server's status, the leaderboard with its page count, the about screen, and a
 * donated rank, reported once the purchase is paid.
 */
public class MainActivity extends ActionBarActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new RequestTask(this, (TextView) findViewById(R.id.status)).execute("http://stats.example/ServerStatus.php");

		findViewById(R.id.btn_leaderboard).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// getLeaderboard's request; its answer here is the page count.
						new getLeaderboard(null, null, 0) {
							@Override
							protected void onPostExecute(String result) {
								try {
									// An answer that is not a whole number after trimming, such as
									// an error text, throws here and falls through to the
									// no-connection dialog instead of opening the leaderboard.
									startActivity(new Intent(MainActivity.this, LeaderboardActivity.class)
											.putExtra("pages", Integer.parseInt(result.trim())));
								} catch (NumberFormatException e) {
									// The answer can arrive after the user has left this screen;
									// the dialog is then skipped, as the paused-request test in
									// MainActivityTest expects.
									if (!isFinishing()) {
										showMessage("SamCraft SkyWars", "Unable to Show Leaderboard.\n\nReason: No Connection!");
									}
								}
							}
						}.execute("http://leaderboard.example/LeaderboardPages.php");
					}
				});
		findViewById(R.id.btn_about).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(MainActivity.this, SkyWarsAbout.class));
					}
				});
		findViewById(R.id.btn_donate).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						EditText nameBox = (EditText) findViewById(R.id.nameBox);
						// Everything but letters, digits and underscore is removed before the name
						// goes into the query string, so " -" becomes empty and gets the username
						// error, and "Al ex" becomes "Alex".
						String name = nameBox.getText().toString().replaceAll("[^a-zA-Z0-9_]", "");
						String rank = ((Spinner) findViewById(R.id.rankBox)).getSelectedItem().toString();
						if (name.matches("")) {
							showMessage("Samcraft SkyWars | Error", "Please Enter a Username!");
						} else if (!Billing.purchase(rank)) {
							showMessage("SamCraft SkyWars | Donate [" + rank + "]", "The Donation was not Completed.");
						} else {
							new sendRankData(MainActivity.this, name, rank).execute(
									"http://stats.example/DonateRank.php?usr=" + name + "&rank=" + rank);
						}
					}
				});
	}

	private void showMessage(String title, String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setMessage(message);
		adb.setPositiveButton("Ok", null);
		adb.setIcon(R.drawable.app_icon_small);
		adb.create().show();
	}
}
