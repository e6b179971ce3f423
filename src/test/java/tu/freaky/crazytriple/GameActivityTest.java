/*
 * Robolectric tests of GameActivity's rules, reached through its package-visible fields. Each test
 * builds the activity with open, then either clicks real buttons or sets fields such as sum,
 * timerCount and winner before simulating touches or clock ticks. The touch helpers turn cell
 * indexes on the 4x4 grid into points on the draw view. Outcomes are read from cell text colours,
 * started intents, the vibrator shadow and the clock's Timer. timerCount counts 200 ms ticks, five
 * to a second, so Challenge's 300 is one minute.
 */
package tu.freaky.crazytriple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimerTask;

/**
 * Drives the game screen as its layout joins it. Rule tests run the clock's task by hand instead
 * of clicking Start, so no real timer runs beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * This is kept so lifecycle tests can pause, stop, restart or destroy the activity; a second
     * open in one test replaces it with the newer activity.
     */
    private ActivityController<GameActivity> controller;

    private GameActivity open(int mode, boolean silent) {
        // The silent flag goes in under the audio key, matching MainActivity's inverted extra.
        Intent intent = new Intent().putExtra("mode", mode).putExtra("audio", silent);
        // setup() runs create, start and resume, so the layout and the first board exist when it
        // returns.
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle() {
        // This runs everything queued on the paused main looper, so UI updates made from the
        // clock's work land before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits past one 200 ms tick of the real clock, then runs what it posted. */
    private static void waitTick() throws InterruptedException {
        // 300 ms covers one 200 ms tick with slack but stays short of a second tick at 400 ms.
        Thread.sleep(300);
        idle();
    }

    /** One tick of the clock, run on this thread. */
    private static void tick(GameActivity game) {
        // Calling run directly does one tick's work on the test thread, with no timer and no
        // waiting.
        game.timerTask.run();
        idle();
    }

    private static void touch(GameActivity game, int action, int cell) {
        // Cell i sits at column i % 4 and row i / 4, and the point is that cell's centre, with
        // draw.width and draw.height as one cell's size. For example, cell 5 gives x = 1.5 *
        // width, and cell 19 falls in row 4, below the board.
        float x = (cell % 4) * game.draw.width + game.draw.width / 2f;
        float y = (cell / 4) * game.draw.height + game.draw.height / 2f;
        long now = SystemClock.uptimeMillis();
        game.draw.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Touches the first cell, slides through the others and lifts on the last. */
    private static void trace(GameActivity game, int... cells) {
        touch(game, MotionEvent.ACTION_DOWN, cells[0]);
        // Each cell between the first and last gets one MOVE; the UP repeats the last cell, where
        // the finger stops.
        for (int i = 1; i < cells.length; i++)
            touch(game, MotionEvent.ACTION_MOVE, cells[i]);
        touch(game, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void setSum(GameActivity game, int one, int two, int three) {
        // This sets the target to what those three cells add up to, so a trace through them counts
        // as right on whatever board was dealt.
        game.sum = game.numberArray.get(one) + game.numberArray.get(two) + game.numberArray.get(three);
    }

    private static boolean highlighted(GameActivity game, int cell) {
        View child = game.gridView.getChildAt(cell);
        int color = ((TextView) child.findViewById(R.id.textScore)).getCurrentTextColor();
        // A chosen cell shows its digit in menuColor with imageFont hidden; both must hold for the
        // cell to count as highlighted.
        return color == game.getResources().getColor(R.color.menuColor)
                && child.findViewById(R.id.imageFont).getVisibility() == View.INVISIBLE;
    }

    private static void assertGameOver(GameActivity game, int score, int mode) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call; null means none was started.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(score, next.getIntExtra("gameScore", -1));
        assertEquals(mode, next.getIntExtra("mode", -1));
    }

    private static boolean clockStopped(GameActivity game) {
        // This task does nothing; it only probes whether the Timer is still usable.
        TimerTask probe = new TimerTask() {
            public void run() {
            }
        };
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled; otherwise
            // the probe is cancelled at once, so it never fires.
            game.timer.schedule(probe, 60000);
            probe.cancel();
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }

    @Test
    public void gameScreenShowsBoardSumScoreAndStartOverlay() {
        GameActivity game = open(0, false);
        assertEquals(16, game.gridView.getChildCount());
        for (int i = 0; i < 16; i++) {
            String digit = ((TextView) game.gridView.getChildAt(i).findViewById(R.id.textScore)).getText().toString();
            assertEquals(String.valueOf(game.numberArray.get(i)), digit);
        }
        assertEquals(String.valueOf(game.sum), game.textSum.getText().toString());
        assertEquals("0", game.textScore.getText().toString());
        assertEquals(View.VISIBLE, game.layoutStart.getVisibility());
        // isShown needs the view and all its ancestors visible, so the check holds however the
        // layout hides the Challenge badge in mode 0.
        assertFalse(game.findViewById(R.id.imageChallenge).isShown());

        assertTrue(open(1, false).findViewById(R.id.imageChallenge).isShown());
    }

    @Test
    public void startHidesOverlayAndRunsTheClock() throws InterruptedException {
        GameActivity game = open(0, false);
        game.buttonStart.performClick();
        assertEquals(View.INVISIBLE, game.layoutStart.getVisibility());
        // Start enables the draw view; tests that skip Start call draw.setEnable themselves before
        // touching.
        assertTrue(game.draw.enable);
        waitTick();
        assertEquals("9", game.textTimer.getText().toString());

        GameActivity challenge = open(1, false);
        challenge.buttonStart.performClick();
        waitTick();
        assertEquals("59", challenge.textTimer.getText().toString());
    }

    @Test
    public void traceHighlightsChosenCellsAndSlidingBackUndoes() {
        GameActivity game = open(0, false);
        game.draw.setEnable();
        touch(game, MotionEvent.ACTION_DOWN, 0);
        touch(game, MotionEvent.ACTION_MOVE, 1);
        touch(game, MotionEvent.ACTION_MOVE, 5);
        assertTrue(highlighted(game, 0) && highlighted(game, 1) && highlighted(game, 5));

        // Sliding back onto the previous cell drops the last one from the trace: 5 goes when
        // returning to 1, then 1 goes when returning to 0, leaving only the first cell.
        touch(game, MotionEvent.ACTION_MOVE, 1);
        assertFalse(highlighted(game, 5));
        touch(game, MotionEvent.ACTION_MOVE, 0);
        assertFalse(highlighted(game, 1));
        assertTrue(highlighted(game, 0));

        // Cells 0, 4 and 8 run down the first column; setSum just before the UP makes that column
        // the right answer.
        touch(game, MotionEvent.ACTION_MOVE, 4);
        touch(game, MotionEvent.ACTION_MOVE, 8);
        setSum(game, 0, 4, 8);
        touch(game, MotionEvent.ACTION_UP, 8);
        assertTrue(game.winner);
        assertFalse(highlighted(game, 0) || highlighted(game, 4) || highlighted(game, 8));
    }

    @Test
    public void nonAdjacentCellsAndShortTracesReportNothing() {
        GameActivity game = open(0, false);
        game.draw.setEnable();
        // With the target at -1, any trace that was judged would count as wrong and, in Classic,
        // start GameOverActivity. No activity starting shows that these traces were dropped, not
        // judged.
        game.sum = -1;
        // From 0 to 10 skips cells, 0 to 1 has only two cells, and 5, 1, 3 jumps from 1 to 3.
        trace(game, 0, 10);
        trace(game, 0, 1);
        trace(game, 5, 1, 3);
        // Neither the next row's first cell nor a point below the board is a neighbour.
        trace(game, 2, 3, 4);
        trace(game, 14, 15, 19);
        assertFalse(game.winner);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void rightTraceScoresAndDealsANewBoard() throws InterruptedException {
        GameActivity game = open(0, false);
        game.buttonStart.performClick();
        // 20 ticks is four seconds; the new board's time must end up above 40, so the win must
        // reset or raise the clock, not just let it count down.
        game.timerCount = 20;
        setSum(game, 5, 6, 7);
        trace(game, 5, 6, 7);
        // This is kept to check that the win replaced the clock task with a new one for the next
        // board.
        TimerTask board = game.timerTask;
        // The win is settled by a tick of the running clock, so the test waits for a real tick
        // before checking the score, the task and the sum.
        waitTick();
        assertEquals("1", game.textScore.getText().toString());
        assertTrue(game.timerTask != board);
        assertTrue(game.timerCount > 40);
        assertEquals(String.valueOf(game.sum), game.textSum.getText().toString());
    }

    @Test
    public void challengeBonusFollowsTheTimeSpentOnTheBoard() {
        // Each pair gives the ticks spent on a board, counted down from 300, and the bonus ticks
        // earned. Setting 300 - spent + 1 lets the tick's own decrement leave exactly the ticks
        // spent. For {20, 15}: 281 ticks down to 280, the win adds 15, and the time is 295. 24
        // ticks spent earn 10 and 25 earn nothing.
        int[][] spentAndBonus = {{20, 15}, {24, 10}, {25, 0}};
        for (int[] rule : spentAndBonus) {
            GameActivity game = open(1, false);
            game.timerCount = 300 - rule[0] + 1;
            game.winner = true;
            tick(game);
            assertEquals(300 - rule[0] + rule[1], game.timerCount);
            assertEquals(game.timerCount, game.oldTime);
        }
    }

    @Test
    public void wrongTraceEndsClassicAndCostsASecondInChallenge() {
        GameActivity classic = open(0, false);
        classic.draw.setEnable();
        // Score 4 must come back in the game-over intent, so Classic hands the current score on.
        classic.score = 4;
        classic.sum = -1;
        trace(classic, 0, 1, 2);
        assertGameOver(classic, 4, 0);

        // Challenge is opened silent, so the wrong answer vibrates for 500 ms.
        GameActivity challenge = open(1, true);
        challenge.draw.setEnable();
        challenge.sum = -1;
        trace(challenge, 0, 1, 2);
        // 300 minus five ticks is the one second taken for the wrong answer.
        assertEquals(295, challenge.timerCount);
        Vibrator vibrator = (Vibrator) challenge.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertNull(shadowOf(challenge).getNextStartedActivity());
    }

    @Test
    public void soundPlayersAreReleasedForTheNextOneAndOnDestroy() {
        GameActivity game = open(0, false);
        MediaPlayer finished = new MediaPlayer();
        game.mediaPlayer = finished;
        // playWinSound releases the player already held, so the one set here ends in state END.
        game.playWinSound(true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());

        MediaPlayer last = new MediaPlayer();
        game.mediaPlayer = last;
        // Destroy must release whichever player is current, so it is checked on a second fresh
        // player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void clockRunningOutEndsTheGame() {
        GameActivity classic = open(0, false);
        // With one tick left, the tick reaches zero and starts GameOverActivity with score 0 in
        // mode 0.
        classic.timerCount = 1;
        tick(classic);
        assertGameOver(classic, 0, 0);

        // A wrong trace with under a second left takes the clock past zero.
        GameActivity challenge = open(1, false);
        challenge.draw.setEnable();
        // 3 ticks minus the 5-tick penalty gives -2, and the next tick must still end the game, so
        // ending does not depend on hitting zero exactly.
        challenge.timerCount = 3;
        challenge.sum = -1;
        trace(challenge, 0, 1, 2);
        tick(challenge);
        assertGameOver(challenge, 0, 1);
    }

    @Test
    public void resumingAfterGameOverStartsAFreshGame() throws InterruptedException {
        GameActivity game = open(0, false);
        game.buttonStart.performClick();
        game.score = 3;
        game.timerCount = 10;
        // This full pause-to-resume cycle is what returning from GameOverActivity does; it must
        // reset the score and restart the clock.
        controller.pause().stop().restart().start().resume();
        assertEquals("0", game.textScore.getText().toString());
        assertEquals(0, game.score);
        // The timer text is cleared first so the 9 below can only come from a tick of the new
        // clock; timerCount was 10, which would otherwise show far less.
        game.textTimer.setText("");
        waitTick();
        assertEquals("9", game.textTimer.getText().toString());
    }

    @Test
    public void menuAndBackKeyStopTheClockAndLeave() {
        GameActivity menu = open(0, false);
        menu.buttonStart.performClick();
        menu.findViewById(R.id.buttonMenu).performClick();
        assertTrue(menu.isFinishing());
        assertTrue(clockStopped(menu));

        GameActivity back = open(1, false);
        back.buttonStart.performClick();
        // Both the down and the up events are sent, as for a real key press; back must finish the
        // activity and cancel the timer.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertTrue(clockStopped(back));
    }

    @Test
    public void everyBoardHasATraceThatMakesTheSum() {
        GameActivity game = open(0, false);
        // The four grid moves are left, right, up and down, each as a column and row offset.
        int[][] steps = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int round = 0; round < 300; round++) {
            game.createGame();
            boolean found = false;
            for (int middle = 0; middle < 16; middle++) {
                for (int[] a : steps) {
                    for (int[] b : steps) {
                        // Every cell is tried as the middle of a three-cell path with two
                        // different neighbours; neighbours off the 4x4 grid are skipped. For
                        // example, middle 5 with up and right gives cells 1 and 6.
                        int ax = middle % 4 + a[0], ay = middle / 4 + a[1];
                        int bx = middle % 4 + b[0], by = middle / 4 + b[1];
                        // a == b compares the step arrays themselves; taking the same step twice
                        // would pick one neighbour twice.
                        if (a == b || ax < 0 || ax > 3 || ay < 0 || ay > 3 || bx < 0 || bx > 3 || by < 0 || by > 3)
                            continue;
                        int total = game.numberArray.get(middle) + game.numberArray.get(ax + ay * 4)
                                + game.numberArray.get(bx + by * 4);
                        // Any path of three adjacent cells has a middle cell next to both ends, so
                        // this search covers every legal trace.
                        found |= total == game.sum;
                    }
                }
            }
            assertTrue(found);
        }
    }
}
