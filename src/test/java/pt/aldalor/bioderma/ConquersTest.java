/*
 * Robolectric tests of Conquers against the test back office. Each test stores a session as Login
 * does, builds the screen and checks one part of it: the prize tab shows this month's prize or
 * else the selection button, the history tab lists past prizes with their dates, and selecting a
 * prize opens ChoosePrize only for a non-collaborator.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.aldalor.bioderma.prize.ChoosePrize;

@RunWith(RobolectricTestRunner.class)
public class ConquersTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Logs the user in as Login would and opens Conquers; it asks for this month's prize at once. */
    private Conquers open(String id, String colaborador) {
        TestSupport.backOffice();
        // commit writes at once, so the activity built on the next line reads this id and
        // collaborator flag.
        app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).edit().putString("USER_ID", id)
                .putString("colaborador", colaborador).commit();
        return Robolectric.buildActivity(Conquers.class).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void prizeTabShowsThisMonthsPrizeOnceOrNothing() throws Exception {
        // Maria (id 3) has chosen the micellar water this month.
        TestSupport.http("api/Products/PostPrize/3?prodId=51&empId=10009", null);
        Conquers conquers = open("3", "false");
        View name = conquers.findViewById(R.id.prize_name);
        // Waiting on visibility lets the prize request finish before the texts are read.
        assertTrue(TestSupport.waitFor(() -> name.getVisibility() == View.VISIBLE));
        assertEquals("Água micelar 250 ml", text(name, R.id.prize_name));
        assertEquals("Limpa e desmaquilha sem enxaguar.", text(name.getRootView(), R.id.prize_description));
        // A bitmap in the image view shows that the prize picture was fetched and set.
        assertTrue(((ImageView) conquers.findViewById(R.id.imagemPremio)).getDrawable() instanceof BitmapDrawable);

        // A kept token that the back office no longer takes: the prize is asked with a new one.
        app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).edit().putString("MYTOKEN", "revogado")
                .putLong("MYTOKENDATE", System.currentTimeMillis() + 600000).commit();
        // The stored date lies 600000 ms, ten minutes, ahead, so the kept token counts as
        // unexpired; the prize still appearing shows that the screen gets past the back office
        // rejecting it.
        View again = open("3", "false").findViewById(R.id.prize_name);
        assertTrue(TestSupport.waitFor(() -> again.getVisibility() == View.VISIBLE));

        // José (id 2) has chosen nothing this month (his prize was last month's).
        Conquers none = open("2", "false");
        // The latest dialog is the progress one; waiting for it to close makes sure the reply has
        // arrived, so the GONE checks below are not just the state before it.
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.GONE, none.findViewById(R.id.prize_name).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.chosen_prize_month).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.select_prize).getVisibility());
    }

    @Test
    public void historyTabListsThePrizesChosenWithTheirDates() {
        Conquers conquers = open("2", "false");
        conquers.findViewById(R.id.history_bt).performClick();
        ListView list = conquers.findViewById(R.id.lista);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Creme hidratante 50 ml", text(last, R.id.title));
        // The pattern prints a literal 10 as the day, so the expected subtitle is the 10th of the
        // previous month, e.g. 10/02/yyyy when run in March.
        assertEquals(DateTimeFormatter.ofPattern("10/MM/yyyy").format(YearMonth.now().minusMonths(1).atDay(10)), text(last, R.id.subtitle));
        // The chosen-prize panel stays hidden while the history tab is open.
        assertEquals(View.GONE, conquers.findViewById(R.id.chosen_prize_info).getVisibility());
    }

    @Test
    public void selectPrizeOpensChoosePrizeButNotForACollaborator() {
        open("3", "false").findViewById(R.id.select_prize).performClick();
        assertNotNull(TestSupport.waitForStarted(ChoosePrize.class));

        // The collaborator flag true makes the same button show the colaborador_nao_premio message
        // instead of opening ChoosePrize.
        open("1", "true").findViewById(R.id.select_prize).performClick();
        assertNotNull(TestSupport.waitForDialog(app.getString(R.string.colaborador_nao_premio)));
    }
}
