package net.lorralia.samcraftskywars;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one page of leaderboard entries, each "name,wins,kills,deaths,online,rank,position", into
 * the row lists that LeaderboardActivity.setList takes, and closes the progress dialog.
 */
class buildList extends AsyncTask<String, String, List[]> {
    private LeaderboardActivity leaderboardActivity;
    private ProgressDialog progressDialog;
    private int page;

    public buildList(LeaderboardActivity leaderboardActivity, ProgressDialog progressDialog, int page) {
        this.leaderboardActivity = leaderboardActivity;
        this.progressDialog = progressDialog;
        this.page = page;
    }

    @Override
    protected List[] doInBackground(String... entries) {
        // Row text, row picture, online flag, name, position, wins, kills, deaths, rank.
        List[] lists = new List[9];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new ArrayList();
        }
        for (String entry : entries) {
            String[] field = entry.split(",");
            // An empty page answers one empty entry, which has no row.
            if (field.length < 7) {
                continue;
            }
            lists[0].add("#" + field[6] + "  " + field[0] + "\nWins: " + field[1]);
            lists[1].add(R.drawable.default_head);
            lists[2].add(field[4]);
            lists[3].add(field[0]);
            lists[4].add(field[6]);
            lists[5].add(field[1]);
            lists[6].add(field[2]);
            lists[7].add(field[3]);
            // Shown as getPlayerData's dialog shows it, so VIPPlus reads VIP+.
            lists[8].add(field[5].replace("Plus", "+"));
        }
        return lists;
    }

    @Override
    protected void onPostExecute(List[] lists) {
        super.onPostExecute(lists);
        progressDialog.dismiss();
        leaderboardActivity.setList(lists[0], lists[1], lists[2], lists[3], lists[4], lists[5], lists[6], lists[7], lists[8], page);
    }
}
