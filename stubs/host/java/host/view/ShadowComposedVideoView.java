package host.view;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's surface composition of a VideoView (a SurfaceView): with
 * ShadowComposedSurfaceView registered for SurfaceView, a VideoView needs a shadow of that kind too
 * (Robolectric's ShadowVideoView is not one). The real VideoView runs: once laid out it gets its
 * surface, opens a MediaPlayer (Robolectric's ShadowMediaPlayer) on the file and plays it.
 */
@Implements(VideoView.class)
public class ShadowComposedVideoView extends ShadowComposedSurfaceView {
}
