/*
 * Records a finished game's result: onCreate compares the passed score with the best stored for
 * that mode in the private "scores" preferences, writes the new best before either is shown, and
 * wires Play again.
 */
package tu.freaky.crazytriple;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the score passed in extra gameScore and the best score kept for the extra mode, raising it
 * when beaten. Play again finishes, and GameActivity.onResume starts a new game.
 */
public class GameOverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        int score = getIntent().getIntExtra("gameScore", 0);
        // Modes 0 and 1 give the keys best0 and best1, so each mode keeps its own best; a missing
        // mode extra falls back to best0.
        String key = "best" + getIntent().getIntExtra("mode", 0);
        SharedPreferences prefs = getSharedPreferences("scores", MODE_PRIVATE);
        int best = prefs.getInt(key, 0);
        // The comparison is strict, so a tie writes nothing; apply() saves in the background and
        // does not hold up onCreate.
        if (score > best) {
            best = score;
            prefs.edit().putInt(key, best).apply();
        }

        ((TextView) findViewById(R.id.textGameScore)).setText("Score " + score);
        ((TextView) findViewById(R.id.textBest)).setText("Best " + best);
        findViewById(R.id.buttonPlayAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This comes right after finish() so the scale-back animations replace the default
                // closing transition.
                overridePendingTransition(R.anim.scale_in_back, R.anim.scale_out_back);
            }
        });
    }
}
