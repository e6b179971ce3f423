/*
 * Runs one round after another of a 4×4 number puzzle. The player must trace three adjacent cells
 * whose values add up to the shown target. createGame fills the board, picks a valid triple and
 * starts a Timer that ticks every 200 ms. A DrawingView laid over the GridView reports the traced
 * cells, and a correct sum sets winner, which the next tick turns into a posted winGame that
 * scores and starts a new round. In mode 0 each round gets 10 seconds and any wrong answer ends
 * the game. In mode 1 a single 60-second pool is shared by all rounds: fast answers add time and
 * wrong ones remove it. Game over opens GameOverActivity with the score and mode.
 */
package tu.freaky.crazytriple;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends FragmentActivity {

    DrawingView draw;
    /**
     * Holds the 16 cell values in the same row-major order as DrawingView's indices; the adapter
     * shares this list.
     */
    ArrayList<Integer> numberArray = new ArrayList<Integer>();
    GridView gridView;
    Boolean isSilent;
    Handler myHandler = new Handler();
    TextView textSum;
    TextView textScore;
    TextView textTimer;
    ScoreAdapter scoreAdapter;
    Button buttonStart;
    RelativeLayout layoutStart;
    /**
     * Counts 200 ms ticks, so 5 ticks make one second; the timer thread and the UI thread both
     * change it.
     */
    int timerCount = 0;
    int COUNT = 16;
    int COL = 4;
    int sum = 0;
    int score = 0;
    Timer timer;
    TimerTask timerTask;
    /**
     * 0 gives each round its own countdown; 1 draws every round from the shared pool.
     */
    int mode = 0;
    int oldTime;
    private AdView mAdView;
    MediaPlayer mediaPlayer;


    /**
     * Set on the UI thread by choiceSum and read and cleared by the timer thread on its next tick.
     */
    boolean winner = false;
    /**
     * Stays true until the start button is pressed, and while it is true createGame does not
     * schedule its timer.
     */
    boolean firstRun = true;


    final Runnable updateTime = new Runnable() {
        public void run() {
            // Shows whole seconds: 49 ticks shows 9.
            textTimer.setText(String.valueOf(timerCount/5));
        }
    };

    /**
     * Posted from the timer thread, so scoring and the new round run on the UI thread.
     */
    final Runnable winGame = new Runnable() {
        @Override
        public void run() {

            if (mode == 1)
            {
                // The timer thread counts down at the same time, so both change timerCount under
                // one lock.
                synchronized (GameActivity.this)
                {
                    // oldTime - timerCount is the number of ticks spent on this round. Solving
                    // within 20 ticks (4 s) adds 15 ticks, and within 24 ticks adds 10. For
                    // example, starting at 300 and solving at 283 spends 17 ticks, giving 298.
                    if (oldTime - timerCount <= 20)
                        timerCount+=15;
                    else if (oldTime - timerCount <= 24)
                        timerCount+=10;
                }

                // Marks where the next round starts, after any bonus, so the next bonus is
                // measured from here.
                oldTime = timerCount;

            }

            playWinSound(true);
            // The old timer is cancelled before createGame replaces it, so only one timer keeps
            // ticking.
            timer.cancel();

            score++;

            textScore.setText(String.valueOf(score));
            createGame();
        }
    };

    final Runnable gameOver = new Runnable() {
        @Override
        public void run() {
            timer.cancel();

            playWinSound(false);

            Intent intent = new Intent(getBaseContext(), GameOverActivity.class);
            intent.putExtra("gameScore", score);
            intent.putExtra("mode", mode);
            startActivity(intent);
            overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_game);

        try {
            // When true, sounds are off and a wrong answer vibrates instead.
            isSilent = getIntent().getBooleanExtra("audio", false);
            mode = getIntent().getIntExtra("mode", 0);

            if (!isTablet())
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


            Button buttonMenu = (Button) findViewById(R.id.buttonMenu);
            buttonMenu.setTypeface(Typeface.createFromAsset(getAssets(), "comfortaa/Comfortaa-Regular.ttf"));
            buttonMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timer.cancel();
                    finish();
                    overridePendingTransition(R.anim.scale_in_back, R.anim.scale_out_back);
                }
            });


            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            textSum = (TextView) findViewById(R.id.textSum);
            textScore = (TextView) findViewById(R.id.textScore);
            textTimer = (TextView) findViewById(R.id.textTime);

            textSum.setTypeface(Typeface.createFromAsset(getAssets(), "comfortaa/Comfortaa-Light.ttf"));
            textScore.setTypeface(Typeface.createFromAsset(getAssets(), "comfortaa/Comfortaa-Light.ttf"));
            textTimer.setTypeface(Typeface.createFromAsset(getAssets(), "comfortaa/Comfortaa-Regular.ttf"));

            gridView = (GridView) findViewById(R.id.gridView1);
            scoreAdapter = new ScoreAdapter(this,
                    numberArray);
            gridView.setAdapter(scoreAdapter);

            draw = (DrawingView) findViewById(R.id.drawingView);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Makes the board square. On a phone each side equals the screen width; on a tablet
            // each side is the screen height minus 100. The drawing layer gets the same size, so
            // DrawingView's cells line up with the grid cells.
            if (!isTablet()) {
                gridView.setLayoutParams(new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.widthPixels));
                draw.setLayoutParams(new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.widthPixels));
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displaymetrics.heightPixels - 100, displaymetrics.heightPixels - 100);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                gridView.setLayoutParams(params);
                draw.setLayoutParams(params);
            }

            draw.setCustomEventListener(new DrawingView.OnCustomEventListener() {

                @Override
                public void choiceSum(int one, int two, int three) {

                    Log.d("number", String.valueOf(sum) + " " + String.valueOf(one) + " " + String.valueOf(two) + " " + String.valueOf(three));
                    // Only the sum is compared, so any adjacent triple with the target sum wins,
                    // not just the one createGame picked.
                    if (sum == numberArray.get(one) + numberArray.get(two) + numberArray.get(three))
                    {
                        winner = true;
                    }
                    else if (mode == 0)
                    {
                        playWinSound(false);
                        timer.cancel();
                        Intent intent = new Intent(getBaseContext(), GameOverActivity.class);
                        intent.putExtra("gameScore", score);
                        intent.putExtra("mode", mode);
                        startActivity(intent);
                        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
                    }
                    else
                    {
                        // Mode 1 takes 5 ticks, or one second, off the shared pool for a wrong
                        // answer.
                        synchronized (GameActivity.this) { timerCount -= 5; }
                        playWinSound(false);
                    }
                }

                @Override
                public void highLight(int position) {
                    // Uses the cell index from DrawingView directly as the grid child index.
                    View childView = gridView.getChildAt(position);
                    TextView textScore = (TextView) childView.findViewById(R.id.textScore);
                    textScore.setTextColor(getResources().getColor(R.color.menuColor));
                    ImageView img = (ImageView) childView.findViewById(R.id.imageFont);
                    img.setVisibility(View.INVISIBLE);
                }

                @Override
                public void reset(int position) {
                    View childView = gridView.getChildAt(position);
                    TextView textScore = (TextView) childView.findViewById(R.id.textScore);
                    textScore.setTextColor(Color.WHITE);
                    ImageView img = (ImageView) childView.findViewById(R.id.imageFont);
                    img.setVisibility(View.VISIBLE);
                }
            });


            layoutStart = (RelativeLayout) findViewById(R.id.layoutStart);
            buttonStart = (Button) findViewById(R.id.buttonStart);
            buttonStart.setTypeface(Typeface.createFromAsset(getAssets(), "comfortaa/Comfortaa-Regular.ttf"));
            buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the timer that createGame made during onResume; the first tick runs
                    // at once.
                    timer.schedule(timerTask, 0, 200);
                    firstRun = false;
                    buttonStart.setVisibility(View.INVISIBLE);
                    layoutStart.setVisibility(View.INVISIBLE);
                    draw.setEnable();
                }
            });

            ImageView imageChallenge = (ImageView) findViewById(R.id.imageChallenge);

            if (mode == 1)
            {
                imageChallenge.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }

    }

    @Override
    protected void onResume() {

        Log.e("", "resume");
        mAdView.resume();
        super.onResume();
        // Each resume starts over with a zero score, and in mode 1 with a fresh 300-tick pool.
        score = 0 ;
        textScore.setText("0");

        if (mode == 1)
        {
            timerCount = 60 * 5;
            oldTime = timerCount;
        }
        createGame();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        timer.cancel();
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (timer!=null)
            timer.cancel();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        timer.cancel();
    }


    private boolean isTablet() {
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Fills all 16 cells with digits 0 to 9 and picks a target triple of adjacent cells with cell
     * one in the middle. Cases 0 and 1 give straight lines and cases 2 to 5 give L-shapes. Shapes
     * are drawn again until they pass the checks, while one stays fixed. For example, one = 5 with
     * case 0 gives cells 4, 5 and 6.
     */
    public void createGame() {

        int rand;
        numberArray.clear();
        Random r = new Random();

        for (int i = 0; i < COUNT; i++) {
            rand = r.nextInt(10);

            numberArray.add(rand);
        }

        int one, two = 0, three = 0;

        Boolean check = true;

        one = r.nextInt(COUNT);

        while (check) {
            rand = r.nextInt(6);
            switch (rand) {
                case 0:
                    two = one - 1;
                    three = one + 1;
                    break;
                case 1:
                    two = one - COL;
                    three = one + COL;
                    break;
                case 2:
                    two = one - 1;
                    three = one + COL;
                    break;
                case 3:
                    two = one + COL;
                    three = one + 1;
                    break;
                case 4:
                    two = one + 1;
                    three = one - COL;
                    break;
                case 5:
                    two = one - COL;
                    three = one - 1;
                    break;
                default:
                    break;
            }
            // Rejects shapes that wrap across rows. With one = 4 in the left column, one - 1 = 3
            // would be the end of the row above.
            if ((one % COL == 0) && (two == (one - 1))) {
                continue;
            }
            if ((one % COL) == (COL - 1) && (two == (one + 1))) {
                continue;
            }
            if ((one % COL == 0) && (three == (one - 1))) {
                continue;
            }
            if ((one % COL) == (COL - 1) && (three == (one + 1))) {
                continue;
            }
            // Keeps two and three within 1 to COUNT - 1.
            if (two <= 0 || two >= COUNT) {
                continue;
            }
            if (three <= 0 || three >= COUNT) {
                continue;
            }
            check = false;
        }

        sum = numberArray.get(one) + numberArray.get(two) + numberArray.get(three);

        textSum.setText(String.valueOf(sum));
        // Redraws the grid with the new values, which the adapter reads from the shared list.
        scoreAdapter.notifyDataSetChanged();
        gridView.setAdapter(scoreAdapter);
        winner = false;

        // Mode 0 gives every round 10 seconds (50 ticks); mode 1 keeps the running pool.
        if (mode == 0)
             timerCount = 10 * 5;


        // A new Timer and TimerTask are made each round because a cancelled Timer cannot be
        // scheduled again and a TimerTask runs on only one schedule.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (GameActivity.this) { timerCount--; }
                myHandler.post(updateTime);

                // A win is checked before the timeout, so a correct answer on the last tick still
                // counts.
                if (winner) {
                    winner = false;
                    myHandler.post(winGame);
                }
                else if (timerCount <= 0)
                {
                    myHandler.post(gameOver);
                }
            }

        };

        if (!firstRun)
            timer.schedule(timerTask, 0, 200);

    }

    /**
     * Plays the right or wrong sound unless isSilent is set; when silent, only a wrong answer
     * vibrates, for 500 ms.
     */
    public void playWinSound(boolean isWin) {
        try {
            if (!isSilent) {

                // The player from the previous result is stopped if still sounding, and released
                // before a new one is created.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    mediaPlayer.release();
                }

                if (isWin == true)
                    mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.right);
                else
                    mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.wrong);
                mediaPlayer.start();
            } else {
                if (isWin == false)
                {
                    Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    v.vibrate(500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //adapter
    public class ScoreAdapter extends BaseAdapter {
        private Context context;
        private final ArrayList<Integer> numberArray;


        /**
         * Shares the activity's list, so createGame's changes show up once notifyDataSetChanged is
         * called.
         */
        public ScoreAdapter(Context context, ArrayList<Integer> numberArray) {
            this.context = context;
            this.numberArray = numberArray;
        }

        @Override
        public int getCount() {
            return numberArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View cellView;

            // New cells are sized to a quarter of the board side so that four columns fill it, and
            // get their value text when they are inflated.
            if (convertView == null) {

                cellView = inflater.inflate(R.layout.grid_game, null);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                if (!isTablet()) {
                    cellView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, displaymetrics.widthPixels / COL));
                } else {
                    cellView.setLayoutParams(new AbsListView.LayoutParams((displaymetrics.heightPixels - 100) / COL, (displaymetrics.heightPixels - 100) / COL));
                }

                TextView textView = (TextView) cellView.findViewById(R.id.textScore);
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "comfortaa/Comfortaa-Bold.ttf"));

                textView.setText(String.valueOf(numberArray.get(position)));

            } else {

                cellView = convertView;

            }

            return cellView;
        }


    }
}
