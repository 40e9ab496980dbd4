/*
 * Plays sounds through one SoundPool, with getInstance lazily creating a shared player. soundIds
 * maps a caller's id to the sample id that SoundPool returned. play looks the id up there, shows a
 * short toast through the context field when there is no entry, and otherwise starts playback on a
 * new thread.
 */
package app.imaging;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.widget.Toast;

import java.util.HashMap;

public class SoundPlayer {

    public static SoundPlayer instance;
    public static int idCounter;
    /**
     * Static initialisers run in textual order, so idFirst is 0, idSecond is 1 and idCounter ends
     * at 2.
     */
    public static int idFirst = idCounter++;
    public static int idSecond = idCounter++;

    public HashMap<Integer, Integer> soundIds;

    public Context context;

    public SoundPool soundPool;

    public SoundPlayer() {
        soundIds = new HashMap<>();
        int sdkVersion = Build.VERSION.SDK_INT;

        final AudioAttributes attributes =
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
        soundPool = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build();
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * loop goes straight to SoundPool.play, where 0 plays once and -1 repeats until stopped. Both
     * volumes, the priority and the rate are fixed at 1, and the method returns 0 whatever
     * happens.
     */
    public int play(int id, int loop) {
        final Integer soundId = soundIds.get(id);
        if (soundId == null) {
            Toast.makeText(context, "找不到资源", Toast.LENGTH_SHORT).show();
            return 0;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundId, 1, 1, 1, loop, 1);
            }
        }).start();
        return 0;
    }
}
