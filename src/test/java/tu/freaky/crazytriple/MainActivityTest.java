/*
 * Checks the intents the menu sends, then feeds the Challenge intent to GameActivity, so the
 * extras are tested across both screens.
 */
package tu.freaky.crazytriple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent started(MainActivity menu) {
        Intent next = shadowOf(menu).getNextStartedActivity();
        // This fails unless the next started activity is GameActivity, then returns its intent for
        // the extra checks.
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void menuStartsEachModeWithTheSoundChoice() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.buttonClassic).performClick();
        Intent classic = started(menu);
        assertEquals(0, classic.getIntExtra("mode", -1));
        // Sound starts checked in the layout, so the first game gets audio false.
        assertFalse(classic.getBooleanExtra("audio", true));

        // Clicking unchecks the box, so the next launch is silent.
        menu.findViewById(R.id.checkSound).performClick();
        menu.findViewById(R.id.buttonChallenge).performClick();
        Intent challenge = started(menu);
        assertEquals(1, challenge.getIntExtra("mode", -1));
        assertTrue(challenge.getBooleanExtra("audio", false));

        GameActivity game = Robolectric.buildActivity(GameActivity.class, challenge).setup().get();
        // GameActivity takes the audio extra as isSilent without inverting it.
        assertTrue(game.isSilent);
        assertEquals(1, game.mode);
    }
}
