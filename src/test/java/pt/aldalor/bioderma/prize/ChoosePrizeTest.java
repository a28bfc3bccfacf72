/*
 * A Robolectric test of the whole prize choice: gamas list, that gama's products, product detail,
 * confirmation screen, then back to the menu and a new game. Robolectric records started
 * activities without launching them. So at each step the test clicks, takes the started Intent
 * with waitForStarted, and builds the next screen from that Intent.
 */
package pt.aldalor.bioderma.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.TestSupport;
import pt.aldalor.bioderma.game.QuestionActivity;

@RunWith(RobolectricTestRunner.class)
public class ChoosePrizeTest {

    /**
     * Polls until the list's adapter exists and holds that many rows, and returns the list.
     */
    private static ListView loaded(android.app.Activity screen, int count) {
        ListView list = screen.findViewById(R.id.lista);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    private static void click(ListView list, int position) {
        // A row view from the adapter is passed along, so the item click gets a real row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void choosingAPrizeConfirmsItClosesThePrizeScreensAndAllowsANewGame() {
        // Maria (id 3), logged in as Login would; only prize tests rely on her prize.
        TestSupport.backOffice();
        RuntimeEnvironment.getApplication().getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", "3").putString("Nome", "Maria Santos").putString("colaborador", "false").commit();

        // The gamas by orderValue, each circle in its own colour once all rows are drawn.
        ChoosePrize gamas = Robolectric.buildActivity(ChoosePrize.class).setup().get();
        ListView list = loaded(gamas, 3);
        String[][] expected = {{"Proteção solar", "F2A33A"}, {"Hidratação", "3A7BD5"}, {"Pele sensível", "E5738F"}};
        // All three rows are built before any colour is checked. If the rows shared one drawable,
        // the last row's colour would then show in every circle.
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) rows[i].findViewById(R.id.title)).getText().toString());
        }
        for (int i = 0; i < 3; i++) {
            GradientDrawable circle = (GradientDrawable) ((ImageView) rows[i].findViewById(R.id.image)).getDrawable();
            // The data's colours carry no #, so one is added before parsing. For example, F2A33A
            // becomes #F2A33A.
            assertEquals(Color.parseColor("#" + expected[i][1]), circle.getColor().getDefaultColor());
        }

        // Position 2 is "Pele sensível", the third gama in the expected order.
        click(list, 2);
        Intent next = TestSupport.waitForStarted(ChoosePrizeDetail.class);
        ChoosePrizeDetail products = Robolectric.buildActivity(ChoosePrizeDetail.class, next).setup().get();
        // The gama's product list must hold two entries, and the first one is opened.
        click(loaded(products, 2), 0);
        next = TestSupport.waitForStarted(PrizeDetail.class);
        PrizeDetail detail = Robolectric.buildActivity(PrizeDetail.class, next).setup().get();
        TextView name = detail.findViewById(R.id.nome);
        assertTrue(TestSupport.waitFor(() -> name.getText().toString().equals("Água micelar 250 ml")));

        detail.findViewById(R.id.submit_bt).performClick();
        next = TestSupport.waitForStarted(PrizeChoosed.class);
        assertNotNull("PrizeDetail did not confirm the choice", next);
        PrizeChoosed choosed = Robolectric.buildActivity(PrizeChoosed.class, next).setup().get();
        // The confirmation text starts with the user's stored name and then the product name.
        assertTrue(((TextView) choosed.findViewById(R.id.texto)).getText().toString()
                .startsWith("Parabéns Maria Santos ! \nO seu prémio Água micelar 250 ml foi registado"));
        // Confirming the prize finishes all three earlier prize screens, not just the detail
        // screen.
        assertTrue(gamas.isFinishing() && products.isFinishing() && detail.isFinishing());

        // The confirmation screen then starts MainActivity and finishes itself.
        next = TestSupport.waitForStarted(MainActivity.class);
        assertNotNull(next);
        assertTrue(choosed.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.newGame_bt).performClick();
        assertNotNull("no new game after the choice", TestSupport.waitForStarted(QuestionActivity.class));
    }
}
