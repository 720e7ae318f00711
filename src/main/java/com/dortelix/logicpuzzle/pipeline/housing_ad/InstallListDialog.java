/*
 * Lists the promoted games in a dialog and sends a tapped one to MoreGames.openStore, which
 * records it and opens its store page.
 */
package com.dortelix.logicpuzzle.pipeline.housing_ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortelix.logicpuzzle.pipeline.R;

import java.util.ArrayList;

/**
 * The promoted games of MoreGames as a dialog.
 */
public class InstallListDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private ArrayList<InstalledGameInfo> games;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is kept in a field so the tapped index picks the same game the adapter drew at
        // that position.
        games = MoreGames.loadGames(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.more_games)
                .setAdapter(MoreGames.adapter(getActivity(), games), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MoreGames.openStore(getActivity(), games.get(which));
    }
}
