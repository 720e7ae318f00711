/*
 * Builds a full-screen translucent popup offering coins for watching a video, installing apps or
 * sharing. onCreateDialog inflates the layout, picks which reward buttons to show, sizes every
 * view from the current display, then binds the click handlers. The video flag and both listeners
 * are read inside onCreateDialog, so set them before the dialog is shown. The close button, the
 * share button and the install button each dismiss the popup and clear the host's open flag before
 * doing their own work. The watch button runs only the caller's listener.
 */
package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelix.logicpuzzle.pipeline.MainMenu;
import com.dortelix.logicpuzzle.pipeline.DorteLixPlay;
import com.dortelix.logicpuzzle.pipeline.R;
import com.dortelix.logicpuzzle.pipeline.housing_ad.InstallListDialog;
import com.dortelix.logicpuzzle.pipeline.housing_ad.ScreenMetrics;

/**
 * Full-screen translucent popup offering coin rewards. The host activity must be a
 * DorteLixPlay, because every close path casts to it.
 */
public class WatchVideoDialog extends DialogFragment implements View.OnClickListener
{
	/**
	 * Set directly on the watch button, so tapping it does not dismiss this dialog; the listener
	 * decides what happens next.
	 */
	public View.OnClickListener watchListener;
	/**
	 * Runs after this dialog is dismissed and the host's flag is cleared, and receives the tapped
	 * share button.
	 */
	public View.OnClickListener shareListener;
	private Button watchVideoButton;
	private Button installButton;
	private Button shareButton;
	/**
	 * Defaults to false, which shows the install button instead of the watch button.
	 */
	private boolean videoAvailable;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View layout = getActivity().getLayoutInflater().inflate(R.layout.watch_video_dialog_layout, null);
		layout.findViewById(R.id.closeButton).setOnClickListener(this);

		watchVideoButton = (Button) layout.findViewById(R.id.watchVideoButton);
		installButton = (Button) layout.findViewById(R.id.installForCoinsButton);
		shareButton = (Button) layout.findViewById(R.id.shareForCoinsButton);

		// The watch and install buttons never show together: exactly one is VISIBLE and the other
		// GONE.
		if (videoAvailable)
		{
			watchVideoButton.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
		}
		else
		{
			watchVideoButton.setVisibility(View.GONE);
			installButton.setVisibility(View.VISIBLE);
		}

		// Check if already shared to Facebook
		SharedPreferences prefs = getActivity().getSharedPreferences("com.logicpuzzle.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
		// A missing key reads as false, so the share row stays visible until the flag is stored as
		// true.
		boolean shared = prefs.getBoolean("com.logicpuzzle.connectpipes.plumber.APP_FB_SHARED", false);
		if (shared)
		{
			layout.findViewById(R.id.shareForCoinsLayout).setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}

		// ARGB value with alpha 0xcc, giving a mostly opaque dark backdrop behind the popup
		// content.
		ColorDrawable dialogColor = new ColorDrawable(0xcc222222);
		Dialog popup = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		popup.setContentView(layout);
		// getWindow can return null, so the backdrop is only applied when a window exists.
		if (popup.getWindow() != null)
		{
			popup.getWindow().setBackgroundDrawable(dialogColor);
		}

		// Both calls use the button fields assigned above, so they must come after the
		// findViewById lookups.
		layoutViews(layout);
		bindListeners();

		return popup;
	}

