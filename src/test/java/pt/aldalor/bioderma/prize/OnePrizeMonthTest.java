/*
 * A Robolectric test of the one-prize-per-month notice. It checks that the notice text is shown,
 * and that the screen moves to the main menu only once five seconds have passed.
 */
package pt.aldalor.bioderma.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;

@RunWith(RobolectricTestRunner.class)
public class OnePrizeMonthTest {

    @Test
    public void showsItsNoticeThenReturnsToTheMenuAfterFiveSeconds() {
        OnePrizeMonth screen = Robolectric.buildActivity(OnePrizeMonth.class).setup().get();
        ArrayList<View> notice = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(notice, screen.getString(R.string.one_prize_month), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText fills notice with the views showing that text, and the first of them
        // must be visible.
        assertTrue(notice.get(0).isShown());
        // Pressing back neither closes the screen nor starts another one.
        screen.onBackPressed();
        // At 4900 ms nothing has been started and the screen is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Another 200 ms brings the total to 5100 ms, past the five-second mark. By then
        // MainActivity has been started and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
