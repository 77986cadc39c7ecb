/*
 * Shows the device's MAC address, its Base64 form and two grid column counts, wires an update
 * button to a download of the intent's update_url, and builds a track selection from audio and
 * subtitle names passed as intent extras. onCreate fills the public trackSelector before the
 * tracks button can be clicked, and the dialog that button opens reads and writes that selector.
 * Each passed name becomes its own single-format TrackGroup, audio names first and subtitle names
 * after them.
 */
package com.britetro.megoiptv;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britetro.megoiptv.utils.TrackSelectionDialog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

import app.util.GridUtil;
import app.util.MacAddressUtil;
import app.util.UpdateDownloader;

public class MainActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate; TrackSelectionDialog reads its mapped track info and parameters,
     * and tests read this field directly.
     */
    public DefaultTrackSelector trackSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String mac = MacAddressUtil.getMacAddress();
        TextView deviceInfo = findViewById(R.id.device_info);
        // The same MAC string is shown both as it is and Base64-encoded, next to the plain and
        // sidebar column counts.
        deviceInfo.setText(getString(R.string.device_info, mac, MacAddressUtil.encodeBase64(mac),
                GridUtil.getGridColumnCount(this), GridUtil.getGridColumnCountWithSidebar(this)));

        // Null when the extra is absent; the tests show that a click then queues no download.
        String updateUrl = getIntent().getStringExtra("update_url");
        UpdateDownloader updateDownloader = new UpdateDownloader(this);
        findViewById(R.id.update_button).setOnClickListener(button -> updateDownloader.downloadUpdate(updateUrl));

        // No player is part of this code: the tracks that it would read from a stream come with the
        // intent, and the selector maps them to an audio and a text renderer, as the player has it do.
        trackSelector = new DefaultTrackSelector(this);
        // init must come before selectTracks; the invalidation listener does nothing because
        // nothing here runs selection again.
        trackSelector.init(() -> { }, DefaultBandwidthMeter.getSingletonInstance(this));
        List<TrackGroup> groups = new ArrayList<>();
        addTracks(groups, "audio_tracks", MimeTypes.AUDIO_AAC);
        addTracks(groups, "subtitle_tracks", MimeTypes.TEXT_VTT);
        try {
            // Renderer order fixes the renderer indices the dialog uses: 0 is audio and gets the
            // AAC groups, 1 is text and gets the VTT groups. onSelectionActivated stores the
            // result's mapped info so getCurrentMappedTrackInfo returns it.
            trackSelector.onSelectionActivated(trackSelector.selectTracks(new RendererCapabilities[] {
                            new MediaCodecAudioRenderer(this, MediaCodecSelector.DEFAULT), new TextRenderer(output -> { }, null)},
                    new TrackGroupArray(groups.toArray(new TrackGroup[0])), new MediaPeriodId(groups), Timeline.EMPTY).info);
        } catch (ExoPlaybackException e) {
            // Rethrown unchecked, so a selection failure ends onCreate instead of leaving
            // trackSelector without mapped tracks.
            throw new IllegalStateException(e);
        }
        findViewById(R.id.tracks_button).setOnClickListener(button -> {
            // With no mapped audio or text tracks, for example when both extras are absent, the
            // click does nothing.
            if (TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
                // Disabled while the dialog shows so a second click cannot open another one; the
                // dismiss callback enables it again.
                button.setEnabled(false);
                TrackSelectionDialog.newInstance(trackSelector, dialog -> button.setEnabled(true))
                        .show(getSupportFragmentManager(), null);
            }
        });
    }

    /** Puts each named track in a group of its own, as a stream offers its languages. */
    private void addTracks(List<TrackGroup> groups, String extra, String mimeType) {
        // Null when the extra is absent; the loop guard then adds no groups.
        String[] names = getIntent().getStringArrayExtra(extra);
        for (int i = 0; names != null && i < names.length; i++) {
            // The Format carries only a label and a MIME type; the label becomes the row text in
            // TrackSelectionView.
            groups.add(new TrackGroup(new Format.Builder().setLabel(names[i]).setSampleMimeType(mimeType).build()));
        }
    }
}
