/*
 * A LinearLayout that shows the title of the media session provided by ShowBadgeListenerService,
 * and toggles that session between play and pause on a button click. show() fetches the controller
 * afresh on each call, so callers run it again to refresh the title or to hide the view. Clicks
 * also look up the session anew instead of keeping a reference.
 */
package com.welrovan.os14.notificationtoolbar;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.os14.launcher.R;
import com.welrovan.os14.launcher.notificationbadge.ShowBadgeListenerService;

/**
 * The music controller of the control center: the title of the followed media session and a
 * play/pause button.
 */
public class MusicControllerView extends LinearLayout implements View.OnClickListener {
    public MusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is set after inflation because the button comes from the layout. The view itself is
        // the click handler.
        findViewById(R.id.music_play_pause).setOnClickListener(this);
    }

    /** Shows the followed session unless ShowBadgeListenerService has hidden it. */
    public void show() {
        MediaController controller = ShowBadgeListenerService.getMediaController();
        // A missing session and the service's hide flag both lead to close(), so an old title
        // never stays on screen.
        if (controller == null || ShowBadgeListenerService.isGoneMpController) {
            close();
            return;
        }
        MediaMetadata metadata = controller.getMetadata();
        ((TextView) findViewById(R.id.music_title)).setText(metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        setVisibility(VISIBLE);
    }

    public void close() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        MediaController controller = ShowBadgeListenerService.getMediaController();
        PlaybackState state = controller.getPlaybackState();
        // A missing playback state counts as not playing, so the click sends play.
        if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
            controller.getTransportControls().pause();
        } else {
            controller.getTransportControls().play();
        }
    }
}
