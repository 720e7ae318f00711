/*
 * Shows a full-screen splash dialog in which three frame images and a bottom image grow and fade
 * in on staggered timers. Views are sized from ScreenMetrics once the content is set, then the
 * animations start. When a near-invisible timer animation on the second frame ends, or the dialog
 * is cancelled, the dialog is dismissed and the hosting MainMenu's onRewardReady is called.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;

public class SplashDialogFragment extends DialogFragment implements Animation.AnimationListener{
    private View splashView;
    private View frame1;
    private View frame2;
    private View frame3;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent, so the root view has no layout params until it becomes the
        // dialog's content.
        splashView = inflater.inflate(R.layout.splash_screen_layout, null);

        frame1 = splashView.findViewById(R.id.splash_frame_1);
        frame2 = splashView.findViewById(R.id.splash_frame_2);
        frame3 = splashView.findViewById(R.id.splash_frame_3);

        Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Back presses do not dismiss the splash, so it normally ends through the animation
        // callback.
        dialog.setCancelable(false);
        dialog.setContentView(splashView);

        // Must run after setContentView, since the root's layout params read here are only
        // assigned there.
        layoutSplashViews();

        startAnimations();
        return dialog;
    }
    private void layoutSplashViews(){

        // The root is stretched to the width and height that ScreenMetrics reports.
        splashView.getLayoutParams().width = ScreenMetrics.getScreenWidth();
        splashView.getLayoutParams().height = ScreenMetrics.getScreenHeight();

        System.out.println("SPLASH__ w and h = " + splashView.getLayoutParams().width+" "+splashView.getLayoutParams().height);

        System.out.println("SPLASH__ screen height = " + ScreenMetrics.getScreenHeight());
        //geting layout parameters
        RelativeLayout.LayoutParams p1=
                (RelativeLayout.LayoutParams) splashView.findViewById(R.id.splash_frame_1).getLayoutParams();
        RelativeLayout.LayoutParams p2=
                (RelativeLayout.LayoutParams) splashView.findViewById(R.id.splash_frame_2).getLayoutParams();
        RelativeLayout.LayoutParams p3=
                (RelativeLayout.LayoutParams) splashView.findViewById(R.id.splash_frame_3).getLayoutParams();
        //forming new ImageParams for each
        //frames in 4:3 proportion
        RelativeLayout.LayoutParams[] imageParams={p1,p2,p3};
        int frameImageWidth= ScreenMetrics.scaleWidth(70);
        // Height is three quarters of the width, giving 4:3 frames; a width of 400 gives 300, and
        // the int cast cuts off any fraction.
        int frameImageHeight = (int) (frameImageWidth*0.75f);
        int frameImageTopMargin = ScreenMetrics.scaleHeight(20);
        for (RelativeLayout.LayoutParams i : imageParams) {
            i.width             = frameImageWidth;
            i.height            = frameImageHeight;
            i.topMargin         = frameImageTopMargin;
        }
        // for company name image
        RelativeLayout.LayoutParams textParams=
                (RelativeLayout.LayoutParams) splashView.findViewById(R.id.companyNameimage).getLayoutParams();

        textParams.width            = ScreenMetrics.scaleWidth(80);
        textParams.height           = ScreenMetrics.scaleHeight(15);
        textParams.bottomMargin     = ScreenMetrics.scaleHeight(40);
    }

    private void startAnimations(){

        AnimationSet  animation1 = new AnimationSet(true);

        // Grows from nothing to full size about the view's centre; the fill flags hold the start
        // state during the delay and the end state afterwards.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillBefore(true);
        scaleAnim.setFillAfter(true);

        // The first frame starts at 300 ms and finishes at 1800 ms.
        scaleAnim.setStartOffset(300);
        scaleAnim.setDuration(1500);

        AlphaAnimation alphaAnim = new AlphaAnimation (0.0f,1.0f);
        alphaAnim.setFillAfter(true);
        alphaAnim.setFillBefore(true);
        alphaAnim.setDuration(1500);
        alphaAnim.setStartOffset(300);

        animation1.addAnimation(scaleAnim);
        animation1.addAnimation(alphaAnim);

        frame1.startAnimation(animation1);

        ScaleAnimation scaleAnim2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        AnimationSet  animation2 = new AnimationSet(true);

        // The second frame starts at once, so the frames appear in the order second, first, third.
        scaleAnim2.setStartOffset(0);
        scaleAnim2.setFillBefore(true);
        scaleAnim2.setFillAfter(true);

        scaleAnim2.setDuration(1500);

        AlphaAnimation alphaAnim2 = new AlphaAnimation (0.0f,1.0f);
        alphaAnim2.setFillAfter(true);
        alphaAnim2.setFillBefore(true);
        alphaAnim2.setDuration(1500);
        alphaAnim2.setStartOffset(0);

        //dummy animation to await the END of the sequence
        Animation dummyAnim = new ScaleAnimation(0.9999f,1.0f,0.9999f,1.0f);
        // The dummy runs from 2100 ms to 3100 ms, after the third frame finishes at 2100 ms, and
        // its scale change of 0.0001 is too small to see.
        dummyAnim.setDuration(1000);
        dummyAnim.setStartOffset(2100);
        // The listener sits on this child alone, so onAnimationEnd fires when it ends, about one
        // second after the last frame appears.
        dummyAnim.setAnimationListener(this);

        animation2.addAnimation(dummyAnim);
        animation2.addAnimation(scaleAnim2);
        animation2.addAnimation(alphaAnim2);

        frame2.startAnimation(animation2);

        ScaleAnimation scaleAnim3 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet  animation3 = new AnimationSet(true);

        // The third frame starts at 600 ms and ends 1500 ms later at 2100 ms, the latest of the
        // frames.
        scaleAnim3.setStartOffset(600);

        scaleAnim3.setDuration(1500);
        scaleAnim3.setFillBefore(true);
        scaleAnim3.setFillAfter(true);

        AlphaAnimation alphaAnim3 = new AlphaAnimation (0.0f,1.0f);
        alphaAnim3.setFillAfter(true);
        alphaAnim3.setFillBefore(true);
        alphaAnim3.setDuration(1500);
        alphaAnim3.setStartOffset(600);

        animation3.addAnimation(scaleAnim3);
        animation3.addAnimation(alphaAnim3);

        frame3.startAnimation(animation3);

        //company name animation
        AnimationSet  animation4 = new AnimationSet(true);

        AlphaAnimation alphaAnim4 = new AlphaAnimation (0.0f,1.0f);
        // The bottom image fades in over 2100 ms while growing from half to full size, and it
        // finishes together with the third frame.
        alphaAnim4.setDuration(2100);
        alphaAnim4.setFillAfter(true);
        alphaAnim4.setFillBefore(true);

        animation4.addAnimation(alphaAnim4);

        ScaleAnimation scaleAnim4 = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim4.setDuration(2100);
        scaleAnim4.setFillAfter(true);
        scaleAnim4.setFillBefore(true);

        animation4.addAnimation(scaleAnim4);

        splashView.findViewById(R.id.companyNameimage).startAnimation(animation4);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Dismisses first, then tells the host; the cast assumes the activity is a MainMenu and
        // throws ClassCastException otherwise.
        this.dismiss();
        ((MainMenu)getActivity()).onRewardReady();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    /**
     * Left empty without calling super, so nothing of this fragment is written to the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle out){}

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel ends the splash the same way the animation end does, by dismissing and
        // notifying MainMenu.
        super.onCancel(dialog);
        dismiss();
        ((MainMenu)getActivity()).onRewardReady();
    }
}
