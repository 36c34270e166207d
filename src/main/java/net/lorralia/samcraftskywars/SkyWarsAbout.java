/*
 * Shows the about screen and wires two buttons that each hand a fixed web address to whatever app
 * handles ACTION_VIEW: one opens a store developer page of more apps, the other a video channel
 * page.
 */
package net.lorralia.samcraftskywars;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

public class SkyWarsAbout extends ActionBarActivity {
	public final Context ctx = this;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skywars_about);

		Button buttonA = (Button)findViewById(R.id.more_apps);
		buttonA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only action and URI are set, so the system picks the app, such as a store app or
				// a browser.
				Intent openMoreApps = new Intent(Intent.ACTION_VIEW,Uri.parse(
						"http://play.google.com/store/apps/developer?id=ExampleDev"));
				startActivity(openMoreApps);

			}
		});

		Button buttonY = (Button)findViewById(R.id.youtube);
		buttonY.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent showYT = new Intent(Intent.ACTION_VIEW,Uri.parse(
						"http://youtube.com/exampledev"));
				startActivity(showYT);

			}
		});
	}
}
