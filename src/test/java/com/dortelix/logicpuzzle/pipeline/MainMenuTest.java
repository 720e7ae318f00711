/*
 * Starts the main menu the way the launcher does. It checks the splash and the button layout, the
 * reminder alarm, the once-a-day reward, and the coins brought by the reminder notification. It
 * also checks the rate dialog online and offline, the new-game promotion, and the Facebook invite.
 * Coins are read from the wallet under the app package, and started activities are read from the
 * Robolectric queue.
 */
package com.dortelix.logicpuzzle.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.facebook.FacebookStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void resetFacebook() {
        // Restores the failing Facebook answer after the invite test switches it on.
        FacebookStandIn.setAnswer(false);
    }

    private MainMenu start(Intent intent) {
        // Only create and start run first, so the splash fragment can be seen before the rest of
        // the life cycle.
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class, intent).create().start();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("splash"));
        // Window focus is passed in explicitly as the last step, after the activity is visible.
        MainMenu menu = controller.postCreate(null).resume().visible().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private MainMenu startFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent proves MainMenu is the activity the manifest declares for
        // it.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainMenu.class.getName(), info.activityInfo.name);
        return start(launcher.setClassName(app, info.activityInfo.name));
    }

    private int coins() {
        return new Wallet("com.logicpuzzle.connectpipes.plumber", app).getCoins();
    }

    private Intent lastStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherIntentStartsMainMenuWithItsButtons() {
        MainMenu menu = startFromLauncher();
        for (int id : new int[]{R.id.playButton, R.id.helpButton, R.id.rateButton, R.id.moreGamesButton, R.id.dailyPuzzlesButton}) {
            View button = menu.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // A positive layout width shows each button was sized, not just inflated.
            assertTrue(button.getLayoutParams().width > 0);
        }
        assertTrue(((AnimationDrawable) ((ImageView) menu.findViewById(R.id.logoImageView)).getDrawable()).isRunning());
    }

    @Test
    public void startSetsTheReminderTwoDaysAheadAt19() {
        startFromLauncher();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar fire = Calendar.getInstance();
        fire.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        Calendar expected = Calendar.getInstance();
        // The expected day is two days ahead; the hour must be 19.
        expected.add(Calendar.DATE, 2);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), fire.get(Calendar.DAY_OF_YEAR));
        assertEquals(19, fire.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void firstStartOfTheDayShowsTheDailyRewardOnceAfterTheSplash() {
        MainMenu menu = startFromLauncher();
        // A first start leaves 210 coins in the wallet.
        assertEquals(210, coins());
        // Advances the looper clock by four seconds so the delayed reward, shown after the splash,
        // is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        DialogFragment reward = (DialogFragment) menu.getFragmentManager().findFragmentByTag("rewardDialog");
        assertTrue(reward instanceof com.dortelix.logicpuzzle.pipeline.daily.RewardDialog);
        assertFalse(reward.isCancelable());

        // A second start on the same day adds no coins and shows no reward.
        MainMenu again = startFromLauncher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(210, coins());
        assertNull(again.getFragmentManager().findFragmentByTag("rewardDialog"));
    }

    @Test
    public void reminderNotificationOpensTheMenuWithFortyCoinsOnceADay() throws Exception {
        startFromLauncher();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm's pending intent posts the reminder notification.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(11101001);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        MainMenu menu = start(opened);
        // Opening the menu from the notification adds 40 to the 210, shows the bonus dialog and
        // clears the notification.
        assertEquals(250, coins());
        assertNotNull(menu.getFragmentManager().findFragmentByTag("Bonus Coins"));
        assertNull(shadowOf(manager).getNotification(11101001));
        // A copy of the same intent pays nothing more that day.
        start(new Intent(opened));
        assertEquals(250, coins());
    }

    @Test
    public void rateOpensTheStoreOnlineAndTellsOfNoConnectionOffline() {
        MainMenu menu = startFromLauncher();
        menu.findViewById(R.id.rateButton).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // "Not now" only closes the dialog.
        rate.findViewById(R.id.not_now_button).performClick();
        assertFalse(rate.isShowing());

        menu.findViewById(R.id.rateButton).performClick();
        rate = ShadowDialog.getLatestDialog();
        // With no active network the rate tap shows a toast and the dialog stays open. The rated
        // flag is still stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rate.findViewById(R.id.rateButton).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        assertTrue(app.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.RATE_NAME", Context.MODE_PRIVATE)
                .getBoolean("com.logicpuzzle.connectpipes.plumber.APP_RATED", false));
        rate.findViewById(R.id.closeButton).performClick();
        assertFalse(rate.isShowing());
    }

    @Test
    public void rateOnlineOpensTheStorePageAndDeveloperButtonTheDeveloperPage() {
        MainMenu menu = startFromLauncher();
        menu.findViewById(R.id.rateButton).performClick();
        // The default shadow network is connected, so Rate starts the app's store page and closes
        // the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateButton).performClick();
        assertEquals("market://details?id=com.logicpuzzle.connectpipes.plumber", lastStarted(menu).getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        menu.findViewById(R.id.playServicesButton).performClick();
        assertTrue(lastStarted(menu).getDataString().contains("store/apps/developer?id="));
    }

    @Test
    public void newGamePromotionShowsTheFirstGameNotInstalledAndOpensItsStorePage() {
        PackageInfo installed = new PackageInfo();
        // The first promoted game is installed, so the promotion shows the next game that is not.
        installed.packageName = "com.samplestudio.blockslide";
        shadowOf(app.getPackageManager()).installPackage(installed);
        MainMenu menu = startFromLauncher();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.newGameIconImage).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.newGameText).getVisibility());
        menu.findViewById(R.id.newGameLayout).performClick();
        assertEquals("market://details?id=com.samplestudio.numberlinks", lastStarted(menu).getDataString());
    }

    @Test
    public void inviteHandsTheInviteToFacebookAndLogsACancel() {
        MainMenu menu = startFromLauncher();
        menu.findViewById(R.id.fbButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog invite = (android.app.AlertDialog) ((DialogFragment) menu.getFragmentManager().findFragmentByTag("invite")).getDialog();
        // With the answer false the login is cancelled and logged under two tags.
        invite.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login cancel 1", ShadowLog.getLogsForTag("Facebook").get(0).msg);
        assertEquals("cancel", ShadowLog.getLogsForTag("login").get(0).msg);

        FacebookStandIn.setAnswer(true);
        menu.findViewById(R.id.fbButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        invite = (android.app.AlertDialog) ((DialogFragment) menu.getFragmentManager().findFragmentByTag("invite")).getDialog();
        invite.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FacebookStandIn.isLoggedIn());
        // The Facebook tag still holds only the earlier cancel, so a successful login adds no
        // entry under it.
        assertEquals(1, ShadowLog.getLogsForTag("Facebook").size());
    }
}
