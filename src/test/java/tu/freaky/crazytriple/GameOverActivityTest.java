/*
 * Robolectric checks of GameOverActivity's text and its best score per mode; show builds each
 * screen from an intent with gameScore and mode.
 */
package tu.freaky.crazytriple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {

    private static GameOverActivity show(int score, int mode) {
        Intent intent = new Intent().putExtra("gameScore", score).putExtra("mode", mode);
        return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
    }

    private static String text(GameOverActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScoreAndPlayAgainFinishes() {
        GameOverActivity screen = show(5, 0);
        assertEquals("Score 5", text(screen, R.id.textGameScore));
        // The best equals the score because the preferences start empty in each Robolectric test,
        // so 5 beats the stored 0.
        assertEquals("Best 5", text(screen, R.id.textBest));
        screen.findViewById(R.id.buttonPlayAgain).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bestScoreIsKeptForEachModeAndRaisedOnlyWhenBeaten() {
        // The preferences last across screens within one test, so each show sees the best left by
        // the ones before it: 5 stays over 3, mode 1 starts its own best at 2, and 7 raises mode
        // 0.
        show(5, 0);
        assertEquals("Best 5", text(show(3, 0), R.id.textBest));
        assertEquals("Best 2", text(show(2, 1), R.id.textBest));
        assertEquals("Best 7", text(show(7, 0), R.id.textBest));
    }
}
