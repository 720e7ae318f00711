/*
 * Shows a reward message in a full-screen translucent dialog fragment. setReward stores the text
 * and onCreateDialog places it in the view when the fragment builds its dialog, so setReward has
 * to run before the fragment is shown. The ok and close buttons both just dismiss the fragment.
 */
package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortelix.logicpuzzle.pipeline.R;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;

public class RewardDialog extends DialogFragment
{
    /**
     * Text for rewardText, set only through setReward and read once when the dialog is built; if
     * it was never set, the text view is left empty.
     */
    private String reward;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.install_rewards_dialog, null);

        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This is DialogFragment's dismiss, so it removes the fragment along with its
                // dialog window.
                dismiss();
            }
        });

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        ((TextView) view.findViewById(R.id.rewardText)).setText(reward);

        // The translucent full-screen theme lets the dialog cover the whole screen, and this
        // partly transparent dark drawable becomes its window background, dimming what lies
        // behind.
        ColorDrawable colorDrawable = new ColorDrawable(0xCC222222);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        // layoutViews runs after setContentView and before the dialog is returned, so its sizes
        // are in place before the first layout pass.
        layoutViews(view);

        return dialog;
    }

    /**
     * All sizes come from ScreenMetrics, so they scale with the screen. The dialog height uses
     * scaleWidth, so it follows screen width like the dialog width does.
     */
    private void layoutViews(View rootView)
    {
        int dialogWidth = ScreenMetrics.scaleWidth(90);
        int dialogHeight = ScreenMetrics.scaleWidth(60);
        int okButtonHeight = ScreenMetrics.scaleHeight(10);
        int okButtonWidth = ScreenMetrics.scaleWidth(20);

        int spacingValue = ScreenMetrics.scaleMargin(3);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.closeButtonLayout).getLayoutParams();
        layoutParams.height = dialogHeight/5;
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        int closeButtonImageSize = ScreenMetrics.scaleHeight(10);
        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.closeButton).getLayoutParams();
        layoutParams.width = closeButtonImageSize;
        layoutParams.height = closeButtonImageSize;

        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.okButton).getLayoutParams();
        layoutParams.width = okButtonWidth;
        layoutParams.height = okButtonHeight;

        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.coinsImage).getLayoutParams();
        // The coins image is square, with both sides set from scaleHeight(15).
        layoutParams.width = layoutParams.height = ScreenMetrics.scaleHeight(15);
        layoutParams.leftMargin = ScreenMetrics.scaleMargin(5);

        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.rewardText).getLayoutParams();
        layoutParams.height = ScreenMetrics.scaleHeight(20);
        layoutParams.leftMargin = ScreenMetrics.scaleWidth(3);
        layoutParams.rightMargin = ScreenMetrics.scaleWidth(5);
        layoutParams.bottomMargin = ScreenMetrics.scaleHeight(3);

        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.centerLayout).getLayoutParams();
        layoutParams.height = dialogHeight/2;
        layoutParams.width = dialogWidth;
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);

        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.bottomLayout).getLayoutParams();
        layoutParams.height = dialogHeight/4; // bottom buttons height
        layoutParams.setMargins(spacingValue/3, 0, spacingValue/3, 0);


        // The window fills the screen, so the visible box is this dialogLayout view at dialogWidth
        // by dialogHeight, not the window itself.
        layoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.dialogLayout).getLayoutParams();
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;

        // The reward text size is scaled to the window like the other sizes, so it follows screen
        // size rather than staying fixed.
        float rewardTextFontSize = ScreenMetrics.scaleTextSize(getActivity().getWindowManager(), 20);
        ((TextView) rootView.findViewById(R.id.rewardText)).setTextSize(rewardTextFontSize);
    }

    public void setReward(String coins)
    {
        // Only stores the text; calling this after the dialog is built does not change the view
        // already shown.
        reward = coins;
    }
}
