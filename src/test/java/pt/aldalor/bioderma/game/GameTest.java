/*
 * Plays whole games through the app's screens. Each test stores a login in the BIODERMA
 * preferences, starts a game from MainActivity's button, and then follows the screens the app
 * starts, such as QuestionActivity, Score, Lost, ScoreLost and EndedGame, through TestSupport's
 * waits. The screen does not say which answer is right, so the helpers look up the shown question
 * by its text in the back office's data.json and map its answer indices onto the four lines.
 * Posted games are read back from the replacement's stub/games endpoint and compared with the ids
 * the helpers noted while playing.
 */
package pt.aldalor.bioderma.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.aldalor.bioderma.MainActivity;
import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.TestSupport;

/** A game played through its screens, against the back-office replacement. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * LINES and TEXTS are parallel: index 0 to 3 is one answer line, as its clickable view and its
     * text view; HelpsTest reuses LINES and names position i by the letter at i in "ABCD".
     */
    static final int[] LINES = {R.id.line1, R.id.line2, R.id.line3, R.id.line4};
    static final int[] TEXTS = {R.id.line1Text, R.id.line2Text, R.id.line3Text, R.id.line4Text};
    /**
     * The idAppUser the back office returned for this test's own account; it is set again before
     * each test, so game counts start at zero.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        // Started first, since the registration below is sent to it through TestSupport.http.
        TestSupport.backOffice();
        // A fresh account of its own, so the games posted here leave the seeded ones alone.
        user = new JSONObject(TestSupport.http("api/Utilizador/PostUser", new JSONObject().put("USERNAME", "g" + System.nanoTime() + "@example.com")
                .put("PASSWORD", "pw").put("CONFIRMPASSWORD", "pw").put("NAME", "Jogador").put("IDCODIGO", "7")
                .put("IDPHARMACY", "111").toString())).getString("idAppUser");
    }

    /**
     * Holds every game the replacement has for that user; assertPosted reads the count-th one at
     * index count - 1, taking them in posting order.
     */
    static JSONArray games(String user) throws Exception {
        return new JSONArray(TestSupport.http("stub/games?idAppUser=" + user, null));
    }

    /** Stores what the app's login stores, with this month's prize chosen, and starts a game from the menu. */
    static QuestionActivity newGame(String user, String colaborador) {
        // The login keys must be stored before MainActivity is created, so the menu finds a user
        // and the month's prize already chosen.
        login(user, colaborador);
        // The menu activity is only used to click newGame_bt; TestSupport.open then builds the
        // QuestionActivity from the intent this click started.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.newGame_bt).performClick();
        return TestSupport.open(QuestionActivity.class);
    }

    static void login(String user, String colaborador) {
        // The keys are written directly with commit(), so they are stored before the next activity
        // reads them; the PrizeSelected key is built with MainActivity's own helpers, so it
        // matches the current month and user.
        RuntimeEnvironment.getApplication().getSharedPreferences("BIODERMA", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", user).putString("colaborador", colaborador)
                .putBoolean("PrizeSelected" + MainActivity.getCurrentMonthName() + MainActivity.getCurrentYearAndUserId(user), true).commit();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the current layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown question, found by its text in the back office's data. */
    static JSONObject question(Activity a) throws Exception {
        // The path is relative to the working directory, so these tests must run from the project
        // root.
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/backoffice/data.json")),
                StandardCharsets.UTF_8)).getJSONArray("questions");
        // There is no end condition: if the shown text matches no question, getJSONObject throws a
        // JSONException once i passes the array's end, which fails the test instead of looping
        // forever.
        for (int i = 0; ; i++) {
            if (all.getJSONObject(i).getString("text").equals(text(a, R.id.questionDescription))) {
                return all.getJSONObject(i);
            }
        }
    }

    /** Index in the data of the answer shown on that line. */
    static int answerIndex(Activity a, int line) throws Exception {
        JSONArray answers = question(a).getJSONArray("answers");
        int i = 0;
        while (!answers.getString(i).equals(text(a, TEXTS[line]))) {
            i++;
        }
        return i;
    }

    static int rightLine(Activity a) throws Exception {
        int line = 0;
        while (answerIndex(a, line) != question(a).getInt("right")) {
            line++;
        }
        return line;
    }

    /** Answers n questions right, noting their ids and the chosen answers' ids; returns the next question. */
    static QuestionActivity playRight(QuestionActivity q, int n, Set<Integer> right, Set<Integer> options) throws Exception {
        for (int i = 0; i < n; i++) {
            // Noted before the click, while q still shows the question being answered.
            right.add(question(q).getInt("id"));
            // An option id is the question id times ten plus the one-based answer index, so
            // question 12 with right index 2 gives 123; answerWrong uses the same form, and
            // assertPosted compares these ids with the posted OPTIONS.
            options.add(question(q).getInt("id") * 10 + question(q).getInt("right") + 1);
            q.findViewById(LINES[rightLine(q)]).performClick();
            // Every right answer passes through Score before the next question; waiting for Score
            // also takes its start off the started-activity queue.
            TestSupport.open(Score.class);
            // After the fifteenth answer (i = 14) no further question is opened, so playRight(...,
            // 15, ...) returns null and the caller goes on to EndedGame.
            q = i < 14 ? TestSupport.open(QuestionActivity.class) : null;
        }
        return q;
    }

    static int answerWrong(QuestionActivity q, Set<Integer> options) throws Exception {
        int line = (rightLine(q) + 1) % 4;
        // Uses the clicked line's own data index in the same id * 10 + index + 1 form.
        options.add(question(q).getInt("id") * 10 + answerIndex(q, line) + 1);
        q.findViewById(LINES[line]).performClick();
        // The returned id is the one assertPosted expects in WRONG_ANS.
        return question(q).getInt("id");
    }

    /** Waits for the user's count-th posted game and checks what it records. */
    static void assertPosted(String user, int count, int score, Set<Integer> right, Integer wrong, Set<Integer> options) throws Exception {
        // Polls the stub until exactly count games exist; because each test has a fresh user,
        // count is also the game's position.
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return games(user).length() == count;
            } catch (Exception e) {
                // Wraps the exception because a BooleanSupplier cannot throw checked exceptions.
                throw new IllegalStateException(e);
            }
        }));
        JSONObject game = games(user).getJSONObject(count - 1);
        assertEquals(score, game.getInt("Score"));
        // Both sides are sorted sets, so the order and any repeats in the posted arrays do not
        // matter.
        assertEquals(right, ints(game.getJSONArray("RIGHT_ANS")));
        // optString gives "" for a missing key, so a game without a wrong answer passes when
        // WRONG_ANS is either absent or empty.
        assertEquals(wrong == null ? "" : wrong.toString(), game.optString("WRONG_ANS"));
        assertEquals(options, ints(game.getJSONArray("OPTIONS")));
    }

    static Set<Integer> ints(JSONArray ids) throws Exception {
        // A TreeSet sorts the ids and drops repeats, so equality with the noted sets ignores
        // order.
        Set<Integer> set = new TreeSet<>();
        for (int i = 0; i < ids.length(); i++) {
            set.add(ids.getInt(i));
        }
        return set;
    }

    /**
     * After one right answer, the Score pointer must settle on the first rung, and the next
     * question must be a different one with 5 points shown.
     */
    @Test
    public void rightAnswerMovesUpTheLadderAndReturnsToTheNextQuestion() throws Exception {
        QuestionActivity q = newGame(user, "false");
        int first = question(q).getInt("id");
        assertEquals(1, question(q).getInt("level"));
        q.findViewById(LINES[rightLine(q)]).performClick();

        Score score = TestSupport.open(Score.class);
        View pointer = score.findViewById(R.id.apontador);
        int[] rung = new int[2];
        score.findViewById(R.id.lista1).getLocationOnScreen(rung);
        // The expected y is the rung's top on screen minus 3 dp in pixels; for example, at density
        // 2 with the rung top at 400, the pointer should sit at 394.
        float y = rung[1] - 3 * score.getResources().getDisplayMetrics().density;
        // Waited for within one pixel, because the pointer may reach its place only after the
        // looper has run and getY is a float.
        assertTrue(TestSupport.waitFor(() -> pointer.getVisibility() == View.VISIBLE && Math.abs(pointer.getY() - y) < 1));

        q = TestSupport.open(QuestionActivity.class);
        assertNotEquals(first, question(q).getInt("id"));
        assertEquals("5 BIOS", text(q, R.id.totalpontos));
    }

    /**
     * Fifteen right answers reach the top: EndedGame shows 500, and the single posted game has
     * score 500, no wrong answer and all fifteen question ids.
     */
    @Test
    public void fifteenRightAnswersMake500PostedAndShown() throws Exception {
        Set<Integer> right = new TreeSet<>();
        Set<Integer> options = new TreeSet<>();
        playRight(newGame(user, "false"), 15, right, options);
        assertEquals("Pontuação final: 500 BIOS", text(TestSupport.open(EndedGame.class), R.id.pontos));
        assertPosted(user, 1, 500, right, null, options);
    }

    /**
     * Two right answers stay below the 50 level, so a wrong third answer leads to Lost and posts a
     * score of 0.
     */
    @Test
    public void wrongAnswerBefore50LosesAndLostStartsAnotherGameOrGoesToTheMenu() throws Exception {
        Set<Integer> right = new TreeSet<>();
        Set<Integer> options = new TreeSet<>();
        int wrong = answerWrong(playRight(newGame(user, "false"), 2, right, options), options);
        Lost lost = TestSupport.open(Lost.class);
        assertPosted(user, 1, 0, right, wrong, options);

        // Lost's new-game button must start again at level 1 with 0 points; losing that game leads
        // back to MainActivity through menuInicial.
        lost.findViewById(R.id.novoJogo).performClick();
        QuestionActivity q = TestSupport.open(QuestionActivity.class);
        assertEquals(1, question(q).getInt("level"));
        assertEquals("0 BIOS", text(q, R.id.totalpontos));
        // This game's options go into a throwaway set, because only the first posted game is
        // checked here.
        answerWrong(q, new TreeSet<>());
        TestSupport.open(Lost.class).findViewById(R.id.menuInicial).performClick();
        assertNotNull(TestSupport.waitForStarted(MainActivity.class));
    }

    /**
     * Five right answers reach 50, which is kept through ScoreLost to EndedGame and posted; a
     * second game started from EndedGame keeps 200 after ten right answers.
     */
    @Test
    public void wrongAnswerFrom50KeepsTheGuaranteed50Or200() throws Exception {
        Set<Integer> right = new TreeSet<>();
        Set<Integer> options = new TreeSet<>();
        int wrong = answerWrong(playRight(newGame(user, "false"), 5, right, options), options);
        assertEquals("50 BIOS", text(TestSupport.open(ScoreLost.class), R.id.ScoreText));
        EndedGame ended = TestSupport.open(EndedGame.class);
        assertEquals("Pontuação final: 50 BIOS", text(ended, R.id.pontos));
        assertPosted(user, 1, 50, right, wrong, options);

        // EndedGame's new game; ten right keep 200.
        ended.findViewById(R.id.novoJogo).performClick();
        // Cleared so the second posted game is checked only against its own ids.
        right.clear();
        options.clear();
        wrong = answerWrong(playRight(TestSupport.open(QuestionActivity.class), 10, right, options), options);
        assertEquals("200 BIOS", text(TestSupport.open(ScoreLost.class), R.id.ScoreText));
        ended = TestSupport.open(EndedGame.class);
        assertEquals("Pontuação final: 200 BIOS", text(ended, R.id.pontos));
        // The count is 2 because the same fresh user has now posted both games.
        assertPosted(user, 2, 200, right, wrong, options);
        ended.findViewById(R.id.menuInicial).performClick();
        assertNotNull(TestSupport.waitForStarted(MainActivity.class));
    }

    /**
     * Playing as user "1" with colaborador "true", a lost game must add nothing to that user's
     * games.
     */
    @Test
    public void aCollaboratorsGameIsNotPosted() throws Exception {
        // Counted first, because user 1's account is shared with other tests and with the seeded
        // data.
        int before = games("1").length();
        answerWrong(newGame("1", "true"), new TreeSet<>());
        TestSupport.open(Lost.class);
        long end = System.currentTimeMillis() + 1000;
        // Lets one second pass on the looper and on the app's other threads, so a post would have
        // time to arrive before the count is read again.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(before, games("1").length());
    }

    /**
     * The exit button must only ask first, leaving q running until the dialog's positive button is
     * clicked.
     */
    @Test
    public void exitAsksAndYesLeaves() {
        QuestionActivity q = newGame("1", "true");
        q.findViewById(R.id.exit_bt).performClick();
        AlertDialog dialog = TestSupport.waitForDialog(q.getString(R.string.exitDialog));
        assertFalse(q.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(q::isFinishing));
    }

    /**
     * The sound setting carries across screens: turning it off in MainActivity shows iconsom2 in
     * QuestionActivity, and turning it back on there shows iconsom1 once MainActivity resumes.
     */
    @Test
    public void soundChoiceIsKeptAcrossScreens() {
        login("1", "true");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.sound_bt).performClick();
        // Paused as happens when another screen opens on top, so the later resume() mirrors coming
        // back to the menu.
        main.pause();
        main.get().findViewById(R.id.newGame_bt).performClick();
        ActivityController<QuestionActivity> q = TestSupport.controller(QuestionActivity.class);
        View sound = q.get().findViewById(R.id.sound_bt);
        // getCreatedFromResId tells which drawable resource the background was loaded from.
        assertEquals(R.drawable.iconsom2, shadowOf(sound.getBackground()).getCreatedFromResId());

        sound.performClick();
        q.pause();
        main.resume();
        assertEquals(R.drawable.iconsom1, shadowOf(main.get().findViewById(R.id.sound_bt).getBackground()).getCreatedFromResId());
    }
}
