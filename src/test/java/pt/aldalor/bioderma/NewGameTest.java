/*
 * Tests of the new-game button on MainActivity: a user with no prize chosen this month is sent to
 * choose one, a collaborator gets the game with its questions stored locally, and offline the
 * no-internet dialog appears.
 */
package pt.aldalor.bioderma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.aldalor.bioderma.database.DBHelper;
import pt.aldalor.bioderma.game.QuestionActivity;

/** A new game started from the menu. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

    private Context app;

    @Before
    public void setUp() {
        TestSupport.backOffice();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity menu(String user, String colaborador) {
        // commit writes before the build, so the new-game handler reads this user and collaborator
        // flag.
        app.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).edit().putString("USER_ID", user)
                .putString("colaborador", colaborador).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.newGame_bt).performClick();
        return main;
    }

    @Test
    public void withNoPrizeChosenThisMonthItAsksForOneFirst() {
        menu("3", "false");
        AlertDialog dialog = TestSupport.waitForDialog("Ainda não escolheu o prémio desejado para este mês!");
        assertNotNull(dialog);
        // The positive button leads to Conquers, where the prize is chosen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(TestSupport.waitForStarted(Conquers.class));
    }

    @Test
    public void fetchesFifteenQuestionsAndOpensTheGame() {
        menu("1", "true");
        assertNotNull(TestSupport.waitForStarted(QuestionActivity.class));
        // Exactly 15 fetched questions must be in the local database by the time the game opens.
        assertEquals(15, new DBHelper(app).getQuestions().size());
    }

    @Test
    public void offlineItSaysSo() {
        // With no active network the button shows the seminternet message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu("1", "true");
        assertNotNull(TestSupport.waitForDialog(app.getString(R.string.seminternet)));
    }
}
