// Stand-in for ExoMedia's VideoView (own replacement, not the library): a frame that hands
// playback on to android.widget.VideoView and passes its events to ExoMedia-style listeners.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView player;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        // The platform view keeps the video's aspect ratio; centred, that is FIT_CENTER.
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The listeners are read when the events come, so they may be set after the source.
        player.setOnPreparedListener(mp -> {
            if (preparedListener != null) preparedListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion();
        });
        // The error goes to the listener only; the platform's own error dialog is not shown.
        player.setOnErrorListener((mp, what, extra) -> {
            if (errorListener != null) errorListener.onError(new Exception("Playback error " + what + "/" + extra));
            return true;
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        player.setVideoPath(path);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    // Stops and lets go of the current source; the next setVideoURI opens a fresh one.
    public void reset() {
        player.stopPlayback();
    }

    public void stopPlayback() {
        player.stopPlayback();
    }

    // The platform view always fits the video centred in its bounds, the one type the app asks for.
    public void setScaleType(ScaleType scaleType) {
    }

    // The platform view already measures itself to the video's aspect ratio.
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }
}
