/*
 * Reads the promoted games from a bundled JSON array and shows them as a plain text list, one line
 * per game with its title and coins. A tap goes through openStore, which adds the game, keyed by
 * link, to a JSON list in separate preferences before launching its store page. The static helpers
 * also serve without this screen, and firstNotInstalled finds the first game the device lacks.
 */
package com.dortelix.logicpuzzle.pipeline.housing_ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dortelix.logicpuzzle.pipeline.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The promoted games shipped in assets/housing_ad/games.json. A tap opens the game's store page
 * and records it, so that the level screen pays its coins once the game is installed.
 */
public class MoreGames extends Activity implements AdapterView.OnItemClickListener {
    private static final String GAMES_KEY = "games_links_for_install";

    private ArrayList<InstalledGameInfo> games;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        games = loadGames(this);
        ListView list = new ListView(this);
        list.setAdapter(adapter(this, games));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openStore(this, games.get(position));
    }

    public static ArrayList<InstalledGameInfo> loadGames(Context context) {
        ArrayList<InstalledGameInfo> games = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getAssets().open("housing_ad/games.json"), "UTF-8")) {
            // Gson maps the JSON array onto InstalledGameInfo fields by name; icon is transient,
            // so it is never read from or written to JSON.
            games.addAll(Arrays.asList(new Gson().fromJson(reader, InstalledGameInfo[].class)));
        } catch (Exception e) {
            // Any read or parse failure is only printed, leaving an empty list so callers show no
            // games instead of failing.
            e.printStackTrace();
        }
        // One decoded bitmap is shared by every game.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_icon);
        for (InstalledGameInfo game : games) {
            game.icon = icon;
        }
        return games;
    }

    public static ListAdapter adapter(Context context, List<InstalledGameInfo> games) {
        ArrayList<String> lines = new ArrayList<>();
        for (InstalledGameInfo game : games) {
            lines.add(context.getString(R.string.game_line, game.title, game.coins));
        }
        return new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines);
    }

    /**
     * The package name is whatever follows the first '=' of the store link.
     */
    private static boolean isInstalled(Context context, InstalledGameInfo game) {
        try {
            // A link with no '=' gives indexOf -1, so the whole link is looked up; a link ending
            // in id=a.b.c looks up a.b.c. Only an unknown package counts as not installed.
            context.getPackageManager().getPackageInfo(game.url.substring(game.url.indexOf('=') + 1).trim(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static InstalledGameInfo firstNotInstalled(Context context) {
        // Reloads the asset on every call; returns null when the list is empty or every game is
        // installed.
        for (InstalledGameInfo game : loadGames(context)) {
            if (!isInstalled(context, game)) {
                return game;
            }
        }
        return null;
    }

    /**
     * A game is recorded once, unpaid, beside the games recorded before.
     */
    public static void openStore(Activity activity, InstalledGameInfo game) {
        SharedPreferences prefs = activity.getSharedPreferences("housing_ad_pref_name", MODE_PRIVATE);
        Gson gson = new Gson();
        ArrayList<InstalledGameInfo> recorded = new ArrayList<>();
        if (prefs.contains(GAMES_KEY)) {
            // Earlier records are read back from JSON, so their icons come back null.
            recorded.addAll(Arrays.asList(gson.fromJson(prefs.getString(GAMES_KEY, ""), InstalledGameInfo[].class)));
        }
        boolean known = false;
        for (InstalledGameInfo info : recorded) {
            // Games match by link only; the loop checks all records without stopping early.
            known |= game.url.equals(info.url);
        }
        if (!known) {
            recorded.add(game);
            // Saving the whole list back under one key keeps the earlier records.
            prefs.edit().putString(GAMES_KEY, gson.toJson(recorded)).apply();
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.url)));
    }
}