	private void bindListeners()
	{
		// With no listener, the watch button keeps no click handler and tapping it does nothing.
		if (watchListener != null)
		{
			watchVideoButton.setOnClickListener(watchListener);
		}

		if (shareListener != null)
		{
			shareButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dismiss();
					closeDialog();
					shareListener.onClick(view);
				}
			});
		}

		installButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
				closeDialog();
				// The network check runs after the popup is already closed, so offline users are
				// left with only the toast.
				if (MainMenu.isNetworkConnected(getActivity()))
				{
					InstallListDialog installListDialog = new InstallListDialog();
					// Shown through the activity's fragment manager rather than this fragment,
					// which has just been dismissed.
					installListDialog.show(getActivity().getFragmentManager(), "install_list");
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void layoutViews(View parent)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stores the display's pixel size in ScreenMetrics before any of the scale calls below
		// run.
		ScreenMetrics.setScreenSize(metrics.widthPixels, metrics.heightPixels);

		int dialogWidth = ScreenMetrics.scaleWidth(90.0F);
		// Taken from the width scale like dialogWidth, so the popup's height follows the screen
		// width.
		int dialogHeight = ScreenMetrics.scaleWidth(60.0F);
		int margin = ScreenMetrics.scaleMargin(3.0F);
		int buttonHeight = ScreenMetrics.scaleHeight(15.0F);
		int buttonWidth = ScreenMetrics.scaleWidth(30.0F);

		parent.findViewById(R.id.mainLayout).getLayoutParams().width = dialogWidth;
		parent.findViewById(R.id.mainLayout).getLayoutParams().height = dialogHeight;

		// The close row gets a fifth of the dialog height; a dialogHeight of 600 gives 120.
		parent.findViewById(R.id.closeButtonLayout).getLayoutParams().height = dialogHeight / 5;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.findViewById(R.id.closeButtonLayout).getLayoutParams();
		// Integer division: a margin of 10 gives 3 pixels on each side.
		layoutParams.setMargins(margin / 3, 0, margin / 3, 0);

		// Width and height both come from the height scale, so the close button is square.
		int buttonSize = ScreenMetrics.scaleHeight(10.0F);
		parent.findViewById(R.id.closeButton).getLayoutParams().width = buttonSize;
		parent.findViewById(R.id.closeButton).getLayoutParams().height = buttonSize;

		parent.findViewById(R.id.centerLayout).getLayoutParams().height = ScreenMetrics.scaleHeight(20.0F);
		layoutParams = (RelativeLayout.LayoutParams) parent.findViewById(R.id.centerLayout).getLayoutParams();
		layoutParams.setMargins(margin / 3, 0, margin / 3, 0);

		// The casts assume all three buttons sit inside LinearLayouts; they are then given one
		// shared size.
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) installButton.getLayoutParams();
		LinearLayout.LayoutParams videoButtonParams = (LinearLayout.LayoutParams) watchVideoButton.getLayoutParams();
		LinearLayout.LayoutParams shareButtonParams = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
		videoButtonParams.width = buttonParams.width = shareButtonParams.width = buttonWidth;
		videoButtonParams.height = buttonParams.height = shareButtonParams.height = buttonHeight;

		parent.findViewById(R.id.bottomLayout).getLayoutParams().height = ScreenMetrics.scaleHeight(15.0F);
		layoutParams = (RelativeLayout.LayoutParams) parent.findViewById(R.id.bottomLayout).getLayoutParams();
		layoutParams.setMargins(margin / 3, 0, margin / 3, 0);

		// Base size 16, scaled through ScreenMetrics with the window manager and applied only to
		// the title.
		float textSize = ScreenMetrics.scaleTextSize(getActivity().getWindowManager(), 16);
		TextView titleText = (TextView) parent.findViewById(R.id.titleText);
		titleText.setTextSize(textSize);
	}

	/**
	 * Only the close button uses this listener; any other id falls through the switch and does
	 * nothing.
	 */
	@Override
	public void onClick(View button)
	{
		switch (button.getId())
		{
			case R.id.closeButton:
			{
				dismiss();
				closeDialog();
				break;
			}
		}
	}

	/**
	 * Must be called before onCreateDialog, which binds the listener once.
	 */
	public void setWatchListener(View.OnClickListener listener)
	{
		this.watchListener = listener;
	}

	public void setShareListener(View.OnClickListener shareListener)
	{
		this.shareListener = shareListener;
	}

	/**
	 * Read in onCreateDialog and again by updateButtons on every resume.
	 */
	public void setVideoAvailable(boolean available)
	{
		videoAvailable = available;
	}

	/**
	 * Repeats the choice made in onCreateDialog, so a setVideoAvailable call after creation takes
	 * effect at the next resume.
	 */
	private void updateButtons()
	{
		if (videoAvailable)
		{
			watchVideoButton.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
		}
		else
		{
			watchVideoButton.setVisibility(View.GONE);
			installButton.setVisibility(View.VISIBLE);
		}
	}

	private void closeDialog()
	{
		((DorteLixPlay) getActivity()).setVideoDialogOpen(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Safe here because onCreateDialog has already assigned the button fields before the
		// fragment resumes.
		updateButtons();

		// Refreshes ScreenMetrics with the current display size but does not rerun layoutViews, so
		// views keep the sizes set at creation.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ScreenMetrics.setScreenSize(metrics.widthPixels, metrics.heightPixels);
	}
}
