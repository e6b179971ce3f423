/*
 * Builds the menu screen and sends both mode buttons through one launcher, so the mode and sound
 * extras are set in one place.
 */
package tu.freaky.crazytriple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * The launcher's menu: Classic starts mode 0, Challenge mode 1. With Sound unchecked the game runs
 * silent (extra audio true), and wrong answers vibrate instead.
 */
public class MainActivity extends Activity {

    /**
     * It is looked up once in onCreate and read only when a mode is clicked, so toggling it
     * affects only games started afterwards.
     */
    CheckBox checkSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        checkSound = (CheckBox) findViewById(R.id.checkSound);
        findViewById(R.id.buttonClassic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(0);
            }
        });
        findViewById(R.id.buttonChallenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(1);
            }
        });
    }

    void startGame(int mode) {
        Intent intent = new Intent(getBaseContext(), GameActivity.class);
        intent.putExtra("mode", mode);
        // The extra holds the inverse of the checkbox: with Sound checked it is false, which
        // GameActivity reads as sound on (isSilent false).
        intent.putExtra("audio", !checkSound.isChecked());
        startActivity(intent);
        // This is called straight after startActivity so the scale animations replace the default
        // opening transition.
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
    }
}
