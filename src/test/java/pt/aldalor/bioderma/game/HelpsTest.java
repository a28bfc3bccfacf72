/*
 * Exercises the three game helps, 50:50, audience and phone, as user "1" with colaborador "true",
 * so none of these games is posted. Each test starts a game through GameTest.newGame, finds the
 * right line with GameTest.rightLine, and reads each help's result from the screen the app opens.
 * The audience screen is read once its progress bar is gone, and the phone screen once its text is
 * filled. Lines are named A to D by their position in GameTest.LINES, and a line the 50:50 removed
 * is recognised by no longer being clickable.
 */
package pt.aldalor.bioderma.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pt.aldalor.bioderma.game.GameTest.LINES;
import static pt.aldalor.bioderma.game.GameTest.newGame;
import static pt.aldalor.bioderma.game.GameTest.rightLine;
import static pt.aldalor.bioderma.TestSupport.open;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.TestSupport;

/** The three helps, played as the collaborator, whose games are not posted. */
@RunWith(RobolectricTestRunner.class)
public class HelpsTest {

    /**
     * The letter of each share is parsed from its text, so the order of these views does not
     * decide the letters.
     */
    private static final int[] SHARES = {R.id.solution1, R.id.solution2, R.id.solution3, R.id.solution4};

    @Before
    public void setUp() {
        TestSupport.backOffice();
    }

    /** Letters still shown, "ABCD" minus those the 50:50 took away. */
    private static String shown(QuestionActivity q) {
        String letters = "";
        for (int line = 0; line < 4; line++) {
            letters += q.findViewById(LINES[line]).isClickable() ? "ABCD".charAt(line) : "";
        }
        return letters;
    }

    /** The audience's shares by letter, as shown once the screen has waited. */
    private static Map<String, Integer> audience(QuestionActivity q) {
        q.findViewById(R.id.publicHelp).performClick();
        Activity audience = open(PublicActivity.class);
        View spinner = audience.findViewById(R.id.progressBar);
        // The spinner turning GONE is the sign that the shares are set.
        assertTrue(TestSupport.waitFor(() -> spinner.getVisibility() == View.GONE));
        // A TreeMap keeps the letters sorted, so keySet prints as "[A, B, C, D]" and joins as, for
        // example, "AC".
        Map<String, Integer> shares = new TreeMap<>();
        for (int id : SHARES) {
            TextView share = audience.findViewById(id);
            Matcher m = Pattern.compile("Resposta ([ABCD]): (\\d+)%").matcher(share.getText());
            // A share counts only when it is visible and its text matches the whole pattern, so
            // lines hidden after a 50:50 drop out.
            if (share.getVisibility() == View.VISIBLE && m.matches()) {
                shares.put(m.group(1), Integer.parseInt(m.group(2)));
            }
        }
        return shares;
    }

    private static int sum(Map<String, Integer> shares) {
        return shares.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Without a 50:50, all four letters get a share, the shares sum to 100, and the right letter
     * gets at least 33.
     */
    @Test
    public void audienceGivesFourSharesOf100WithAtLeast33OnTheRightAnswer() throws Exception {
        QuestionActivity q = newGame("1", "true");
        Map<String, Integer> shares = audience(q);
        assertEquals("[A, B, C, D]", shares.keySet().toString());
        assertEquals(100, sum(shares));
        assertTrue(shares.get("ABCD".substring(rightLine(q), rightLine(q) + 1)) >= 33);
    }

    @Test
    public void afterFiftyFiftyOnlyTheTwoShownAnswersAreGivenOrNamed() throws Exception {
        QuestionActivity q = newGame("1", "true");
        String right = "ABCD".substring(rightLine(q), rightLine(q) + 1);
        // After the 50:50, exactly two lines must stay clickable, and the right one must be among
        // them.
        q.findViewById(R.id.fiftyHelp).performClick();
        String shown = shown(q);
        assertEquals(2, shown.length());
        assertTrue(shown.contains(right));

        Map<String, Integer> shares = audience(q);
        // shown is built in line order, which is alphabetical, so it can be compared directly with
        // the sorted share letters.
        assertEquals(shown, String.join("", shares.keySet()));
        assertEquals(100, sum(shares));

        q.findViewById(R.id.phoneHelp).performClick();
        TextView phone = open(PhoneActivity.class).findViewById(R.id.solution1);
        assertTrue(TestSupport.waitFor(() -> phone.getText().length() > 0));
        // (?s) lets .* cross line breaks; the text must end with é a, then a letter, then a double
        // quote, and that letter must be one of the shown lines.
        Matcher named = Pattern.compile("(?s).*é a ([ABCD])\"").matcher(phone.getText());
        assertTrue(phone.getText().toString(), named.matches());
        assertTrue(shown.contains(named.group(1)));
    }

    /**
     * Each help used on the first question must be disabled on the second, while the 50:50's
     * removal does not carry over, so all four lines are clickable again.
     */
    @Test
    public void eachHelpServesOnceAGame() throws Exception {
        QuestionActivity q = newGame("1", "true");
        q.findViewById(R.id.fiftyHelp).performClick();
        audience(q);
        q.findViewById(R.id.phoneHelp).performClick();
        q.findViewById(LINES[rightLine(q)]).performClick();
        open(Score.class);
        q = open(QuestionActivity.class);
        assertFalse(q.findViewById(R.id.fiftyHelp).isClickable() || q.findViewById(R.id.publicHelp).isClickable()
                || q.findViewById(R.id.phoneHelp).isClickable());
        assertEquals("ABCD", shown(q));
    }
}
