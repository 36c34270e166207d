/*
 * Shows a paged leaderboard and looks up single players. onCreate reads the page count from the
 * launching intent, loads page 1, and wires the paging buttons and two text fields. Each page
 * change goes through buildList, which starts a getLeaderboard task for that page, and setList
 * fills the list from parallel per-row lists. A player search strips the name to letters, digits
 * and underscores before showPlayerData starts a getPlayerData task. cPage holds the page on
 * screen and is changed just before buildList is called with the new value.
 */
package net.lorralia.samcraftskywars;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class LeaderboardActivity extends ActionBarActivity {
	public final Context ctx = this;
	/**
	 * Page currently shown, 1-based; every navigation control compares against it before loading.
	 */
	Integer cPage;
	/**
	 * list and img are copied from setList's lists for the adapter; index i of each belongs to row
	 * i.
	 */
	String[] list;
	Integer[] img;
	String[] str;
	/**
	 * Total page count from the "pages" intent extra; it stays 0 without extras, and then every
	 * typed page number is refused as out of range.
	 */
	int pages;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pages = extras.getInt("pages");
		}


		final EditText searchBox = (EditText) findViewById(R.id.searchBox);
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on a hardware Enter key event or the soft keyboard's Done action; event is
				// null for IME actions, hence the null check.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
						(actionId == EditorInfo.IME_ACTION_DONE)) {
					// Keeps only letters, digits and underscores, so the name can be appended to
					// the request URL unencoded; "Bob Smith!" becomes "BobSmith".
					searchBox.setText(searchBox.getText().toString().replaceAll("[^a-zA-Z0-9_]", ""));
					if (searchBox.getText().toString().matches("") || searchBox.getText().toString().matches(" ")) {
						AlertDialog.Builder adb = new AlertDialog.Builder(LeaderboardActivity.this); 
						adb.setTitle("Samcraft SkyWars | Error"); 
						adb.setMessage("Please Enter a Username!"); 
						adb.setPositiveButton("Ok", null); 
						adb.setIcon(R.drawable.app_icon_small);
						AlertDialog alertDialog = adb.create(); 
						alertDialog.show(); 
					} else {
						showPlayerData(searchBox.getText().toString());
						searchBox.setText("");
					}

				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		final EditText pageBox = (EditText) findViewById(R.id.pageBox);
		pageBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
						(actionId == EditorInfo.IME_ACTION_DONE)) {
					// Digits only, so "12a" becomes "12".
					pageBox.setText(pageBox.getText().toString().replaceAll("[^0-9]", ""));
					if (pageBox.getText().toString().matches("") || pageBox.getText().toString().matches(" ")) {
						AlertDialog.Builder adb = new AlertDialog.Builder(LeaderboardActivity.this); 
						adb.setTitle("Samcraft SkyWars | Error"); 
						adb.setMessage("Please Enter a Page Number!"); 
						adb.setPositiveButton("Ok", null); 
						adb.setIcon(R.drawable.app_icon_small);
						AlertDialog alertDialog = adb.create(); 
						alertDialog.show(); 
					} else {
						// Stays 0 if parsing fails, as for a digit string too long for an int such
						// as "99999999999"; 0 then fails the range check and shows "Page Doesn't
						// Exist!".
						Integer bP = 0;
						try {
							bP = Integer.valueOf(pageBox.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (bP >= 1 && bP <= getPages()) {
							if (!bP.equals(cPage)) {
								cPage = bP;
								buildList(cPage);								
								pageBox.setText("");
							} else {
								Toast.makeText(LeaderboardActivity.this, "You are Already Here!", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(LeaderboardActivity.this, "Page Doesn't Exist!", Toast.LENGTH_LONG).show();
						}
					}
				}
				return false;
			}
		});
		
		// Start on page 1 and load it at once.
		cPage = 1;
		buildList(cPage);


		findViewById(R.id.btn_prev).setOnClickListener(  
				new View.OnClickListener() {  
					public void onClick(View v) {  
						if (cPage > 1) {
							cPage--;
							buildList(cPage);
						} else {
							Toast.makeText(LeaderboardActivity.this, "You Cannot go Back any Further!", Toast.LENGTH_LONG).show();
						}
					}  
				}); 
		findViewById(R.id.btn_next).setOnClickListener(  
				new View.OnClickListener() {  
					public void onClick(View v) {  
						if (cPage < getPages()) {
							cPage++;
							buildList(cPage);
						} else {
							Toast.makeText(LeaderboardActivity.this, "You Cannot go Forward any Further!", Toast.LENGTH_LONG).show();
						}	}  
				}); 
		findViewById(R.id.btn_first).setOnClickListener(  
				new View.OnClickListener() {  
					public void onClick(View v) {  
						if (cPage != 1) {
							cPage = 1;
							buildList(cPage);
						} else {
							Toast.makeText(LeaderboardActivity.this, "You are Already Here!", Toast.LENGTH_LONG).show();
						}
					}  
				}); 
		findViewById(R.id.btn_last).setOnClickListener(  
				new View.OnClickListener() {  
					public void onClick(View v) {  
						// intValue() forces a numeric comparison; != on two Integer objects
						// compares references, which can differ for equal values outside the boxed
						// cache range.
						if (cPage.intValue() != getPages().intValue()) {
							cPage = getPages();
							buildList(cPage);
						} else {
							Toast.makeText(LeaderboardActivity.this, "You are Already Here!", Toast.LENGTH_LONG).show();
						}
					}  
				}); 
		findViewById(R.id.btn_searchPlayer).setOnClickListener(  
				new View.OnClickListener() {  
					public void onClick(View v) {  
						searchBox.setText(searchBox.getText().toString().replaceAll("[^a-zA-Z0-9_]", ""));
						if (searchBox.getText().toString().matches("") || searchBox.getText().toString().matches(" ")) {
							AlertDialog.Builder adb = new AlertDialog.Builder(LeaderboardActivity.this); 
							adb.setTitle("Samcraft SkyWars | Error"); 
							adb.setMessage("Please Enter a Username!"); 
							adb.setPositiveButton("Ok", null); 
							adb.setIcon(R.drawable.app_icon_small);
							AlertDialog alertDialog = adb.create(); 
							alertDialog.show(); 
						} else {
							showPlayerData(searchBox.getText().toString());
							searchBox.setText("");
						}
					}  
				}); 
		findViewById(R.id.btn_pageSel).setOnClickListener(  
				new View.OnClickListener() {  
					public void onClick(View v) {  
						// Same parsing and range checks as the page box's Enter handler, run from
						// the button instead.
						pageBox.setText(pageBox.getText().toString().replaceAll("[^0-9]", ""));
						if (pageBox.getText().toString().matches("") || pageBox.getText().toString().matches(" ")) {
							AlertDialog.Builder adb = new AlertDialog.Builder(LeaderboardActivity.this); 
							adb.setTitle("Samcraft SkyWars | Error"); 
							adb.setMessage("Please Enter a Page Number!"); 
							adb.setPositiveButton("Ok", null); 
							adb.setIcon(R.drawable.app_icon_small);
							AlertDialog alertDialog = adb.create(); 
							alertDialog.show(); 
						} else {
							Integer bP = 0;
							try {
								bP = Integer.valueOf(pageBox.getText().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (bP >= 1 && bP <= getPages()) {
								if (!bP.equals(cPage)) {
									cPage = bP;
									buildList(cPage);								
									pageBox.setText("");
								} else {
									Toast.makeText(LeaderboardActivity.this, "You are Already Here!", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(LeaderboardActivity.this, "Page Doesn't Exist!", Toast.LENGTH_LONG).show();
							}
						}
					}  
				}); 
	}

	/**
	 * Finds a player's comma-separated entry by its first field, case-insensitively, and appends
	 * its 1-based position. The lowercased name is used as a regular expression that must match
	 * the whole field. Example: buffer {"Alex,5","bob,3"} and p "BOB" give "bob,3,2". An entry
	 * made only of commas splits to an empty array and yields "Fail"; no match yields "Error".
	 */
	public String getPlayerData(String p, String[] buffer) {
		String tp = "";
		Integer pos = 1;
		for (String user : buffer) { 
			try {
				tp = user.split(",")[0];
			} catch (ArrayIndexOutOfBoundsException e) {
				return "Fail";
			}
			if (tp.toLowerCase().matches(p.toLowerCase())) {
				return user + "," + pos;
			}
			pos++;
		}
		return "Error";
	}

	/**
	 * Blocks the screen with a non-cancelable loading dialog and starts a getLeaderboard task with
	 * this activity, the dialog and the page, which is also put into the query string.
	 */
	public void buildList(int page) {
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		progress.show();
		new getLeaderboard(this, progress, page).execute("http://leaderboard.example/LeaderboardSystem.php?page="+page);

	}

	/**
	 * The lists are parallel: index i of each describes row i, so they must share length and
	 * order. content and images go to the adapter as arrays; the rest are captured by the click
	 * listener and read at the tapped position.
	 */
	public void setList(final List content, List images, final List onln, final List names, final List positions, final List scores, final List kills, final List deaths, final List rank, int page) {
		list = new String[content.size()];
		content.toArray(list);
		img = new Integer[images.size()];
		images.toArray(img);
		final ListView listView = (ListView) findViewById(R.id.leaderboardlist);

		listView.setAdapter(new CustomListAdapter(this, list, img));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				String st = "";
				// The online flag arrives as a string: "1" shows Online, "0" Offline, any other
				// number Unknown.
				if (Integer.parseInt((String) onln.get(position)) == 1) {
					st = "Online";
				} else if (Integer.parseInt((String) onln.get(position)) == 0) {
					st = "Offline";
				} else {
					st = "Unknown";
				}
				AlertDialog.Builder adb = new AlertDialog.Builder(parent.getContext()); 
				adb.setTitle("Leaderboard: Stats for " + names.get(position)); 
				adb.setMessage("Username: " + names.get(position) + "\nRank: [" + rank.get(position) + "]\n\nPosition: #" + positions.get(position) + "\n\nWins: " + scores.get(position) + "\nKills: " + kills.get(position) + "\nDeaths: " + deaths.get(position) + "\n\nStatus: " + st); 
				adb.setPositiveButton("Ok", null); 
				adb.setIcon(R.drawable.default_head_alert);
				AlertDialog alertDialog = adb.create(); 
				alertDialog.show();
			}

		}); 
		// page only sets the title here; cPage is kept by the callers.
		setTitle("SkyWars Leaderboard | Page " + page);
		
	}

	public Integer getPages() {
		return pages;
	}

	/**
	 * Unlike buildList, the dialog is cancelable, and backing out of it cancels the task with
	 * interruption allowed.
	 */
	public void showPlayerData(String name) {
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(true);
		progress.show();
		final AsyncTask task = new getPlayerData(this,progress,name).execute("http://stats.example/LeaderboardRequest.php?usr=" + name);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		        task.cancel(true);
		    }
		});
	}
}
