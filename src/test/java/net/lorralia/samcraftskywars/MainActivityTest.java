/*
 * Checks MainActivity under Robolectric against the local GameServer: the status text and its
 * colour, the leaderboard and about buttons, the donate flow and the about screen's links. start
 * waits until the status leaves "Loading...", which marks the status request as answered. search
 * reads a player's entry straight from the stub server to show what a donation changed there.
 * stopServer sets Billing back to unpaid and frees port 80, so state doesn't carry from one test
 * into the next.
 */
package net.lorralia.samcraftskywars;

import static net.lorralia.samcraftskywars.Screens.dialogAfter;
import static net.lorralia.samcraftskywars.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import billing.Billing;
import gameserver.GameServer;
import java.net.URL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private GameServer server;
    private MainActivity activity;

    @After
    public void stopServer() {
        // Billing's paid flag is static, so a test that set it would otherwise leave purchases
        // paid for the next test.
        Billing.setPaid(false);
        if (server != null) {
            server.stop();
        }
    }

    private TextView start(boolean serverUp) throws Exception {
        if (serverUp) {
            server = new GameServer(80);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = (TextView) activity.findViewById(R.id.status);
        idleUntil(() -> !status.getText().toString().equals("Loading..."));
        return status;
    }

    private String donate(String name, int rank) {
        ((EditText) activity.findViewById(R.id.nameBox)).setText(name);
        ((Spinner) activity.findViewById(R.id.rankBox)).setSelection(rank);
        return dialogAfter(() -> activity.findViewById(R.id.btn_donate).performClick());
    }

    private static String search(String name) throws Exception {
        // This asks the stub server directly, bypassing the app, to read a player's stored entry.
        return new String(new URL("http://stats.example/LeaderboardRequest.php?usr=" + name).openStream().readAllBytes());
    }

    @Test
    public void showsServerStatus() throws Exception {
        TextView status = start(true);
        // 12 is the stub's count of players whose online flag is 1, and 40 is its MAX_PLAYERS.
        assertEquals("Online\n\n12/40 Players", status.getText().toString());
        assertEquals(Color.GREEN, status.getCurrentTextColor());
    }

    @Test
    public void opensLeaderboardWithPageCountAndAbout() throws Exception {
        start(true);
        activity.findViewById(R.id.btn_leaderboard).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent leaderboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), leaderboard.getComponent().getClassName());
        // The stub rounds its player count up to whole pages of 10; for example, 25 players give
        // (25 + 9) / 10 = 3.
        assertEquals(3, leaderboard.getIntExtra("pages", 0));
        activity.findViewById(R.id.btn_about).performClick();
        assertEquals(SkyWarsAbout.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutConnectionSaysSo() throws Exception {
        TextView status = start(false);
        assertEquals("Error: Connection Failed.", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertTrue(dialogAfter(() -> activity.findViewById(R.id.btn_leaderboard).performClick()).contains("No Connection!"));
        Billing.setPaid(true);
        // The purchase is paid, but sending the rank fails without the server, so the donate_err
        // string is shown.
        assertEquals(activity.getString(R.string.donate_err), donate("Steve", 0));
        Dialog shown = ShadowDialog.getLatestDialog();
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        // The page-count request is queued, the activity is finished, and only then does the
        // request answer.
        activity.findViewById(R.id.btn_leaderboard).performClick();
        activity.finish();
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the earlier one, so no dialog was shown for the reply that
        // arrived after finishing.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void donatesRankOnlyWhenPaid() throws Exception {
        start(true);
        // " -" cleans to an empty name, so the username error comes before Billing is asked.
        // Spinner index 1 is the VIPPlus rank, as the later search shows.
        assertEquals("Please Enter a Username!", donate(" -", 1));
        assertEquals("The Donation was not Completed.", donate("Alex", 1));
        // The unpaid purchase sent nothing, so the stored rank is still Member.
        assertEquals("Alex,18,88,53,1,Member,21", search("alex"));
        Billing.setPaid(true);
        assertEquals("Thank you! Alex will get the rank VIPPlus shortly.", donate("Alex", 1));
        // Position 21 is unchanged because the stub ranks players by wins, not by rank.
        assertEquals("Alex,18,88,53,1,VIPPlus,21", search("alex"));
    }

    @Test
    public void aboutOpensItsPages() {
        Activity about = Robolectric.buildActivity(SkyWarsAbout.class).setup().get();
        about.findViewById(R.id.more_apps).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        // Each link on the about screen opens as a view intent for its address.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://play.google.com/store/apps/developer?id=ExampleDev", page.getDataString());
        about.findViewById(R.id.youtube).performClick();
        assertEquals("http://youtube.com/exampledev", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
