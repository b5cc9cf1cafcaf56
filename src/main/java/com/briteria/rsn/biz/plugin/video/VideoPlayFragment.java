/*
 * Sets up the layout's VideoView from the fragment arguments and ties it to the fragment
 * lifecycle: playback starts once the activity exists, pauses in onPause and stops when the view
 * goes. The nested PlayView stamps the time at each start and, on pause or completion, adds the
 * elapsed milliseconds to three preference counters.
 */
package com.briteria.rsn.biz.plugin.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.briteria.rsn.R;
import com.briteria.util.pref.MyPreferenceManager;

/**
 * Plays the video of argument "uri" (or the HD "uri2" when given) in a VideoView with the standard
 * controls. "phote_setid" names the video; playback needs only the address. The time it plays counts
 * towards the video time of the usage record.
 */
public class VideoPlayFragment extends Fragment {

    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_plugin_video_play_layout, container, false);
        videoView = (VideoView) view.findViewById(R.id.biz_video_play_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The HD address wins; the plain one is used only when uri2 is missing or empty.
        String uri = getArguments().getString("uri2");
        if (TextUtils.isEmpty(uri)) {
            uri = getArguments().getString("uri");
        }
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(uri));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the layout's view is a PlayView, this pause also books the watched time.
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoView.stopPlayback();
        // Cleared so no reference outlives the view.
        videoView = null;
    }

    /** The layout's VideoView: adds the ms it played to "AVS", "MVS" and "TBVS" when it pauses or ends. */
    public static class PlayView extends VideoView {
        /**
         * Elapsed-realtime stamp of the last start; 0 means there is nothing to book.
         */
        private long playStart;

        public PlayView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    addPlayTime();
                }
            });
        }

        @Override
        public void start() {
            super.start();
            // The stamp is taken after super.start, so the count begins with playback.
            playStart = SystemClock.elapsedRealtime();
        }

        @Override
        public void pause() {
            super.pause();
            addPlayTime();
        }

        private void addPlayTime() {
            // The zero guard keeps a pause after completion, or a second pause, from counting
            // twice.
            if (playStart > 0) {
                // For example, a start at 10,000 ms and a pause at 25,000 ms add 15,000 to each
                // key.
                long played = SystemClock.elapsedRealtime() - playStart;
                for (String key : new String[] {"AVS", "MVS", "TBVS"}) {
                    MyPreferenceManager.writeLong(getContext(), key,
                            MyPreferenceManager.readLong(getContext(), key, 0) + played);
                }
                // Reset so the next segment counts from its own start call.
                playStart = 0;
            }
        }
    }
}
