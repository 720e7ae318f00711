/*
 * Runs the main menu screen. It wires each button to its screen, grants a 40-coin bonus at most
 * once per day when opened from the notification, sizes views from the display size, and sets a
 * reminder alarm on each start. The daily reward dialog opens only after both onRewardReady and
 * onCurrentDayReceived have run, in either order. If showing it throws, it is retried on the next
 * onResume. Play shows an interstitial when one is loaded and opens the packages menu on the
 * following resume; without a loaded ad it opens the packages menu at once.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admatrix.interstitial.MatrixInterstitialAd;
import com.dortelix.logicpuzzle.pipeline.daily.DailyPuzzlesActivity;
import com.dortelix.logicpuzzle.pipeline.daily.DailyRewardScheduler;
import com.dortelix.logicpuzzle.pipeline.dialogs.AnalyticsLogger;
import com.dortelix.logicpuzzle.pipeline.dialogs.RateDialog;
import com.dortelix.logicpuzzle.pipeline.dialogs.RewardDialog;
import com.dortelix.logicpuzzle.pipeline.housing_ad.InstalledGameInfo;
import com.dortelix.logicpuzzle.pipeline.housing_ad.MoreGames;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;
import com.dortelix.logicpuzzle.pipeline.packages_menu.PackagesMenuActivity;

import java.util.Calendar;

public class MainMenu extends FragmentActivity {

    private Button playButton;
    private Button helpButton;
    private Button moreGamesButton;
    private Button rateButton;
    private Button playServicesButton;
    private ImageView logoImageView;
    private Button fbButton;
    private Button dailyPuzzlesButton;
    private RelativeLayout newGameLayout;
    private ImageView newGameIconImage;

    /**
     * Set when onCurrentDayReceived could not show the reward dialog; onResume clears it and shows
     * the dialog then.
     */
    private boolean rewardDialogPending = false;

    /**
     * Day delivered by onCurrentDayReceived and passed to the reward dialog under "currentDay"; it
     * stays 0 until that call.
     */
    private int currentDay = 0;

    private MatrixInterstitialAd playInterstitial;
    /**
     * The two halves of the reward trigger: each callback sets its own flag and shows the dialog
     * only if the other flag is already set, so the order of the calls does not matter.
     */
    private boolean currentDayLoaded = false, rewardTriggerReady = false;

    /**
     * True from the moment the play interstitial is shown until the next onResume, which clears it
     * and opens the packages menu.
     */
    private boolean isInterstitialPlayShowed = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_layout);
        preloadAd();

        // The wallet is built before the notification check because the bonus coins go into it
        // there, and the same instance is later handed to DailyRewardScheduler.
        final Wallet wallet = new Wallet("com.logicpuzzle.connectpipes.plumber", getApplicationContext(), 200);

        Intent intent = getIntent();

        // Carries the extra set on a notification launch; a normal launch lacks it and reads
        // false.
        boolean isFromBefore = intent.getBooleanExtra("com.logicpuzzle.connectpipes.plumber.isfromnotification", false);
        Log.i("Notification : ", "isFromBefore = " + isFromBefore);
        if (isFromBefore) {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
            long lastRewardTimeInMilisecond = preferences.getLong("com.logicpuzzle.connectpipes.plumber.lastrewardtime", 0);
            long currentTimeInMilisecond = System.currentTimeMillis();
            // Integer division by one day's milliseconds grants the bonus only after at least 24
            // full hours. For example, 30 hours elapsed gives 1, so the bonus is granted; 23 hours
            // gives 0, so it is only logged. A missing stored time reads as 0, so a first
            // notification launch qualifies.
            if (((currentTimeInMilisecond - lastRewardTimeInMilisecond) / DateUtils.DAY_IN_MILLIS) >= 1) {
                RewardDialog rewardDialog = new RewardDialog();
                rewardDialog.setReward(getString(R.string.youhavegot) + " 40 " + getString(R.string.coins));
                rewardDialog.show(getFragmentManager(), "Bonus Coins");
                // Besides the stored-time guard, clearing the flag makes later reads of this
                // intent object return false, which the next log line reports.
                intent.removeExtra("com.logicpuzzle.connectpipes.plumber.isfromnotification");

                boolean isFromAfter = intent.getBooleanExtra("com.logicpuzzle.connectpipes.plumber.isfromnotification", false);
                Log.i("Notification : ", "isFromAfter = " + isFromAfter);
                // Loads the wallet's coins and then adds the 40-coin bonus, the same amount the
                // dialog above announces.
                wallet.loadCoins();
                wallet.addCoins(40);

                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the notification with this id once the bonus has been granted.
                manager.cancel(11101001);

                SharedPreferences.Editor editor = preferences.edit();
                // Storing the grant time starts a new 24-hour window for the check above. apply
                // writes in the background.
                editor.putLong("com.logicpuzzle.connectpipes.plumber.lastrewardtime", currentTimeInMilisecond);
                editor.apply();
            } else {
                // A notification launch within a day of the last grant gets nothing; only the
                // elapsed seconds are logged.
                Log.i("Notification : ", "Double Reward " + ((currentTimeInMilisecond - lastRewardTimeInMilisecond) / 1000));
            }
        }

        playButton = (Button) findViewById(R.id.playButton);
        dailyPuzzlesButton = (Button) findViewById(R.id.dailyPuzzlesButton);
        helpButton = (Button) findViewById(R.id.helpButton);
        moreGamesButton = (Button) findViewById(R.id.moreGamesButton);
        rateButton = (Button) findViewById(R.id.rateButton);
        playServicesButton = (Button) findViewById(R.id.playServicesButton);
        logoImageView = (ImageView) findViewById(R.id.logoImageView);
        fbButton = (Button) findViewById(R.id.fbButton);
        newGameLayout = (RelativeLayout) findViewById(R.id.newGameLayout);
        newGameIconImage = (ImageView) findViewById(R.id.newGameIconImage);

        // onWindowFocusChanged casts this drawable to AnimationDrawable, so this resource must
        // stay an animation list.
        logoImageView.setImageResource(R.drawable.logo_anim);

        initLayoutHook();

        dailyPuzzlesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("item_name", "Clicked: dailyPuzzlesButton");

                startActivity(new Intent(MainMenu.this, DailyPuzzlesActivity.class));
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPlayInterstitial();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RateDialog.showRateDialog(MainMenu.this);
            }
        });

        moreGamesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainMenu.this, MoreGames.class);
                startActivity(intent);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Help opens the training screen at level 1 of the "simple" group, marked as
                // launched from the main menu.
                Intent intent = new Intent(MainMenu.this, TrainingScreenGamePlay.class);
                intent.putExtra("com.logicpuzzle.connectpipes.plumber.levelgroup", "simple");
                intent.putExtra("com.logicpuzzle.connectpipes.plumber.levelnum", 1);
                intent.putExtra("is_from_main_menu", true);
                startActivity(intent);
            }
        });

        playServicesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A failure to start the view intent, such as no app handling it, is caught so the
                // tap only prints the stack trace.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        fbButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger dialog = new AnalyticsLogger();
                dialog.show(getFragmentManager(), "invite");
            }
        });

        // Must run after all the findViewById calls above, because it reads and edits those views'
        // layout params.
        setupLayout();

        // The splash's end, together with the scheduler's day, opens the daily reward dialog.
        if (savedInstanceState == null) {
            // Shown only on a first creation, so a recreated activity with saved state does not
            // show the splash again.
            new SplashDialogFragment().show(getFragmentManager(), "splash");
        }
        // Promotes the first game that MoreGames reports as not installed; null leaves the badge
        // untouched.
        InstalledGameInfo newGame = MoreGames.firstNotInstalled(this);
        if (newGame != null) {
            showNewGameAd(newGame);
        }

        DailyRewardScheduler dailyRewardScheduler = new DailyRewardScheduler(this, wallet);
        dailyRewardScheduler.schedule();
    }

    /**
     * When an ad is loaded, it is marked shown, displayed and reloaded for the next tap, and the
     * packages menu opens later from onResume. Otherwise the packages menu opens immediately.
     */
    private void showPlayInterstitial(){
        if (playInterstitial != null && playInterstitial.isAdLoaded()) {
            isInterstitialPlayShowed=true;
            playInterstitial.show();
            playInterstitial.reload();
        } else
            startPackagesMenuActivity();
    }

    /**
     * Called on every resume. If the play interstitial was shown, this clears the flag and opens
     * the packages menu, so Play completes when this activity returns to the front.
     */
    private void initPreloadAppOnResume() {
        if (playInterstitial != null){
            if (isInterstitialPlayShowed){
                isInterstitialPlayShowed=false;
                startPackagesMenuActivity();
            }

        }
    }

    private void startPackagesMenuActivity(){
        startActivity(new Intent(MainMenu.this, PackagesMenuActivity.class));
    }

    /*
    *****************************************************************************************
    * Layout hooks
    ******************************************************************************************
     */

    private boolean isBlockAdOnIncentiveUser() {
        return false;
    }

    private void initLayoutHook() {
    }


    private void preloadAd() {
    }

    /**
     * Sizes come from ScreenMetrics, which updateScreenMetrics fills with the current display size
     * first. Each cast requires the view's parent to be the layout type named.
     */
    @SuppressLint("WrongViewCast")
    private void setupLayout() {
        updateScreenMetrics();

        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();

        RelativeLayout.LayoutParams dailyPuzzlesParams = (RelativeLayout.LayoutParams) dailyPuzzlesButton.getLayoutParams();
        LinearLayout.LayoutParams moreGamesButtonParams = (LinearLayout.LayoutParams) moreGamesButton.getLayoutParams();
        LinearLayout.LayoutParams helpButtonParams = (LinearLayout.LayoutParams) helpButton.getLayoutParams();
        LinearLayout.LayoutParams playServicesParams = (LinearLayout.LayoutParams) playServicesButton.getLayoutParams();
        LinearLayout.LayoutParams rateGamesParams = (LinearLayout.LayoutParams) rateButton.getLayoutParams();

        RelativeLayout.LayoutParams fbParams = (RelativeLayout.LayoutParams) fbButton.getLayoutParams();

        logoParams.height = ScreenMetrics.scaleHeight(25);
        logoParams.width = ScreenMetrics.scaleWidth(83);
        logoParams.topMargin = ScreenMetrics.scaleHeight(20);

        playParams.height = ScreenMetrics.scaleHeight(20);
        playParams.width = ScreenMetrics.scaleWidth(43);
        // Places the button's bottom edge at mid-screen, measured from the parent's top. For
        // example, a 1920 px screen and a 200 px button give a margin of 960 - 200 = 760.
        playParams.topMargin = ScreenMetrics.getScreenHeight() / 2 - playParams.height;

        dailyPuzzlesParams.height = ScreenMetrics.scaleHeight(20);
        dailyPuzzlesParams.width = ScreenMetrics.scaleWidth(43);

        // The four secondary buttons share Play's scaled width and height.
        int buttonW = ScreenMetrics.scaleWidth(43);
        int buttonH = ScreenMetrics.scaleHeight(20);

        moreGamesButtonParams.width = buttonW;
        helpButtonParams.width = buttonW;
        playServicesParams.width = buttonW;
        rateGamesParams.width = buttonW;

        moreGamesButtonParams.height = buttonH;
        helpButtonParams.height = buttonH;
        playServicesParams.height = buttonH;
        rateGamesParams.height = buttonH;

        // The fb button is square, half a button wide, and inset by half a button height from the
        // top and right. For example, buttonW 400 and buttonH 200 give 200 x 200 with margins of
        // 100.
        fbParams.height = fbParams.width = buttonW / 2;
        fbParams.topMargin = buttonH / 2;
        fbParams.rightMargin = buttonH / 2;

        Typeface newGameFont = Typeface.createFromAsset(getAssets(), "fonts/DimboRegular.ttf");

        int buttonScaledH = ScreenMetrics.scaleHeight(20);

        RelativeLayout.LayoutParams newGameLayoutParams = (RelativeLayout.LayoutParams) newGameLayout.getLayoutParams();
        newGameLayoutParams.rightMargin = ScreenMetrics.scaleMargin(3);

        RelativeLayout.LayoutParams newGameImageParams = (RelativeLayout.LayoutParams) findViewById(R.id.newGameIconImage).getLayoutParams();
        // The badge icon is 60% of the scaled button height, truncated by the cast; 205 gives
        // (int) 123.0 = 123.
        newGameImageParams.height = newGameImageParams.width = (int) (buttonScaledH * 0.6f);

        TextView newGameText = (TextView) findViewById(R.id.newGameText);
        newGameText.setTextSize(ScreenMetrics.scaleTextSize(getWindowManager(), 18));
        newGameText.setTypeface(newGameFont);

    }

    /*
   *****************************************************************************************
   * Overriden default lifecycle events
   ******************************************************************************************
    */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
        if (isFinishing()) {
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Order on resume: any navigation left pending by the interstitial, then the metrics refresh,
     * then a reward dialog deferred from onCurrentDayReceived.
     */
    protected void onResume() {
        super.onResume();
        initPreloadAppOnResume();
        updateScreenMetrics();

        if (rewardDialogPending) {
            rewardDialogPending = false;
            showRewardDialog();
        }
    }

    /**
     * Stores the default display's pixel width and height in ScreenMetrics, which every scale call
     * in setupLayout reads.
     */
    private void updateScreenMetrics() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ScreenMetrics.setScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }

    /**
     * The logo animation starts here, when the window is attached, rather than in onCreate. It is
     * set to loop and started on every focus change, whether focus is gained or lost.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AnimationDrawable loadingAnimaton = (AnimationDrawable) logoImageView.getDrawable();
        loadingAnimaton.setOneShot(false);
        loadingAnimaton.start();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;

    }

    /**
     * Each start replaces the single reminder alarm rather than adding one: the same action,
     * request code 100 and FLAG_UPDATE_CURRENT yield the same PendingIntent. The time is two days
     * ahead at hour 19, keeping the current minutes and seconds; a start at 10:15:30 fires two
     * days later at 19:15:30.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent("com.logicpuzzle.connectpipes.plumber.notification");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 19);

        Log.i("CALENDAR", calendar.getTime().toString());

        // From KitKat on, set is inexact, so setExact is used to fire at the computed time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        else {
            manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            Log.i("CALENDAR OLD", calendar.getTime().toString());
        }
    }

    private void playNewGameAnimation() {
        Animation newGameIconAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.new_game_icon_scale_anim);
        newGameLayout.startAnimation(newGameIconAnimation);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * First half of the reward trigger; the dialog opens here only if the current day has already
     * arrived.
     */
    public void onRewardReady() {
        rewardTriggerReady = true;
        if (currentDayLoaded) showRewardDialog();
    }

    /**
     * Uses the RewardDialog from the daily package rather than the imported one. It is not
     * cancelable, so it has to be closed through its own controls.
     */
    private void showRewardDialog() {
        com.dortelix.logicpuzzle.pipeline.daily.RewardDialog rewardDialog = new com.dortelix.logicpuzzle.pipeline.daily.RewardDialog();
        rewardDialog.setCancelable(false);
        rewardDialog.show(getFragmentManager(), "rewardDialog");

        Bundle args = new Bundle();
        args.putInt("currentDay", currentDay);
        rewardDialog.setArguments(args);
    }

    /**
     * Posts to the UI thread so callers on other threads can use it. Nothing is shown, and no
     * click handler is set, when the icon is null.
     */
    public void showNewGameAd(final InstalledGameInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info.icon != null) {
                    newGameIconImage.setImageBitmap(info.icon);
                    newGameIconImage.setVisibility(View.VISIBLE);
                    findViewById(R.id.newGameText).setVisibility(View.VISIBLE);

                    playNewGameAnimation();

                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", "Shown: " + info.title);

                    newGameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The package name is the text after the first '=': a url ending in
                            // id=org.sample.game gives org.sample.game. With no '=', indexOf
                            // returns -1 and the whole trimmed url is used.
                            int startIndex = info.url.indexOf('=');
                            String packageName = info.url.substring(startIndex + 1).trim();

                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", "Clicked: " + info.title);

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reveals the daily puzzles button and stores count in AdCounter.count, both on the UI thread.
     */
    public void showDailyButton(final int count){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dailyPuzzlesButton.setVisibility(View.VISIBLE);
                AdCounter.count = count;
            }
        });
    }

    /**
     * Second half of the reward trigger. If showing the dialog throws, for example because the
     * activity's state is already saved, the pending flag defers the dialog to the next onResume.
     */
    public void onCurrentDayReceived(final int day) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentDayLoaded = true;
                currentDay = day;

                Bundle bundle = new Bundle();
                bundle.putString("item_name", ("current_day_" + currentDay));

                if (rewardTriggerReady) {
                    try {
                        showRewardDialog();
                    } catch (Exception ex) {
                        rewardDialogPending = true;
                    }
                }
            }
        });
    }
}
