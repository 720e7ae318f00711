/*
 * Shows the rate-the-app popup and records in shared preferences that the user chose to rate.
 * showRateDialog builds a non-cancellable dialog sized from ScreenMetrics. Its rate button marks
 * the app rated, then either opens the store page for this package and closes, when
 * isNetworkConnected finds a connected network, or shows a toast and stays open. Not now and close
 * only dismiss and record nothing.
 */
package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.Toast;

import com.dortelix.logicpuzzle.pipeline.R;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;

public class RateDialog extends DialogFragment
{
    /**
     * Writes true under the APP_RATED key in a private preferences file; apply saves it in the
     * background without blocking the caller.
     */
    public static void markAppRated(Context appContext)
    {
        SharedPreferences preferences = appContext.getSharedPreferences("com.logicpuzzle.connectpipes.plumber.RATE_NAME", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("com.logicpuzzle.connectpipes.plumber.APP_RATED", true).apply();
    }

    /**
     * The display size goes to ScreenMetrics first, then a transparent window is sized to
     * scaleWidth(90) by scaleWidth(70), a little taller than the level passed dialog.
     */
    public static void showRateDialog(final Activity activity)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ScreenMetrics.setScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);

        View layout = activity.getLayoutInflater().inflate(R.layout.rate_dialog_layout, null);
        layout.getBackground().setAlpha(0);
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout);

        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        colorDrawable.setAlpha(255);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        int dialogWidth = ScreenMetrics.scaleWidth(90);
        int dialogHeight = ScreenMetrics.scaleWidth(70);

        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        layout.findViewById(R.id.not_now_button).setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            });

        layout.findViewById(R.id.rateButton).setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // The rated flag is written before the network check, so a tap while offline
                    // still marks the app rated even though no store page opens.
                    markAppRated(activity.getApplicationContext());
                    if (isNetworkConnected(activity.getApplicationContext()))
                    {
                        String packageName = activity.getApplicationContext().getPackageName();
                        // The market scheme with this app's own package name asks the device to
                        // open the store listing for this app.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + packageName));
                        activity.startActivity(intent);
                        // The dialog closes only after the store is launched; offline, it stays
                        // open behind the toast so the user can tap again.
                        if (dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                    }
                    else
                    {
                        Toast.makeText(activity.getApplicationContext(),
                                activity.getApplicationContext().getString(R.string.no_internet_connection),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

        // The stars image takes 40 percent of the dialog width, and its height is dialogHeight /
        // 8.5, so 700 gives 82 after truncation.
        int starsImageWidth = (int)(dialogWidth*0.4);
        int starsImageHeight = (int)(dialogHeight/8.5f);

        Button closeButton = (Button) layout.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                }
            });

        int buttonHeight = ScreenMetrics.scaleHeight(10);
        int buttonWidth = ScreenMetrics.scaleWidth(20);

        int spacingValue = ScreenMetrics.scaleMargin(3);

        RelativeLayout.LayoutParams messageLayoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.starsAndMessageLayout).getLayoutParams();
        // The three bands take one half, one quarter and one fifth of the height, 95 percent in
        // all: a height of 700 gives 350 + 175 + 140 = 665.
        messageLayoutParams.height = dialogHeight/2; // upper layout height
        messageLayoutParams.width = dialogWidth; // upper layout width
        messageLayoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.buttonsLayout).getLayoutParams();
        layoutParams.height = dialogHeight/4; // bottom buttons height
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        layoutParams = (RelativeLayout.LayoutParams) layout.findViewById(R.id.rateAppLayout).getLayoutParams();
        layoutParams.height = dialogHeight/5;
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        int closeButtonSize = ScreenMetrics.scaleHeight(10);

        layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.width = closeButtonSize;
        layoutParams.height = closeButtonSize;

        TextView rateAppText = (TextView) layout.findViewById(R.id.rateAppTextView);
        rateAppText.setTextSize(ScreenMetrics.scaleTextSize(activity.getWindowManager(), 16));
        rateAppText.setPadding(ScreenMetrics.scaleMargin(3), 0, 0, 0);

        TextView subMessage = (TextView) layout.findViewById(R.id.subMessageText);
        subMessage.setTextSize(ScreenMetrics.scaleTextSize(activity.getWindowManager(), 18));
        // The message takes 80 percent of the upper band's width, which was just set to the full
        // dialog width.
        subMessage.setWidth((int)(messageLayoutParams.width * 0.8f));
        subMessage.setText(R.string.rate_invitation);
        // A long invitation text scrolls inside its box instead of overflowing it.
        subMessage.setMovementMethod(new ScrollingMovementMethod());

        ImageView starsImg = (ImageView) layout.findViewById(R.id.starsImageView);
        layoutParams = (RelativeLayout.LayoutParams) starsImg.getLayoutParams();
        layoutParams.width = starsImageWidth;
        layoutParams.height = starsImageHeight;

        LinearLayout.LayoutParams buttonLayoutParams = null;
        LinearLayout.LayoutParams buttonLayoutParams2 = null;

        buttonLayoutParams = (LinearLayout.LayoutParams) layout.findViewById(R.id.not_now_button).getLayoutParams();
        buttonLayoutParams2 = (LinearLayout.LayoutParams) layout.findViewById(R.id.rateButton).getLayoutParams();
        buttonLayoutParams.width = buttonWidth;
        buttonLayoutParams.height = buttonHeight;
        // The buttons stand two spacings apart, as in the level passed dialog, but with a quarter
        // of a spacing below them.
        buttonLayoutParams.setMargins(0, 0, spacingValue, spacingValue/4);
        buttonLayoutParams2.width = buttonWidth;
        buttonLayoutParams2.height = buttonHeight;
        buttonLayoutParams2.setMargins(spacingValue, 0, 0, spacingValue/4);

        // layoutParams was last reassigned to the stars image's params, so this applies them back
        // to that image.
        starsImg.setLayoutParams(layoutParams);

        // With cancelling off, only the three buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Checks whether the device has a connected active network.
     * 
     * @return true if an active network is connected.
     */
    public static boolean isNetworkConnected(Context context)
    {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when there is no default network; a network that exists
        // but is not yet connected still gives false through isConnected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
        {
            // There are no active networks.
            return false;
        }
        else
            return ni.isConnected();
    }
}
