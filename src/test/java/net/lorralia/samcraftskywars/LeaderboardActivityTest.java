/*
 * Drives LeaderboardActivity under Robolectric against the local GameServer on port 80, always
 * opened with three pages in its intent. Most tests start the server and activity through open,
 * then use Screens.idleUntil to wait until the title names the expected page, because each page
 * comes from a background request. The tests read toast and dialog texts back to check the paging
 * limits, page jumps, row taps, player searches and replies that arrive after the screen has
 * closed. stopServer frees the port after every test.
 */
package net.lorralia.samcraftskywars;

import static net.lorralia.samcraftskywars.Screens.dialogAfter;
import static net.lorralia.samcraftskywars.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {
    private GameServer server;
    private LeaderboardActivity activity;

    @After
    public void stopServer() {
        // The server is null when a test never opened one or has already stopped it itself, as
        // repliesAfterLeavingShowNoOtherDialog does.
        if (server != null) {
            server.stop();
        }
    }

    private void open() throws Exception {
        // The server is started before the activity so the first page request finds it. The names,
        // wins and row counts asserted below come from the players it reads from
        // stubs/players.csv.
        server = new GameServer(80);
        start();
        waitForPage(1);
    }

    private void start() {
        // This fixes the page count that MainActivity would pass. The tests then treat 3 as the
        // last page: btn_last reaches page 3, and page 4 doesn't exist.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderboardActivity.class).putExtra("pages", 3);
        activity = Robolectric.buildActivity(LeaderboardActivity.class, intent).setup().get();
    }

    private void waitForPage(int page) {
        // getTitle gives a CharSequence, so contentEquals compares text rather than using equals.
        idleUntil(() -> ("SkyWars Leaderboard | Page " + page).contentEquals(activity.getTitle()));
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.leaderboardlist);
    }

    private String click(int id) {
        // The reset keeps a toast from an earlier click from being read back as this click's text.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void opensPageOneWithItsRows() throws Exception {
        open();
        // The ten rows match the stub's PAGE_SIZE.
        assertEquals(10, list().getAdapter().getCount());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("#1  WitherWill\nWins: 195", ((TextView) row.findViewById(R.id.item)).getText().toString());
        assertEquals(R.drawable.default_head, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutConnectionSaysSo() {
        // No server is started here, so the first page request fails. A search typed afterwards
        // fails the same way.
        assertTrue(dialogAfter(this::start).contains("Reason: No Connection!"));
        EditText searchBox = (EditText) activity.findViewById(R.id.searchBox);
        searchBox.setText("Steve");
        assertEquals("Error: No Connection!", dialogAfter(() -> activity.findViewById(R.id.btn_searchPlayer).performClick()));
    }

    @Test
    public void pagesThroughAndRefusesAtTheEnds() throws Exception {
        open();
        // On page 1, prev and first are refused with a toast, and the title stays on page 1.
        assertEquals("You Cannot go Back any Further!", click(R.id.btn_prev));
        assertEquals("You are Already Here!", click(R.id.btn_first));
        click(R.id.btn_next);
        waitForPage(2);
        click(R.id.btn_last);
        waitForPage(3);
        // The last page holds ranked players 21 to 25. A list of 25 players therefore gives three
        // pages, the last with five rows.
        assertEquals(5, list().getAdapter().getCount());
        assertEquals("You Cannot go Forward any Further!", click(R.id.btn_next));
        assertEquals("You are Already Here!", click(R.id.btn_last));
        click(R.id.btn_prev);
        waitForPage(2);
        click(R.id.btn_first);
        waitForPage(1);
    }

    @Test
    public void jumpsToTypedPage() throws Exception {
        open();
        EditText pageBox = (EditText) activity.findViewById(R.id.pageBox);
        assertEquals("Please Enter a Page Number!", dialogAfter(() -> activity.findViewById(R.id.btn_pageSel).performClick()));
        pageBox.setText("4");
        assertEquals("Page Doesn't Exist!", click(R.id.btn_pageSel));
        // This number is past the int range, yet it gets the same toast as any missing page rather
        // than a crash.
        pageBox.setText("99999999999");
        assertEquals("Page Doesn't Exist!", click(R.id.btn_pageSel));
        pageBox.setText("1");
        assertEquals("You are Already Here!", click(R.id.btn_pageSel));
        pageBox.setText("p.3");
        // The done key on the page box jumps as the button does, and the non-digit characters in
        // "p.3" don't stop it from reaching page 3.
        pageBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForPage(3);
        pageBox.setText("2");
        click(R.id.btn_pageSel);
        waitForPage(2);
    }

    @Test
    public void tappedRowShowsStats() throws Exception {
        open();
        // Position 1 is the second row, GhastBuster, who is ranked #2.
        String stats = dialogAfter(() -> list().performItemClick(null, 1, 1));
        assertEquals("Username: GhastBuster\nRank: [Member]\n\nPosition: #2\n\nWins: 174\nKills: 556\nDeaths: 223\n\nStatus: Online", stats);
    }

    @Test
    public void searchesPlayers() throws Exception {
        open();
        EditText searchBox = (EditText) activity.findViewById(R.id.searchBox);
        // The stub matches whole names ignoring case, so this search only finds CactusCal if the
        // hyphen and the trailing space are dropped before the request.
        searchBox.setText("cactus-cal ");
        assertEquals("Username: CactusCal\nRank: [VIP+]\n\nPosition: #6\n\nWins: 148\nKills: 473\nDeaths: 40\n\nStatus: Offline",
                dialogAfter(() -> activity.findViewById(R.id.btn_searchPlayer).performClick()));
        searchBox.setText("Nobody");
        assertEquals("The Player \"Nobody\" Does not Exist!", dialogAfter(() -> searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE)));
        // "-" has nothing left once cleaned, so it gets the username prompt, not a request.
        searchBox.setText("-");
        assertEquals("Please Enter a Username!", dialogAfter(() -> searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE)));
    }

    /** Sends request, leaves the screen, then lets the request answer. */
    private void leaveBeforeReply(PausedExecutorService requests, Runnable request) {
        // The request's background work waits on the paused executor until runAll.
        request.run();
        Dialog progress = ShadowDialog.getLatestDialog();
        activity.finish();
        requests.runAll();
        // Idling delivers the queued results to the main thread after the activity has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // The progress dialog was closed and no newer dialog appeared, so a reply that arrives
        // after leaving shows nothing.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void repliesAfterLeavingShowNoOtherDialog() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.searchBox)).setText("Steve");
        PausedExecutorService requests = new PausedExecutorService();
        // From here on, AsyncTasks queue on requests instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        leaveBeforeReply(requests, () -> activity.findViewById(R.id.btn_searchPlayer).performClick());
        // The three cases are a search reply, a page reply with the server up, and a failed page
        // reply once the server is stopped.
        leaveBeforeReply(requests, this::start);
        server.stop();
        server = null;
        leaveBeforeReply(requests, this::start);
    }

    @Test
    public void findsPlayerInEntries() {
        // getPlayerData is called on a bare instance with no lifecycle. A case-insensitive
        // whole-name match returns the entry plus its 1-based position, so "Bob,3" at index 1
        // gives "Bob,3,2". A partial name gives "Error", and an entry with no fields gives "Fail".
        activity = new LeaderboardActivity();
        assertEquals("Bob,3,2", activity.getPlayerData("bob", new String[] {"Alex,5", "Bob,3"}));
        assertEquals("Error", activity.getPlayerData("bo", new String[] {"Alex,5", "Bob,3"}));
        assertEquals("Fail", activity.getPlayerData("bob", new String[] {","}));
    }
}
