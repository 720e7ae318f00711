/*
 * Builds and shows the end-of-level popup from one static call, sizing its views in code with
 * ScreenMetrics after the display size is handed to it. The level state and coin count choose
 * which images or text appear. The activity's type chooses what the buttons do: a training screen
 * finishes and starts DorteLixPlay at the next level, while a DorteLixPlay activity moves on with
 * nextLevel or plays a Unity video ad. The dialog cannot be cancelled, so it closes only through
 * its buttons.
 */
package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelix.logicpuzzle.pipeline.GamePrefs;
import com.dortelix.logicpuzzle.pipeline.LevelStore;
import com.dortelix.logicpuzzle.pipeline.DorteLixPlay;
import com.dortelix.logicpuzzle.pipeline.R;
import com.dortelix.logicpuzzle.pipeline.TrainingScreenGamePlay;
import com.dortelix.logicpuzzle.pipeline.daily.DailyPuzzlesGamePlay;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;

public class LevelPassedDialog extends DialogFragment
{
    /**
     * The activity must be a TrainingScreenGamePlay or a DorteLixPlay, because every
     * non-training path casts it to DorteLixPlay. An UNLOCKED state shows coin and points
     * images. Any other state hides the coin image and the double-reward button and shows the
     * passed text instead.
     */
    public static void showLevelPassed(final Activity activity, final int levelNumber, LevelStore.LevelState levelState, int coins)
    {
        // The display's pixel size reaches ScreenMetrics before any scale call below, so every
        // size in this dialog is computed for the current screen.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ScreenMetrics.setScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
        GamePrefs.getCurrentLevel(activity.getApplicationContext());
        // isTraining decides the button behaviour below: training hides the double-reward button
        // and makes Next start a new DorteLixPlay, while any other activity is cast to
        // DorteLixPlay.
        final boolean isTraining = activity instanceof TrainingScreenGamePlay;
        final boolean isDaily = activity instanceof DailyPuzzlesGamePlay;

        View layout = activity.getLayoutInflater().inflate(R.layout.level_passed_dialog, null);
        // Alpha 0 hides the inflated layout's own background drawable.
        layout.getBackground().setAlpha(0);
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout);

        // The colour's own alpha is zero and setAlpha only scales that alpha, so the window
        // background stays fully transparent and only the layout's child views are drawn.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        colorDrawable.setAlpha(255);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        // The height also comes from scaleWidth, so the dialog keeps a 90 to 60 width-to-height
        // ratio whatever the screen's aspect.
        int dialogWidth = ScreenMetrics.scaleWidth(90);
        int dialogHeight = ScreenMetrics.scaleWidth(60);

        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        Button tenTimesButton = (Button) layout.findViewById(R.id.tenTimesButton);
        // The layout is already the dialog's content view, so a lookup on the dialog finds the
        // same views as a lookup on layout.
        ImageView coinsImageView = (ImageView) dialog.findViewById(R.id.coinsImageView);
        TextView pointsText = (TextView) dialog.findViewById(R.id.pointsText);
        ImageView pointsImageView = (ImageView) dialog.findViewById(R.id.pointsImageView);

        // The coin count picks a matching pair of images, for example 2 coins gives coin2 and
        // points20; a count other than 1, 2 or 3 leaves both images as the layout defines them.
        if(levelState == LevelStore.LevelState.UNLOCKED)
        {
            pointsText.setVisibility(View.GONE);
            switch(coins)
            {
                case 1:
                    coinsImageView.setImageResource(R.drawable.coin1);
                    pointsImageView.setBackgroundResource(R.drawable.points10);
                    break;
                case 2:
                    coinsImageView.setImageResource(R.drawable.coin2);
                    pointsImageView.setBackgroundResource(R.drawable.points20);
                    break;
                case 3:
                    coinsImageView.setImageResource(R.drawable.coin3);
                    pointsImageView.setBackgroundResource(R.drawable.points30);
                    break;
            }
        }
        else
        {
            tenTimesButton.setVisibility(View.GONE);
            dialog.findViewById(R.id.coinsImageView).setVisibility(View.GONE);
            pointsText.setVisibility(View.VISIBLE);
            // In this branch the coins argument is not used at all.
            pointsText.setText(activity.getResources().getString(R.string.passed_text));
        }

        // Training never offers the double reward. Elsewhere it is offered only while
        // isUnityReady is true.
        if (isTraining)
        {
            tenTimesButton.setVisibility(View.GONE);
        }

        // The cast runs only when isTraining is false, so a training screen is never treated as
        // DorteLixPlay here.
        if (!isTraining && !((DorteLixPlay)activity).isUnityReady())
        {
            tenTimesButton.setVisibility(View.GONE);
        }

        tenTimesButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The isShowing guard stops a second tap from dismissing again and doubling twice.
                // isUnityReady is checked again at tap time rather than trusting the check made
                // when the dialog was built.
                if (dialog.isShowing())
                {
                    // Dismissing first means the ad plays with the dialog gone; if Unity is no
                    // longer ready, the tap only closes the dialog.
                    dialog.dismiss();
                    if (((DorteLixPlay)activity).isUnityReady())
                    {
                        ((DorteLixPlay)activity).showUnityVideoAd();
                    }
                }
            }
        });

        layout.findViewById(R.id.nextButton).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                dialog.dismiss();
                // From training, a levelNumber of 4 starts DorteLixPlay at level 5 in the "simple"
                // group; finish only schedules the training screen's close, so it can still start
                // the next screen right after.
                if (isTraining)
                {
                    activity.finish();
                    Intent intent = new Intent(activity, DorteLixPlay.class);
                    intent.putExtra("com.logicpuzzle.connectpipes.plumber.levelnum", levelNumber + 1);
                    intent.putExtra("com.logicpuzzle.connectpipes.plumber.levelgroup", "simple");
                    activity.startActivity(intent);
                }
                else
                {
                    ((DorteLixPlay)activity).nextLevel();
                }
            }
        });

        // The coin and points images share these two values, so both get the same box.
        int coinsSize = ScreenMetrics.scaleWidth(20);
        int coinsHeight = ScreenMetrics.scaleHeight(10);

        Button closeButton = (Button) layout.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The isShowing guard makes a repeated tap do nothing; the first tap closes the
                // dialog and finishes the activity.
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                    activity.finish();
                }
            }
        });

        int buttonHeight = ScreenMetrics.scaleHeight(10);
        int buttonWidth = ScreenMetrics.scaleWidth(25);

        int spacingValue = ScreenMetrics.scaleMargin(3);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.coinsAndPointsLayout).getLayoutParams();
        // The three bands split the dialog height into one half for images, one quarter for
        // buttons and one quarter for the title; integer division can fall short, so a height of
        // 601 gives 300 + 150 + 150.
        layoutParams.height = dialogHeight/2; // upper layout height
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        layoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.buttonsLayout).getLayoutParams();
        layoutParams.height = dialogHeight/4; // bottom buttons height
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        RelativeLayout.LayoutParams levelPassedLayoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.levelPassedLayout).getLayoutParams();
        levelPassedLayoutParams.height = dialogHeight/4;
        levelPassedLayoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        int closeButtonSize = ScreenMetrics.scaleHeight(10);

        layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.width = closeButtonSize;
        layoutParams.height = closeButtonSize;

        TextView levelPassedTextView = (TextView) layout.findViewById(R.id.levelPassedTextView);
        levelPassedTextView.setTextSize(ScreenMetrics.scaleTextSize(activity.getWindowManager(), 24));
        layoutParams = (RelativeLayout.LayoutParams) levelPassedTextView.getLayoutParams();
        // The title sits 40 percent of the way down its band, so a band height of 150 gives a top
        // margin of 60.
        layoutParams.topMargin = (int)(levelPassedLayoutParams.height*0.4f);

        TextView pointsTxt = (TextView) layout.findViewById(R.id.pointsText);
        // ScrollingMovementMethod lets the passed text scroll inside its box when it does not fit
        // at the scaled size.
        pointsTxt.setMovementMethod(new ScrollingMovementMethod());
        pointsTxt.setTextSize(ScreenMetrics.scaleTextSize(activity.getWindowManager(), 24));

        ImageView coinImg = (ImageView) layout.findViewById(R.id.coinsImageView);
        RelativeLayout.LayoutParams coinLayoutParams = (RelativeLayout.LayoutParams) coinImg.getLayoutParams();
        coinLayoutParams.width = coinsSize;
        coinLayoutParams.height = coinsHeight;
        ImageView pointsImg = (ImageView) layout.findViewById(R.id.pointsImageView);
        RelativeLayout.LayoutParams pointsLayoutParams = (RelativeLayout.LayoutParams) pointsImg.getLayoutParams();
        pointsLayoutParams.width = coinsSize;
        pointsLayoutParams.height = coinsHeight;

        // The width left after both images is split into four shares; the coin gets one on its
        // left and the points image one on its right. A width of 900 and an image width of 180
        // give (900 - 360) / 4 = 135.
        int marginValue = (dialogWidth - coinsSize*2)/4;
        coinLayoutParams.setMargins(marginValue, 0, 0, 0);
        pointsLayoutParams.setMargins(0, 0, marginValue, 0);

        LinearLayout.LayoutParams buttonLayoutParams = null;
        LinearLayout.LayoutParams buttonLayoutParams2 = null;

        buttonLayoutParams = (LinearLayout.LayoutParams) layout.findViewById(R.id.tenTimesButton).getLayoutParams();
        buttonLayoutParams2 = (LinearLayout.LayoutParams) layout.findViewById(R.id.nextButton).getLayoutParams();
        // Each button takes spacingValue on the side facing the other, so they stand two spacings
        // apart, with a third of a spacing below.
        buttonLayoutParams.width = buttonWidth;
        buttonLayoutParams.height = buttonHeight;
        buttonLayoutParams.setMargins(0, 0, spacingValue, spacingValue/3);
        buttonLayoutParams2.width = buttonWidth;
        buttonLayoutParams2.height = buttonHeight;
        buttonLayoutParams2.setMargins(spacingValue, 0, 0, spacingValue/3);

        // The other params were changed in place; all of them are set before show, so the first
        // layout pass already uses them.
        coinImg.setLayoutParams(coinLayoutParams);

        // With cancelling off, Back and outside touches do nothing.
        dialog.setCancelable(false);
        dialog.show();
    }
}
