/*
 * Runs one pipe-connecting level at a time: onCreate reads the level group and number from the
 * intent, loads that level file into a PipeBoard, and builds the tile grid only once the board
 * area has been measured. Each tap turns one tile a quarter turn and asks the board whether a path
 * now connects; on PATH_FOUND the result is saved, path tiles are snapped to their final angles
 * and a timer starts flow animators one tile per period before the level-passed dialog. A
 * one-second clock counts elapsed time and lowers the star rating at one and two times the level's
 * time limit. Wallet coins pay for two hints, and rewarded video or sharing add coins; video
 * callbacks reach rewardCoins or rewardAfterVideo, which on a first completion call nextLevel to
 * reload the next level inside this same activity. Unsolved progress is saved through the board on
 * pause and back press and restored by loadBoard.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dortelix.logicpuzzle.pipeline.LevelStore.LevelState;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeInfo;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeShape;
import com.dortelix.logicpuzzle.pipeline.pipes.PipeType;
import com.dortelix.logicpuzzle.pipeline.pipes.RotationResult;
import com.dortelix.logicpuzzle.pipeline.dialogs.LevelPassedDialog;
import com.dortelix.logicpuzzle.pipeline.dialogs.RateDialog;
import com.dortelix.logicpuzzle.pipeline.dialogs.RewardDialog;
import com.dortelix.logicpuzzle.pipeline.dialogs.WatchVideoDialog;
import com.dortelix.logicpuzzle.pipeline.housing_ad.InstalledGameInfo;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;

import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.properties.SdkProperties;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DorteLixPlay extends FragmentActivity implements View.OnClickListener {

    /**
     * Background layer stacked under the valve tile; the clock swaps its background as each time
     * threshold passes, and createTiles replaces it with every new grid.
     */
    protected ImageView valveView;
    protected MediaPlayer player;
    /**
     * rows and columns come from the level file in loadLevel; cellSize is the side of one square
     * tile in pixels, set by layoutViews before createTiles uses it.
     */
    protected int cellSize = 0, rows = 0, columns = 0;
    protected String levelGroup;
    protected TableLayout boardLayout;
    /**
     * Indexed [row][column] like the board; EMPTY_TUBE cells still get a view, but no click
     * listener.
     */
    protected ImageView[][] tileViews;
    /**
     * The UI's own quarter-turn count per cell, 0 to 3, kept next to the board's tile state;
     * onClick advances it mod 4 and setImageRotations reads it to pick final angles.
     */
    protected Integer[][] rotations;
    protected PipeBoard board;
    protected LevelData levelData;
    protected LevelState levelState;
    protected LevelStore levelStore;
    protected Wallet wallet;
    protected Button coinsButton;
    protected Button pointsButton;
    protected Button removeHintButton, constructHintButton;
    protected PipeFlowScheduler flowScheduler;
    protected Timer timer;
    /**
     * Indexed by a tile's type code minus one in createTiles, so code 1 maps to pipe1 and code 6
     * to finish_1_down; codes must stay within 1 to 6.
     */
    protected int[] pipeDrawables = {R.drawable.pipe1, R.drawable.pipe90_1, R.drawable.cross1,
            R.drawable.pipe290_1, R.drawable.valve1, R.drawable.finish_1_down};
    /**
     * Set once the board reports PATH_FOUND; from then on taps open the result instead of turning
     * tiles, and pause or back press no longer save partial progress.
     */
    protected boolean pathFound = false;
    /**
     * Set when onPause cancels a running flow animation, so onResume shows the result that the
     * animation would have led to; the first-completion reward paths clear it.
     */
    protected boolean animationInterrupted = false;
    /**
     * Star rating from 1 to 3: createTiles resets it to 3, the clock lowers it at each time
     * threshold, and it is the multiplier for the completion reward.
     */
    protected int stars = 3;
    /**
     * Raised when the flow animation starts and cleared by nextLevel; while set, the hint and coin
     * buttons ignore taps.
     */
    protected boolean inputLocked = false;
    /**
     * Ensures the level-passed dialog opens once per level even though the animation end, a tap
     * and onResume can all request it.
     */
    protected boolean levelPassedShown = false;
    protected int topPanelHeight = 0;
    /**
     * One-based level number; every LevelStore call uses levelNumber - 1 for this level and
     * levelNumber for the next one.
     */
    protected int levelNumber = 1;
    /**
     * Blocks showWatchVideoDialog from opening a second copy; cleared by ad start, ad error, the
     * reward paths and the not-ready branches.
     */
    private boolean videoDialogOpen = false;
    private AchievementsManager achievements;
    private SoundPlayer soundPlayer;
    private boolean soundOn = true;
    private Timer animTimer;
    /**
     * Only the array length is read: it bounds how many TileAnimator instances the flow timer
     * starts.
     */
    private TileAnimator[] tileAnimators;
    /**
     * Path position of the next tile to animate; incremented in runnables posted to the UI thread
     * and also read on the flow timer's thread.
     */
    private int tileIndex;
    /**
     * Elapsed play time in seconds; loadBoard restores it from saved progress and saveProgress
     * writes it back.
     */
    private int seconds = 0;
    protected Button soundButton;
    private int screenWidth;
    private int boardHeight;
    /**
     * Created on first use and reused, keeping the same watch and share listeners.
     */
    private WatchVideoDialog watchVideoDialog;
    private View.OnClickListener watchListener;
    private View.OnClickListener shareListener;

    /**
     * When no ad is ready the flag is cleared so the watch-video dialog can be opened again after
     * the toast.
     */
    public void showUnityVideoAd() {

        if (isUnityReady()) {

            showUnityAd();

        } else {
            Toast.makeText(this, "Please try again later!", Toast.LENGTH_SHORT).show();
            videoDialogOpen = false;
        }

    }


    /**
     * Sets every UI rotation to 0 first, then turns each tile whose board state is nonzero to that
     * state, so views and counts match the board; a state of 2 plays the 90 to 180 degree turn and
     * stores 2.
     */
    protected void applyInitialRotations() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                rotations[i][j] = 0;
                int initialRotation = board.getTile(i, j).getState();
                if (initialRotation != 0) {
                    setTileRotation(i, j, initialRotation);
                }
            }
        }
    }

    /**
     * Pausing stops sound, the clock and any flow animation; the clock is recreated by onResume
     * and continues from the current seconds value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A flow animation cut off here is not resumed; the flag makes onResume jump straight to
        // the result dialog.
        if (animTimer != null) {
            animTimer.cancel();
            animationInterrupted = true;
        }

        if (player != null && player.isPlaying()) {
            player.stop();
        }

        if (timer != null) {
            timer.cancel();
        }
        // Only an unsolved board is saved; a solved level was already recorded by saveLevelResult.
        if (!pathFound) {
            saveProgress();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        updateHintButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen size is refreshed on each resume before anything that scales by it runs.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenMetrics.setScreenSize(dm.widthPixels, dm.heightPixels);

        rewardInstalledGames();
        updateHintButtons();

        // startTimer cancels any old clock first, so repeated resumes leave one clock running.
        startTimer();
        if (animationInterrupted) {
            showLevelPassed();
        }
    }

    /**
     * Looks up the package by name; NameNotFoundException is how the package manager answers that
     * it is absent.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean appinstalled;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            appinstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appinstalled = false;
        }
        return appinstalled;
    }

    /* give coins for promoted games that have been installed since the last check */
    private void rewardInstalledGames() {
        // Nothing happens unless the preferences already hold the promoted games list.
        SharedPreferences prefs = getSharedPreferences("housing_ad_pref_name", MODE_PRIVATE);
        if (prefs.contains("games_links_for_install")) {

            ArrayList<InstalledGameInfo> installedGameInfos = new ArrayList<>();
            String dataFromPref = prefs.getString("games_links_for_install", "");
            Gson gson = new Gson();
            // The stored value is a JSON array of InstalledGameInfo entries, of which url,
            // installed and coins are used here.
            InstalledGameInfo[] restoredArrayGames = gson.fromJson(dataFromPref, InstalledGameInfo[].class);
            System.out.println("dataFromPref =  " + dataFromPref);
            for (InstalledGameInfo installedGameInfo : restoredArrayGames) {
                if (installedGameInfo == null || installedGameInfo.url == null ||
                        installedGameInfo.url.isEmpty()) {
                    continue;
                }
                // The package name is the text after the first '=' of the url, so a link ending in
                // ?id=a.b yields a.b; without '=' indexOf returns -1 and the whole trimmed url is
                // used.
                String packageName = installedGameInfo.url.substring(installedGameInfo.url.indexOf('=') + 1).trim();
                // Only entries not yet marked installed can pay; the flag is set on the same
                // objects that are serialised back below, so a later check skips them.
                if (!installedGameInfo.installed && isPackageInstalled(packageName)) {
                    installedGameInfo.installed = true;
                    installedGameInfos.add(installedGameInfo);
                }
            }
            if (!installedGameInfos.isEmpty()) {
                // All new installs are summed into one payment and one dialog, e.g. two games
                // worth 30 and 50 coins give 80.
                int totalCoins = 0;
                for (InstalledGameInfo info : installedGameInfos) {
                    totalCoins += info.coins;
                }
                wallet.addCoins(totalCoins);
                updateCoinsText();
                RewardDialog rewardDialog = new RewardDialog();
                String message = getString(R.string.youhavegot) + " " + totalCoins + " " + getString(R.string.coins);
                rewardDialog.setReward(message);
                rewardDialog.show(getFragmentManager(), "installs");
                // Writes back the whole restored array with the updated flags; when no new install
                // was found nothing is written.
                String json = gson.toJson(restoredArrayGames);
                prefs.edit().putString("games_links_for_install", json).apply();
                // Reads the stored sound preference rather than soundOn, since onResume can run
                // this before the sound button handler changes anything.
                if (GamePrefs.isSoundOn(getApplicationContext())) {
                    soundPlayer.playCoinsSound();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (!pathFound) {
            saveProgress();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (animTimer != null) {
            animTimer.cancel();
        }
        timer = null;
        animTimer = null;
        flowScheduler = null;
        finish();
        System.out.println("activity onbackpressed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("activity destroyed = " + this);
        // The water sound player is released here; nextLevel releases and recreates it for each
        // new level.
        if (player != null) {
            player.release();
            player = null;
        }
        timer = null;
        animTimer = null;
    }

    /**
     * Builds the screen once: loads the level, wires storage, sound and ads, and defers tile
     * layout to the first layout pass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameplay_layout);

        // The starting intent must carry both the level group and the one-based level number.
        final Bundle extras = getIntent().getExtras();
        levelGroup = extras.getString("com.logicpuzzle.connectpipes.plumber.levelgroup");
        levelNumber = extras.getInt("com.logicpuzzle.connectpipes.plumber.levelnum");
        System.out.println("levelNumber = " + levelNumber);
        // loadLevel fills board, rows, columns and levelData, which the scheduler below and the
        // layout listener depend on.
        loadLevel();

        achievements = new AchievementsManager(getApplicationContext());
        boardLayout = (TableLayout) findViewById(R.id.wordsTblLayout);
        wallet = new Wallet("com.logicpuzzle.connectpipes.plumber", getApplicationContext());
        soundPlayer = SoundPlayer.getInstance(getApplicationContext());

        // The flow scheduler is sized by the number of path segments of this board.
        flowScheduler = new PipeFlowScheduler(getApplicationContext(), board.getSegments().size());

        // Tile size depends on the measured board height, so the grid is built on the first global
        // layout; the listener removes itself so later layouts do not rebuild the board.
        boardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boardLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                layoutViews();
                // loadBoard may restore a saved seconds value, which is why the star stage is
                // recomputed right after it.
                loadBoard();
                maybeShowRateDialog();
                // With a 60 second limit, a saved 70 seconds gives 2 stars and a saved 130 seconds
                // gives 1; below 60 the 3 stars from createTiles stay.
                if (seconds >= levelData.getTimeLimit() && seconds < levelData.getTimeLimit() * 2) {
                    valveView.setBackgroundResource(R.drawable.valvebg_7);
                    stars = 2;
                } else if (seconds >= levelData.getTimeLimit() * 2) {
                    valveView.setBackgroundResource(R.drawable.valvebg_12);
                    stars = 1;
                }
            }
        });





        /* other elements - buttons */
        constructHintButton = (Button) findViewById(R.id.constructHintButton);
        // The construct hint costs 25 coins and is refused while input is locked or the board has
        // no hints left; when the wallet is short the watch-video offer opens instead.
        constructHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This unlock runs on every press, before any of the checks.
                achievements.unlock("CgkIpue6uowOEAIQCg");
                if (inputLocked || !board.hasHintsLeft()) {
                    return;
                }
                if (!wallet.canAfford(25)) {
                    showWatchVideoDialog();
                } else {
                    // applyNextSegments returns the cells it solved; each is turned to its target
                    // state and given its correct-tile look.
                    for (PathCell cell : board.applyNextSegments()) {
                        setTileRotation(cell.getRow(), cell.getColumn(), cell.getState());
                        markCorrectTile(cell.getRow(), cell.getColumn());
                    }
                    logAdEvent("Hint", "" + levelNumber, "constructHint", 1);
                    logItem("constructHint", 25);
                    // Coins are taken only after the board has changed, and the balance text and
                    // button looks are refreshed from the wallet afterwards.
                    wallet.spendCoins(25);
                    updateCoinsText();
                    updateHintButtons();
                    if (soundOn) {
                        soundPlayer.playHintSound();
                    }
                    if (!board.hasHintsLeft()) {
                        constructHintButton.setBackgroundResource(R.drawable.hint_construct_disabled);
                    }
                }
            }
        });

        pointsButton = (Button) findViewById(R.id.points);

        removeHintButton = (Button) findViewById(R.id.removeHintButton);
        // The remove hint costs 50 coins and can be bought once; presses are refused while input
        // is locked or after the board reports the empty hint used.
        removeHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                achievements.unlock("CgkIpue6uowOEAIQCg");
                if (inputLocked || board.isEmptyHintUsed()) {
                    return;
                }
                if (!wallet.canAfford(50)) {
                    showWatchVideoDialog();
                    return;
                } else {
                    logAdEvent("Hint", "" + levelNumber, "removeHint", 1);
                    logItem("removeHint", 50);
                    // The board clears its unused tiles first, then hideEmptyTiles fades out every
                    // cell whose type is now EMPTY.
                    board.clearUnusedTiles();
                    hideEmptyTiles();
                    removeHintButton.setBackgroundResource(R.drawable.hint_remove_disabled);
                    wallet.spendCoins(50);
                    updateCoinsText();
                    updateHintButtons();
                    if (soundOn) {
                        soundPlayer.playHintSound();
                    }
                }
            }
        });

        coinsButton = (Button) findViewById(R.id.coinsButton);
        coinsButton.setTextSize(ScreenMetrics.scaleTextSize(getWindowManager(), 18));
        // Tapping the coin counter opens the watch-video offer, unless the board is locked for the
        // flow animation.
        coinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputLocked) {
                    return;
                }
                showWatchVideoDialog();

            }
        });

        soundButton = (Button) findViewById(R.id.sound_btn);

        // The stored preference decides both the icon and soundOn at start.
        if (GamePrefs.isSoundOn(getApplicationContext())) {
            soundButton.setBackgroundResource(R.drawable.sound_on);
            soundOn = true;
        } else {
            soundButton.setBackgroundResource(R.drawable.sound_off);
            soundOn = false;
        }

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning sound off also stops the water sound if it is playing; turning it back
                // on does not restart it.
                if (soundOn) {
                    soundOn = false;
                    soundButton.setBackgroundResource(R.drawable.sound_off);
                    GamePrefs.setSoundOn(getApplicationContext(), false);
                    if (player != null) {
                        if (player.isPlaying()) {

                            player.stop();
                        }
                    }
                } else {
                    soundOn = true;
                    soundButton.setBackgroundResource(R.drawable.sound_on);
                    GamePrefs.setSoundOn(getApplicationContext(), true);
                }

            }
        });


        // Water sound played during the flow animation.
        player = MediaPlayer.create(this, R.raw.water);

        logAdRequest();

        initUnityAds();


        // Starts the ad first, then dismisses the dialog if it is still attached; videoDialogOpen
        // stays set until an ad callback or a not-ready branch clears it.
        watchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnityVideoAd();

                if (watchVideoDialog != null && watchVideoDialog.isAdded()) {
                    watchVideoDialog.dismiss();
                }


            }
        };
        // Sharing pays once: the flag hides the share offer of the watch-video dialog.
        shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the shared flag is stored and 20 coins are added; a cancelled share
                // changes nothing.
                FacebookStandIn.share(DorteLixPlay.this, "market://details?id=" + getPackageName(), new FacebookCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", MODE_PRIVATE).edit()
                                .putBoolean("com.logicpuzzle.connectpipes.plumber.APP_FB_SHARED", true).apply();
                        wallet.addCoins(20);
                        updateCoinsText();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        };

        // levelState is captured here, before any result is saved, so isFirstCompletion can later
        // compare it with the store's newer state.
        levelStore = LevelStore.getInstance(getApplicationContext());
        levelState = levelStore.getLevelState(levelNumber - 1);
        System.out.println("coins__ levelState = " + levelState.toString());
        updateCoinsText();
    }

    protected void initUnityAds() {
        // If the ad SDK is already initialised only the listener is replaced, so callbacks reach
        // this activity instance.
        UnityAdsListener listener = new UnityAdsListener();
        if (SdkProperties.isInitialized()) {
            UnityAds.setListener(listener);
        } else {
            UnityAds.initialize(this, getString(R.string.unity_ad_id), listener);
        }
    }

    /**
     * Replaces any running clock with a new one ticking every 1000 ms; seconds changes on the
     * timer thread while the star check runs on the UI thread.
     */
    protected void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                seconds++;
                System.out.println("TIMER = " + seconds);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Equality means each threshold acts only on the tick that reaches it:
                        // with a 60 second limit the 60th tick drops to 2 stars and the 120th to
                        // 1.
                        if (seconds == levelData.getTimeLimit()) {
                            valveView.setBackgroundResource(R.drawable.valvebg_7);
                            stars--;
                        } else if (seconds == levelData.getTimeLimit() * 2) {
                            valveView.setBackgroundResource(R.drawable.valvebg_12);
                            stars--;
                        }

                        // Floor of one star.
                        if (stars == 0) {
                            stars = 1;
                        }
                    }
                });
            }
        };
        // With zero delay the first tick runs at once, so seconds rises by one as soon as the
        // clock starts.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The flag stops a second copy from stacking; the video option reflects whether an ad is ready
     * at the moment the dialog opens.
     */
    public void showWatchVideoDialog() {
        if (videoDialogOpen) return;

        if (watchVideoDialog == null) {
            watchVideoDialog = new WatchVideoDialog();
            watchVideoDialog.setWatchListener(watchListener);
            watchVideoDialog.setShareListener(shareListener);
        }

        System.out.println("watchVideoBug is added" + watchVideoDialog.isAdded());
        watchVideoDialog.setVideoAvailable(isUnityReady());
        watchVideoDialog.show(getFragmentManager(), "watchVideoDialog");
        videoDialogOpen = true;
    }

    /**
     * A hint button looks enabled only with enough coins (25 for construct, 50 for remove) and the
     * hint still available; only the backgrounds change, since the click handlers check again.
     */
    public void updateHintButtons() {
        if (wallet.canAfford(25) && board.hasHintsLeft()) {
            constructHintButton.setBackgroundResource(R.drawable.hint_construct);
        } else {
            constructHintButton.setBackgroundResource(R.drawable.hint_construct_disabled);
        }

        if (wallet.canAfford(50) && !board.isEmptyHintUsed()) {
            removeHintButton.setBackgroundResource(R.drawable.hint_remove);
        } else {
            removeHintButton.setBackgroundResource(R.drawable.hint_remove_disabled);
        }
    }


    /**
     * Pays for a finished video: on the level's first completion it gives stars times 10 coins (3
     * stars give 30) and moves to the next level, otherwise a flat 10.
     */
    public void rewardCoins() {
        setVideoDialogOpen(false);

        if (soundOn) {
            soundPlayer.playCoinsSound();
        }
        // isFirstCompletion must be read before nextLevel, which replaces levelState with the next
        // level's state.
        if (isFirstCompletion()) {
            achievements.unlock("CgkIpue6uowOEAIQCQ");
            animationInterrupted = false;
            System.out.println("coins__ = " + stars);
            wallet.addCoins(stars * 10);
            Toast.makeText(this, getString(R.string.youhavegot) + " " + stars * 10 + " " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
            nextLevel();
        } else {
            achievements.unlock("CgkIpue6uowOEAIQCA");
            wallet.addCoins(10);
            Toast.makeText(this, getString(R.string.youhavegot) + " 10 " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
        }
        updateCoinsText();

    }


    /**
     * Same payout as rewardCoins, posted to the UI thread so it can be called from any thread.
     */
    private void rewardAfterVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVideoDialogOpen(false);
                if (soundOn) {
                    soundPlayer.playCoinsSound();
                }
                if (isFirstCompletion()) {
                    wallet.addCoins(stars * 10);
                    achievements.unlock("CgkIpue6uowOEAIQCQ");
                    animationInterrupted = false;
                    Toast.makeText(DorteLixPlay.this, getString(R.string.youhavegot) + " " + stars * 10 + " " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
                    nextLevel();
                } else {
                    wallet.addCoins(10);
                    achievements.unlock("CgkIpue6uowOEAIQCA");
                    Toast.makeText(DorteLixPlay.this, getString(R.string.youhavegot) + " 10 " + getString(R.string.coins) + " ", Toast.LENGTH_SHORT).show();
                }
                updateCoinsText();
            }
        });
    }

    /**
     * True only when the level was UNLOCKED when loaded and the store no longer holds UNLOCKED for
     * it, e.g. loaded UNLOCKED and now POINTS3; a level that was already passed when loaded fails
     * the first test.
     */
    protected boolean isFirstCompletion() {
        System.out.println("level_passed mLevelState = " + levelState);
        System.out.println("level_passed LSM.getLevelState = " + levelStore.getLevelState(levelNumber - 1));
        return levelState == LevelState.UNLOCKED && levelStore.getLevelState(levelNumber - 1) != LevelState.UNLOCKED;
    }

    public void setVideoDialogOpen(boolean videoDialogOpen) {
        this.videoDialogOpen = videoDialogOpen;
    }

    final void onAdFinished() {
    }

    /**
     * Only a level still UNLOCKED keeps partial progress; the board stores it along with the
     * elapsed seconds.
     */
    protected void saveProgress() {

        if (levelStore.getLevelState(levelNumber - 1) == LevelState.UNLOCKED) {
            board.saveProgress(getApplicationContext(), seconds);
        }
    }

    /**
     * Valve cells take the correct look in the image slot, the other four shapes in the
     * background; any other shape leaves the view as it is.
     */
    private void markCorrectTile(int i, int j) {
        switch (board.getTile(i, j).getShape()) {
            case TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_tube);
                break;
            case ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_angle);
                break;
            case DOUBLE_TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_double_tube);
                break;
            case DOUBLE_ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.correct_double_angle);
                break;
            case VALVE:
                tileViews[i][j].setImageResource(R.drawable.correct_valve);
                break;

            default:
                break;
        }
    }

    /**
     * Advances in place: past LEVEL_COUNT it opens the game-over screen and finishes, otherwise it
     * rebuilds sound, board, layout, scheduler and clock for the new number.
     */
    public void nextLevel() {
        levelNumber++;
        if (levelNumber > LevelStore.LEVEL_COUNT) {
            startActivity(new Intent(this, GameOverActivity.class));
            finish();
        } else {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(this, R.raw.water);
            pathFound = false;
            // loadLevel must precede layoutViews, because the grid size and cell size come from
            // the new level file.
            loadLevel();
            layoutViews();
            updateCoinsText();
            flowScheduler = new PipeFlowScheduler(getApplicationContext(), board.getSegments().size());
            // The new levelState is read before loadBoard and before any result of this level can
            // be saved.
            levelState = levelStore.getLevelState(levelNumber - 1);
            // Zeroed before loadBoard, which overwrites it with the saved seconds of a partly
            // played level.
            seconds = 0;
            loadBoard();
            maybeShowRateDialog();

            // Same star recompute as the first layout pass, for a restored seconds value.
            if (seconds >= levelData.getTimeLimit() && seconds < levelData.getTimeLimit() * 2) {
                valveView.setBackgroundResource(R.drawable.valvebg_7);
                stars = 2;
            } else if (seconds >= levelData.getTimeLimit() * 2) {
                valveView.setBackgroundResource(R.drawable.valvebg_12);
                stars = 1;
            }

            // Input and the result dialog are released for the new level only after the board is
            // rebuilt.
            inputLocked = false;
            levelPassedShown = false;
            if (timer != null) {
                timer.cancel();
            }

            timer = null;
            startTimer();


        }
    }


    /**
     * Called on PATH_FOUND so every frozen tile gets its normal look before the flow animation
     * runs.
     */
    private void unfreezeAll() {
        Log.i("Freezed:", "Unfreeze " + boardHeight + " " + screenWidth);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (board.isFrozen(i, j)) {
                    unfreezeTile(i, j);
                }
            }
        }

    }

    /**
     * Unfreezes on the board first, then restores the default drawable for the shape, the same
     * ones pipeDrawables and createTiles use.
     */
    private void unfreezeTile(int i, int j) {
        board.unfreeze(i, j);
        switch (board.getTile(i, j).getShape()) {
            case TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.pipe1);
                break;
            case ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.pipe90_1);
                break;
            case DOUBLE_TUBE:
                tileViews[i][j].setBackgroundResource(R.drawable.cross1);
                break;
            case DOUBLE_ANGLE:
                tileViews[i][j].setBackgroundResource(R.drawable.pipe290_1);
                break;
            case VALVE:
                tileViews[i][j].setImageResource(R.drawable.valve1);
                break;

            default:
                break;
        }
    }

    private void logAdRequest() {

        Log.i("My Ad:", "Request...");
    }






    /**
     * From level 17 on, each call raises a stored counter, reading a stored 0 as 1; the rate
     * dialog opens when the counter is a multiple of 5 and the app is not marked rated.
     */
    protected void maybeShowRateDialog() {
        if (levelNumber > 16) {
            final String RATE_NAME = "com.logicpuzzle.connectpipes.plumber.RATE_NAME";
            final String FREQUENCY_PREF = "com.logicpuzzle.connectpipes.plumber.FREC_PREF";
            final String APP_LIKED = "com.logicpuzzle.connectpipes.plumber.APP_LIKED";
            final String APP_RATED = "com.logicpuzzle.connectpipes.plumber.APP_RATED";
            final String APP_INVITED = "com.logicpuzzle.connectpipes.plumber.APP_INVITED";

            SharedPreferences prefs = getSharedPreferences(RATE_NAME, MODE_PRIVATE);
            int rate_like_counter = prefs.getInt(FREQUENCY_PREF, 0);
            // Starting fresh the counter runs 1, 2, 3, 4, 5, so the fifth qualifying load shows
            // the dialog, then the tenth, and so on.
            rate_like_counter = rate_like_counter == 0 ? 1 : rate_like_counter;
            System.out.println("FREQUENCY = rate_like_counter " + rate_like_counter);

            if (rate_like_counter % 5 == 0) {
                boolean liked = prefs.getBoolean(APP_LIKED, false);
                boolean rate = prefs.getBoolean(APP_RATED, false);
                boolean invite = prefs.getBoolean(APP_INVITED, false);
                System.out.println("FREQUENCY = liked " + liked);
                System.out.println("FREQUENCY = rate " + rate);
                System.out.println("FREQUENCY = invite " + invite);
                if (!rate) {
                    if (rate_like_counter % 5 == 0) {
                        RateDialog.showRateDialog(this);
                    }
                }
            }
            rate_like_counter++;
            prefs.edit().putInt(FREQUENCY_PREF, rate_like_counter).apply();

        }
    }


    /**
     * AdCounter.count is shared beyond this activity; starting at 0 it counts 1, 2, 3, then resets
     * to 0 on the fourth passed level.
     */
    private void countLevelWithoutAd() {
        System.out.println("FREQUENCY = mLevelsWithoutAd " + AdCounter.count);
        AdCounter.count++;
        if (AdCounter.count >= 4) {

            Log.i("My\u00A0Ad:", "Next Question: Loaded");

            AdCounter.count = 0;
        }
    }


    /**
     * Splits the screen into a scaled top panel, board area and bottom panel, then picks the
     * square cell size and builds the tiles.
     */
    @SuppressLint("WrongViewCast")
    protected void layoutViews() {
        updateScreenMetrics();
        topPanelHeight = ScreenMetrics.scaleHeight(15);
        int bottomPanelHeight = ScreenMetrics.scaleHeight(16);
        boardHeight = ScreenMetrics.getScreenHeight() - topPanelHeight - bottomPanelHeight;
        screenWidth = ScreenMetrics.getScreenWidth();

        findViewById(R.id.topPanel).getLayoutParams().height = topPanelHeight;
        findViewById(R.id.hintButtonsLayout).getLayoutParams().height = bottomPanelHeight;
        boardLayout.getLayoutParams().height = boardHeight;


        // Example: 1080 px wide, 1500 px board, 6 columns and 8 rows give w = 180 and h = 187; 8 ×
        // 180 fits in 1500 but 6 × 187 exceeds 1080, so cellSize is 180.
        int w = screenWidth / columns;
        int h = boardHeight / rows;
        // When both candidates fit, the larger one is taken; otherwise whichever fits, falling
        // back to h.
        if (rows * w <= boardHeight && columns * h <= screenWidth) {
            cellSize = Math.max(h, w);
        } else if (rows * w <= boardHeight) {
            cellSize = w;
        } else {
            cellSize = h;
        }

        /* add tiles to table view */
        createTiles();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointsButton.getLayoutParams();
        RelativeLayout.LayoutParams coinsButtonParams = (RelativeLayout.LayoutParams) coinsButton.getLayoutParams();

        params.height = ScreenMetrics.scaleHeight(9);
        params.width = ScreenMetrics.scaleWidth(25);


        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");

        pointsButton.setText(String.valueOf(levelStore.getPoints()));
        pointsButton.setTypeface(font);
        coinsButton.setTypeface(font);
        pointsButton.setTextSize(ScreenMetrics.scaleTextSize(getWindowManager(), 18));

        coinsButtonParams.height = ScreenMetrics.scaleHeight(9);
        coinsButtonParams.width = ScreenMetrics.scaleWidth(25);
        params.leftMargin = ScreenMetrics.scaleWidth(1);
        coinsButtonParams.rightMargin = ScreenMetrics.scaleWidth(4);

        coinsButtonParams.bottomMargin = ScreenMetrics.scaleHeight(4);
        params.bottomMargin = ScreenMetrics.scaleHeight(4);

        LinearLayout.LayoutParams removeHintParams = (LinearLayout.LayoutParams) removeHintButton.getLayoutParams();
        LinearLayout.LayoutParams constructHintParams = (LinearLayout.LayoutParams) constructHintButton.getLayoutParams();
        int buttonWidth =  ScreenMetrics.scaleWidth(17);
        int buttonHeight = ScreenMetrics.scaleHeight(15);
        int buttonPadding = ScreenMetrics.getScreenWidth() / 3 - ScreenMetrics.scaleHeight(13) - ScreenMetrics.scaleWidth(4);
        // Centres each hint button in a third of the width, e.g. a 180 px button in a 360 px third
        // gets a 90 px margin.
        int buttonMargin = (ScreenMetrics.getScreenWidth() / 3 - buttonWidth) / 2;
        constructHintParams.height = buttonHeight;
        removeHintParams.height = buttonHeight;
        constructHintParams.width = buttonWidth;
        removeHintParams.width = buttonWidth;
        removeHintParams.rightMargin = buttonMargin;
        constructHintParams.rightMargin = buttonMargin;
    }

    /**
     * Reads the current display size into ScreenMetrics, which all the scale calls use.
     */
    private void updateScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenMetrics.setScreenSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Reads levels/<group>/<number>.txt; rotations is sized to the grid but holds nulls until
     * applyInitialRotations fills it.
     */
    protected void loadLevel() {
        String filename = "levels/" + levelGroup + "/" + levelNumber + ".txt";
        LevelFile levelFile = new LevelFile(this, filename);
        Log.i("FILENAME= ", "\\levels\\" + levelGroup + "\\" + levelNumber + ".txt");
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");

        TextView levelNumberText = (TextView) findViewById(R.id.level_number);
        levelNumberText.setTypeface(font);
        levelNumberText.setText(String.format(getString(R.string.level_word), levelNumber));
        levelNumberText.setTextSize(ScreenMetrics.scaleTextSize(getWindowManager(), 26));
        if (levelFile.isLoaded()) {
            levelData = levelFile.getLevelData();
            board = new PipeBoard(levelData.getGrid(), levelData.getSegments(), levelData.getHeight(), levelData.getWidth());
            columns = levelData.getWidth();
            rows = levelData.getHeight();
            Log.i("gameWidth = ", "" + columns);
            Log.i("gameHeight = ", "" + rows);
            rotations = new Integer[rows][columns];
        } else {
            // A level file that fails to load ends the activity.
            finish();
        }
    }

    /**
     * Reloads the balance from storage before showing it, so coins added elsewhere appear.
     */
    protected void updateCoinsText() {
        wallet.loadCoins();
        coinsButton.setText(String.valueOf(wallet.getCoins()));
    }

    /* Restore the saved progress of a level that is not yet passed */
    protected void loadBoard() {

        // Only a level still UNLOCKED has saved progress to restore.
        if (levelStore.getLevelState(levelNumber - 1) == LevelState.UNLOCKED) {
            board.loadPreferences(getApplicationContext());
            seconds = board.getSeconds();
            // Hints bought earlier are applied again: empty cells are hidden and solved segments
            // turned and marked correct.
            if (board.isEmptyHintUsed()) {
                board.clearUnusedTiles();
                hideEmptyTiles();
            }
            if (board.isPathHintUsed()) {
                for (PathCell p : board.restoreSegments()) {
                    setTileRotation(p.getRow(), p.getColumn(), p.getState());
                    markCorrectTile(p.getRow(), p.getColumn());
                }
            }
        }
        // Runs for every level, so the button looks match the wallet and the board either way.
        updateHintButtons();
    }

    /**
     * Store indices are zero-based: levelNumber is the next level and levelNumber - 1 this one.
     * Both states are read before anything is changed.
     */
    protected void saveLevelResult() {
        LevelState nextLevelState = levelStore.getLevelState(levelNumber);
        LevelState currentLevelState = levelStore.getLevelState(levelNumber - 1);

        // A level already passed (POINTS1 to POINTS3) just records this run's stars.
        if (currentLevelState == LevelState.POINTS1 || currentLevelState == LevelState.POINTS2
                || currentLevelState == LevelState.POINTS3) {
            levelStore.setStars(levelNumber - 1, stars);
        }
        // The next level is unlocked only if it was LOCKED; saveCurrentLevel gets levelNumber + 1,
        // the one-based number of that next level.
        if (nextLevelState == LevelState.LOCKED) {
            GamePrefs.saveCurrentLevel(getApplicationContext(), levelNumber + 1);
            levelStore.setLevelState(levelNumber, LevelState.UNLOCKED);
        }

        // First pass: coins equal to the stars (1 to 3) are added, the stars are stored and the
        // saved partial progress is cleared.
        if (currentLevelState == LevelState.UNLOCKED) {
            logLevelPassed();
            logLevelSelected();
            System.out.println("coinsCount = " + stars);
            wallet.addCoins(stars);

            levelStore.setStars(levelNumber - 1, stars);
            board.resetPreferences(getApplicationContext());
        }
    }

    /* start path animation from starting point up to finish point */
    protected void startPathAnimation(final ArrayList<PipeInfo> pipeInfos, int first) {
        // Stopping the clock freezes the star rating at the moment the path connected.
        if (timer != null) {
            timer.cancel();
        }


        logPackCompleted(levelNumber);
        inputLocked = true;
        // The result is saved before the animation, so it stays recorded if the user leaves
        // mid-flow.
        saveLevelResult();

        // Milestones form an else-if chain, so only the highest reached threshold is unlocked per
        // pass, e.g. 120 points unlocks only the 100 point one.
        if (levelStore.getPoints() >= 1000) {
            achievements.unlock("CgkIpue6uowOEAIQBg");
        } else if (levelStore.getPoints() >= 500) {
            achievements.unlock("CgkIpue6uowOEAIQBQ");
        } else if (levelStore.getPoints() >= 100) {
            achievements.unlock("CgkIpue6uowOEAIQBA");
        } else if (levelStore.getPoints() >= 50) {
            achievements.unlock("CgkIpue6uowOEAIQAw");
        } else if (levelStore.getPoints() >= 20) {
            achievements.unlock("CgkIpue6uowOEAIQAg");
        }

        final int count = pipeInfos.size();

        // Path tiles are snapped to their final angles before any flow animator draws on them.
        setImageRotations(pipeInfos);
        if (pipeInfos.size() >= 40) {
            achievements.unlock("CgkIpue6uowOEAIQBw");
        }
        tileAnimators = new TileAnimator[count];
        if (player != null && soundOn) {
            player.start();
        }
        // first is the path index the animation begins at.
        tileIndex = first;
        animTimer = new Timer();
        // Each period the UI thread starts one TileAnimator for pipeInfos[tileIndex] and advances;
        // once the index passes the path length the water sound stops.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tileIndex < tileAnimators.length) {
                            TileAnimator ta = new TileAnimator(flowScheduler, pipeInfos.get(tileIndex), rotations, tileViews, stars, valveView);
                            ta.start();
                        }
                        tileIndex++;
                    }
                });
                if (tileIndex >= count && player != null && player.isPlaying()) {
                    player.stop();
                }
                // Five extra ticks give the last animators time to run, e.g. a 12 pipe path shows
                // the result once tileIndex reaches 17.
                if (tileIndex >= count + 5) {
                    animTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A 200 ms pause on the UI thread before the result dialog.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            countLevelWithoutAd();
                            showLevelPassed();
                            animTimer = null;
                        }
                    });
                }
            }
        };
        animTimer.schedule(task, 0, flowScheduler.getPeriod());
    }

    /* create and add  tiles to screen */
    protected void createTiles() {
        // Fresh views are made for each level, and removeAllViews clears the rows of the previous
        // one.
        tileViews = new ImageView[rows][columns];
        boardLayout.removeAllViews();
        for (int i = 0; i < rows; i++) {
            final TableRow row = new TableRow(this);
            for (int j = 0; j < columns; j++) {
                tileViews[i][j] = new ImageView(this);
                // EMPTY_TUBE cells get a plain view as a spacer, with no drawable and no click
                // listener.
                if (board.getTile(i, j).getShape() != PipeShape.EMPTY_TUBE) {
                    tileViews[i][j].setBackgroundResource(pipeDrawables[board.getTile(i, j).getTypeCode() - 1]);
                    // The valve view sits in a RelativeLayout above valveView so both share one
                    // cell; each valve built resets stars to 3 and replaces valveView.
                    if (board.getTile(i, j).getShape() == PipeShape.VALVE) {
                        RelativeLayout valvelayout = new RelativeLayout(this);
                        valveView = new ImageView(this);
                        valveView.setBackgroundResource(R.drawable.valvebg_1);
                        stars = 3;
                        tileViews[i][j].setBackgroundResource(R.drawable.valve1);
                        valvelayout.addView(valveView, cellSize, cellSize);
                        valvelayout.addView(tileViews[i][j], cellSize, cellSize);
                        row.addView(valvelayout, cellSize, cellSize);
                    }
                    tileViews[i][j].setOnClickListener(this);
                }
                // Valve cells were already added through their wrapper layout.
                if (board.getTile(i, j).getShape() != PipeShape.VALVE) {
                    row.addView(tileViews[i][j], cellSize, cellSize);
                }
            }
            boardLayout.addView(row);
        }
        // Needs tileViews filled, so it runs after every row is added.
        applyInitialRotations();
    }

    /**
     * Every cell whose board type is EMPTY is made invisible and the hide animation played on it;
     * the work is posted to the UI thread.
     */
    public void hideEmptyTiles() {
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide);
        runOnUiThread(new Runnable() {
            @Override

            public void run() {
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < columns; j++) {
                        if (board.getTile(i, j).getType() == PipeType.EMPTY) {
                            Log.i("Hint", i + " " + j + " " + tileViews[i][j].getVisibility());
                            tileViews[i][j].clearAnimation();
                            tileViews[i][j].setVisibility(View.INVISIBLE);
                            tileViews[i][j].startAnimation(anim);
                        }
                    }
                }
            }
        });
    }

    /**
     * Animates the view into state r and records r as the UI rotation for that cell.
     */
    protected void setTileRotation(int i, int j, int r) {
        animateRotation(tileViews[i][j], r);
        rotations[i][j] = r;
    }

    /**
     * Values 0 to 3 play a 500 ms quarter turn ending at r × 90 degrees (1 turns 0 to 90, 0 turns
     * 270 to 360); any other value is an angle in degrees applied instantly, with 360 read as 0.
     */
    protected void animateRotation(View v, final int rotation) {
        // A software layer is set on the view before the rotation animation.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        RotateAnimation rotate;
        switch (rotation) {
            case 0:
                rotate = new RotateAnimation(270, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                break;
            case 1:
                rotate = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                break;
            case 2:
                rotate = new RotateAnimation(90, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                break;
            case 3:
                rotate = new RotateAnimation(180, 270, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);
                break;
            default:
                ((ImageView) v).setImageResource(android.R.color.transparent);
                // The image is cleared and the background detached, then the same background is
                // reattached after the instant animation starts.
                Drawable bg = v.getBackground();
                v.setBackgroundResource(0);
                int actualRotation = rotation == 360 ? 0 : rotation;
                RotateAnimation rotate2 = new RotateAnimation(0, actualRotation, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate2.setDuration(0);
                // Repeat count 0 plays it once; fill-after keeps the angle.
                rotate2.setRepeatCount(0);
                rotate2.setFillAfter(true);
                v.startAnimation(rotate2);

                // setBackground needs API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(bg);
                } else {
                    v.setBackgroundDrawable(bg);
                }
                return;
        }
        // Repeat count 0 plays the turn once; fill-after holds the final angle.
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);
        v.startAnimation(rotate);
    }

    /**
     * Before the path is found a tap turns one tile; after that a tap cancels the flow animation
     * and shows the result.
     */
    @Override
    public void onClick(View view) {
        if (!(pathFound)) {
            int i = 0;
            int j = 0;
            boolean found = false;
            // The labelled loop locates the tapped view on the grid and stops at the first match.
            search:
            for (i = 0; i < rows; i++) {
                for (j = 0; j < columns; j++) {
                    if (view.equals(tileViews[i][j])) {
                        // Frozen tiles ignore taps, except a frozen valve, which still turns.
                        if (board.isFrozen(i, j) && board.getTile(i, j).getShape() != PipeShape.VALVE) {
                            return;
                        }
                        Log.i("ij", i + " " + board.getTile(i, j));
                        // The UI count advances mod 4 (3 becomes 0) before the board is asked; the
                        // view only animates when the board answers ROTATED.
                        rotations[i][j] = (rotations[i][j] + 1) % 4;
                        found = true;
                        break search;
                    }
                }
            }
            // a view that is not on the board falls back to the first tile
            if (!found) {
                i = 0;
                j = 0;
            }
            // The board decides the outcome: ROTATED, PATH_FOUND or NO_PATH_FOUND.
            RotationResult result = board.rotateTile(i, j);
            if (result == RotationResult.ROTATED) {
                animateRotation(view, rotations[i][j]);
            }


            // On a connected path frozen tiles are restored, the path is taken from the board and
            // input is locked by the flow animation started at index 0.
            if (result == RotationResult.PATH_FOUND) {
                Log.i("You win is ", "true");
                unfreezeAll();
                ArrayList<PipeInfo> info = board.getPathVertices();
                for (PipeInfo pipeInfo : info) {
                    Log.i("PATH : ", pipeInfo.shape + " " + pipeInfo.direction + "  rotation: " + board.getTile(pipeInfo.row, pipeInfo.column).getState() + " " + rotations[pipeInfo.row][pipeInfo.column]);
                }
                pathFound = true;
                startPathAnimation(info, 0);
            }

            if (result == RotationResult.NO_PATH_FOUND) {
                Log.i("You win is ", "false");
            }
        } else {
            if (animTimer != null) {
                animTimer.cancel();
            }
            animTimer = null;
            showLevelPassed();

        }
    }

    /**
     * Sound is stopped on every call, but the dialog opens only once per level.
     */
    protected void showLevelPassed() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (levelPassedShown) {
            return;
        }
        levelPassedShown = true;
        LevelPassedDialog.showLevelPassed(this, levelNumber, levelState, stars);
    }

    /**
     * A result for request code 5 with RESULT_OK closes this screen; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * For each path pipe but the last, the view is first reset to angle 0 through the instant
     * branch of animateRotation, then a locked pipe gets a fixed view rotation chosen by its
     * direction and shape.
     */
    public void setImageRotations(ArrayList<PipeInfo> pipes) {
        System.out.println("SETIMAGEROTATIONS__");
        for (int i = 0; i < pipes.size() - 1; i++) {
            PipeInfo currentPipe = pipes.get(i);
            PipeInfo nextPipe = pipes.get(i + 1);
            int row = currentPipe.row;
            int column = currentPipe.column;
            // The valve keeps its own rotation and is not reset.
            if (currentPipe.shape != PipeShape.VALVE) {
                animateRotation(tileViews[row][column], 360);
            }
            // Pipes that are not locked keep the angle left by the reset.
            if (currentPipe.locked) {
                switch (currentPipe.direction) {
                    case UP:
                        switch (currentPipe.shape) {
                            case TUBE:
                                tileViews[row][column].setRotation(180);
                                break;
                            case ANGLE:
                                if (rotations[row][column] == 3) {
                                    tileViews[row][column].setRotation(270);
                                }
                                break;
                            // A double tube's background depends on whether the UI rotation is odd
                            // (1 or 3): going up or down, odd picks cross1; going left or right,
                            // odd picks cross1_back.
                            case DOUBLE_TUBE:
                                tileViews[row][column].setRotation(90);
                                if (rotations[row][column] != 0 && rotations[row][column] != 2) {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1);
                                } else {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1_back);
                                }

                                break;
                            // A double angle's angle depends on where the flow goes next, which is
                            // why nextPipe's direction is read; other next directions leave it
                            // unchanged.
                            case DOUBLE_ANGLE:
                                switch (nextPipe.direction) {
                                    case LEFT:
                                        tileViews[row][column].setRotation(180);
                                        break;
                                    case RIGHT:
                                        tileViews[row][column].setRotation(90);
                                        break;
                                }
                                break;
                        }
                        break;
                    case DOWN:
                        switch (currentPipe.shape) {
                            case TUBE:
                                tileViews[row][column].setRotation(0);
                                break;
                            // An angle pipe changes only for the listed rotation counts; other
                            // counts keep the reset angle.
                            case ANGLE:
                                if (rotations[row][column] == 2) {
                                    tileViews[row][column].setRotation(180);
                                } else if (rotations[row][column] == 1) {
                                    tileViews[row][column].setRotation(90);
                                }
                                break;
                            case DOUBLE_TUBE:
                                tileViews[row][column].setRotation(270);
                                if (rotations[row][column] != 0 && rotations[row][column] != 2) {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1);
                                } else {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1_back);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                switch (nextPipe.direction) {
                                    case LEFT:
                                        tileViews[row][column].setRotation(270);
                                        break;
                                    case RIGHT:
                                        tileViews[row][column].setRotation(0);
                                        break;
                                }
                                break;
                        }
                        break;
                    case LEFT:
                        switch (currentPipe.shape) {
                            case TUBE:
                                tileViews[row][column].setRotation(90);
                                break;
                            case ANGLE:
                                if (rotations[row][column] == 2) {
                                    tileViews[row][column].setRotation(180);
                                } else if (rotations[row][column] == 3) {
                                    tileViews[row][column].setRotation(270);
                                }
                                break;
                            case DOUBLE_TUBE:
                                if (rotations[row][column] != 0 && rotations[row][column] != 2) {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1_back);
                                } else {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                switch (nextPipe.direction) {
                                    case UP:
                                        tileViews[row][column].setRotation(0);
                                        break;
                                    case DOWN:
                                        tileViews[row][column].setRotation(90);
                                        break;
                                }
                                break;
                        }
                        break;
                    case RIGHT:
                        switch (currentPipe.shape) {
                            case TUBE:
                                tileViews[row][column].setRotation(-90);
                                break;
                            case ANGLE:
                                if (rotations[row][column] == 1) {
                                    tileViews[row][column].setRotation(90);
                                }
                                break;
                            case DOUBLE_TUBE:
                                tileViews[row][column].setRotation(180);
                                if (rotations[row][column] != 0 && rotations[row][column] != 2) {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1_back);
                                } else {
                                    tileViews[row][column].setBackgroundResource(R.drawable.cross1);
                                }
                                break;
                            case DOUBLE_ANGLE:
                                switch (nextPipe.direction) {
                                    case UP:
                                        tileViews[row][column].setRotation(270);
                                        break;
                                    case DOWN:
                                        tileViews[row][column].setRotation(180);
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
            System.out.println("Rotations = _____________________");
        }
    }

    /**
     * A not-ready check also logs a load failure event.
     */
    public boolean isUnityReady() {
        if (!UnityAds.isReady()) {
            logAdEvent("Hand_Mediation", "Failed to load", null, 1);
            return false;
        }
        return true;
    }


    /**
     * Readiness is checked again right before showing, and the dialog flag is cleared when no ad
     * can be shown.
     */
    public boolean showUnityAd() {
        if (UnityAds.isReady()) {
            logAdEvent("Hand_Mediation", "Unity", "started", 1);
            UnityAds.show(this);
            return true;
        } else {
            Toast.makeText(this, "Please try again later!", Toast.LENGTH_SHORT).show();
            videoDialogOpen = false;
            return false;
        }
    }


    void logAdEvent(String eventName, String parameterValue, String parameterType, int i) {

    }

    protected void logLevelPassed() {
        Bundle levelPassedParams = new Bundle();
        levelPassedParams.putInt("level_number", levelNumber - 1);
        levelPassedParams.putLong("time", seconds);

    }

    protected void logLevelSelected() {
        Bundle bundle = new Bundle();
        bundle.putInt("level", levelNumber - 1);

    }



    private void logAction(String actionType, String actionResult) {
        Bundle params = new Bundle();
        params.putString("action_type", actionType);
        params.putString("action_result", actionResult);

    }

    private void logItem(String itemName, int amount) {
        Bundle params = new Bundle();
        params.putString("item_name", itemName);
        params.putInt("value", amount);

        params.clear();
        params.putString("level_number", levelNumber + "");
        params.putString("item_name", itemName);
    }

    /**
     * Only level numbers that close a pack are matched: 16 is pack 1, 80 pack 5, 544 pack 34, so
     * the pack is the level divided by 16; other numbers fall through.
     */
    private void logPackCompleted(int packNumber) {
        switch (packNumber) {
            case 16:
                String.format("Pack_%d_completed", 1);
                break;
            case 32:
                String.format("Pack_%d_completed", 2);
                break;
            case 48:
                String.format("Pack_%d_completed", 3);
                break;
            case 80:
                String.format("Pack_%d_completed", 5);
                break;
            case 160:
                String.format("Pack_%d_completed", 10);
                break;
            case 256:
                String.format("Pack_%d_completed", 16);
                break;
            case 320:
                String.format("Pack_%d_completed", 20);
                break;
            case 400:
                String.format("Pack_%d_completed", 25);
                break;
            case 416:
                String.format("Pack_%d_completed", 26);
                break;
            case 448:
                String.format("Pack_%d_completed", 28);
                break;
            case 480:
                String.format("Pack_%d_completed", 30);
                break;
            case 512:
                String.format("Pack_%d_completed", 32);
                break;
            case 544:
                String.format("Pack_%d_completed", 34);
                break;

        }
    }

    /**
     * Ad start and error clear the dialog flag; a completed video pays through rewardCoins.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {
            Log.d("UnityAd", "ready");
        }

        @Override
        public void onUnityAdsStart(String s) {
            setVideoDialogOpen(false);
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            Log.d("UnityAd", "finishState " + finishState.toString());
            if (finishState == UnityAds.FinishState.COMPLETED) {
                rewardCoins();
            } else {
                // A skipped or failed video pays nothing but still advances after a first
                // completion, so the player is not left on the solved board.
                if (isFirstCompletion()) {
                    nextLevel();
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            setVideoDialogOpen(false);
        }
    }

    private class EmptyAdCallback {

        public void onEvent() {
        }

        public void onEvent(Object param) {
        }
    }

    /**
     * Handles a second ad source the same way: a playable end pays through rewardAfterVideo,
     * otherwise a first completion just advances on the UI thread.
     */
    private class VungleAdListener {

        public void onAdEnd(boolean playable, boolean skippable) {
            Log.i("VUNGLE", "onAdEnd");


            if (playable) {
                logAdEvent("Hand_Mediation", "Vungle", "rewarded", 1);
                rewardAfterVideo();
            } else {
                System.out.println("activity recreate");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFirstCompletion()) {
                            nextLevel();
                        }
                    }
                });
            }


        }

        public void onAdStart() {
            Log.i("VUNGLE", "onAdStart");

            // Clears the flag as soon as the ad starts, as onUnityAdsStart does.
            setVideoDialogOpen(false);
        }

        public void onAdUnavailable(String reason) {
            Log.i("VUNGLE", "onAdUnavailable");

        }

        public void onAdPlayableChanged(boolean isAdPlayable) {
            Log.i("VUNGLE", "onAdPlayableChanged " + isAdPlayable);

        }

        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            Log.i("VUNGLE", "onVideoView " + isCompletedView);

        }

    }


}
