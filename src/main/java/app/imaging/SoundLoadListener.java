/*
 * Implements SoundPool's load-complete callback with an empty body; the player passed to the
 * constructor is not kept.
 */
package app.imaging;

import android.media.SoundPool;

public class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    public SoundLoadListener(SoundPlayer player) {
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

    }
}
