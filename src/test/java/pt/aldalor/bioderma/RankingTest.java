/*
 * Tests of the Ranking screen with user 2 logged in: the list of users by points with the winners
 * flagged and the user's row highlighted, the per-user games dialog, accent-blind search and its
 * empty result, a search made before the list arrives, and the monthly history that joins months
 * kept in the local database with the fetched current one.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.aldalor.bioderma.customs.HistoryAdapter;
import pt.aldalor.bioderma.customs.RowItemUser;
import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.login.Login;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Ranking ranking;
    private ListView list;

    /** Splashscreen stores the number of winners; then José (id 2) is logged in as Login would. */
    @Before
    public void logIn() {
        TestSupport.backOffice();
        // Running Splashscreen stores NumberOfMonthlyWinners; waiting for Login makes sure it has
        // finished before the session is written.
        Robolectric.buildActivity(Splashscreen.class).setup();
        assertNotNull(TestSupport.waitForStarted(Login.class));
        app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).edit().putString("USER_ID", "2")
                .putString("Nome", "José Silva").putString("colaborador", "false").commit();
    }

    private void open() {
        ranking = Robolectric.buildActivity(Ranking.class).setup().get();
        list = ranking.findViewById(R.id.listView);
        // Waits until the fetched ranking fills the list with at least three rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsUsersByPointsWithTheUserHighlightedAndTheWinnersFlagged() {
        open();
        // -1 as the default makes a missing value fail the next check.
        int winners = app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).getInt("NumberOfMonthlyWinners", -1);
        assertEquals(3, winners);
        // Starting at MAX_VALUE lets the first row pass the descending-order check.
        int last = Integer.MAX_VALUE;
        int jose = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(i);
            // Points show as e.g. "120 BIOS"; the suffix is stripped so the numbers can be
            // compared.
            int points = Integer.parseInt(text(row, R.id.personPoints).replace(" BIOS", ""));
            assertTrue("sorted by points", points <= last);
            last = points;
            // The position text is the 1-based index with º, e.g. row 0 shows 1º.
            assertEquals((i + 1) + "º", text(row, R.id.personPosition));
            // With 3 winners, only rows 0, 1 and 2 show the prize icon.
            assertEquals(i < winners, row.findViewById(R.id.prize).getVisibility() == View.VISIBLE);
            boolean isUser = ((RowItemUser) list.getAdapter().getItem(i)).getid().equals("2");
            jose = isUser ? i : jose;
            // Only the user's row has the blue_transp background and every other row has colour 0;
            // the cast needs each row background to be a ColorDrawable.
            assertEquals(isUser ? app.getColor(R.color.blue_transp) : 0, ((ColorDrawable) row.getBackground()).getColor());
        }
        assertEquals("José Silva", text(row(jose), R.id.personName));
        // The go-to-user button shows while the user is in the list.
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.go_to_user).getVisibility());

        // Tapping the user shows this month's games, their points adding up to the row's.
        list.performItemClick(row(jose), jose, jose);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Integer.parseInt(((TextView) dialog.findViewById(R.id.totalGames)).getText().toString()) >= 2);
        // The dialog's total plus " BIOS" must equal the row's points text, so this month's games
        // add up to the ranking.
        assertEquals(text(row(jose), R.id.personPoints), ((TextView) dialog.findViewById(R.id.totalGamesPoints)).getText() + " BIOS");
    }

    @Test
    public void searchIgnoresAccentsAndSaysWhenNothingMatches() {
        open();
        // Opens the search field.
        ranking.findViewById(R.id.search).performClick();
        EditText search = ranking.findViewById(R.id.searchEdit);
        search.setText("Jose");
        // The keyboard's search action applies the filter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RowItemUser user = (RowItemUser) list.getAdapter().getItem(i);
            // Each remaining name, with its accents removed, contains "Jose", so accented names
            // match an unaccented query.
            assertTrue(Ranking.removeDiacriticalMarks(user.getDesc()).contains("Jose"));
            found |= user.getid().equals("2");
        }
        assertTrue(found);
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.go_to_user).getVisibility());

        search.setText("Ninguém");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No match leaves one placeholder row, named Sem Resultados, and hides the go-to-user
        // button.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sem Resultados", text(row(0), R.id.personName));
        assertEquals(View.GONE, ranking.findViewById(R.id.go_to_user).getVisibility());
    }

    @Test
    public void searchBeforeTheRankingArrivesWaitsForIt() {
        // Searched and closed right after onCreate, before the ranking's answer is delivered.
        ActivityController<Ranking> controller = Robolectric.buildActivity(Ranking.class).create();
        ranking = controller.get();
        ranking.findViewById(R.id.search).performClick();
        EditText search = ranking.findViewById(R.id.searchEdit);
        search.setText("Jose");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Closing the search before the data has arrived must not leave the list empty.
        ranking.findViewById(R.id.search_2).performClick();
        // The rest of the lifecycle runs only after the search, and the answer must still fill the
        // full list.
        controller.start().resume().visible();
        list = ranking.findViewById(R.id.listView);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
    }

    @Test
    public void historyListsTheMonthsPlayedAndKeepsFetchedMonths() {
        // Last month is already kept, with values the back office would not give.
        DateTimeFormatter server = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
        DBHelper db = new DBHelper(app);
        // Last month's row, keyed by its first day at midnight in the server date format, with
        // rank 7, 999 points, 5 games and a won prize, values the assertions on row 1 read back.
        db.insertItemUserRank(server.format(YearMonth.now().minusMonths(1).atDay(1).atStartOfDay()), 7, 999, 5, true);
        open();
        ranking.findViewById(R.id.history_bt).performClick();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() instanceof HistoryAdapter));
        // Two rows: this month from the back office and last month from the database.
        assertEquals(2, list.getAdapter().getCount());
        // The database now holds this month as well, and row 1 still shows the kept 999 instead of
        // a fetched value.
        assertEquals(2, db.getUserRankings().size());

        View now = row(0);
        String month = new SimpleDateFormat("MMMM' de 'yyyy", new Locale("pt", "PT")).format(new Date());
        // The month name in Portuguese, its first letter capitalised.
        assertEquals(month.substring(0, 1).toUpperCase() + month.substring(1), text(now, R.id.month));
        // The regex accepts any count of 2 or more: one digit from 2 to 9, or two or more digits.
        assertTrue(text(now, R.id.totalGames).matches("Nº total de jogos: ([2-9]|\\d\\d+)"));
        // The current month's prize icon is tinted darker_gray.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.darker_gray), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) now.findViewById(R.id.won_prize)).getColorFilter());

        View kept = row(1);
        assertEquals("7º", text(kept, R.id.rank));
        assertEquals("Nº total de BIOS: 999", text(kept, R.id.totalPoints));
        assertEquals("Nº total de jogos: 5", text(kept, R.id.totalGames));
        // The kept month, stored with the won flag, has its icon tinted yellow.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) kept.findViewById(R.id.won_prize)).getColorFilter());
    }
}
