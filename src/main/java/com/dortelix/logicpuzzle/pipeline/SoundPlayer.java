/*
 * Plays two short effects through one shared SoundPool, created along with the single instance;
 * nothing plays until both sounds have loaded.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    private final int REQUIRED_LOADS = 2;
    private int hintSoundRes;
    private int coinsSoundRes;
    private int hintSoundId;
    private int coinsSoundId;
    /**
     * Created on the first getInstance call that has a non-null context, then reused.
     */
    private static SoundPlayer instance;
    static private SoundPool soundPool;
    private int loadedCount = 0;
    private boolean ready = false;

    private SoundPlayer(Context context)
    {
        hintSoundRes = R.raw.hint_used;
        coinsSoundRes = R.raw.coins_reward;
        //noinspection deprecation
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // check if all loading is completed
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A status of 0 means the sample loaded; a failed load is not counted, so the
                // player then never becomes ready.
                if (status == 0) {
                    onSoundLoaded();
                }
            }
        });
        // load sounds
        hintSoundId = soundPool.load(context, hintSoundRes,1);
        coinsSoundId = soundPool.load(context, coinsSoundRes,1);
    }

    public static SoundPlayer getInstance(Context context)
    {
        if(instance == null && context != null)
        {
            instance = new SoundPlayer(context);
        }

        // Returns null if no instance exists yet and the context is null.
        return instance;
    }

    private void onSoundLoaded()
    {
        ++ loadedCount;
        // Two successful loads, one per sound, set the ready flag.
        if (loadedCount == REQUIRED_LOADS) {
            ready = true;
        }
    }

    public void playHintSound() {
        // Calls made before loading finishes are dropped rather than queued.
        if(soundPool != null && ready)
            soundPool.play(hintSoundId, 1, 1, 1, 0, 1f);
    }

    public void playCoinsSound() {
        if(soundPool != null && ready)
            soundPool.play(coinsSoundId, 1, 1, 1, 0, 1f);
    }
}
