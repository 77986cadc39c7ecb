package com.britetro.megoiptv;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britetro.megoiptv.utils.TrackSelectionDialog;

import app.util.GridUtil;
import app.util.MacAddressUtil;
import app.util.UpdateDownloader;
import trackselection.ParameterizedTrackSelector;
import trackselection.TrackMapping;
import tracks.TrackGroups;

public class MainActivity extends AppCompatActivity {
    public final ParameterizedTrackSelector trackSelector = new ParameterizedTrackSelector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String mac = MacAddressUtil.getMacAddress();
        TextView deviceInfo = findViewById(R.id.device_info);
        deviceInfo.setText(getString(R.string.device_info, mac, MacAddressUtil.encodeBase64(mac),
                GridUtil.getGridColumnCount(this), GridUtil.getGridColumnCountWithSidebar(this)));

        String updateUrl = getIntent().getStringExtra("update_url");
        UpdateDownloader updateDownloader = new UpdateDownloader(this);
        findViewById(R.id.update_button).setOnClickListener(button -> updateDownloader.downloadUpdate(updateUrl));

        // No playback engine is part of this code: the tracks that a player would map from a
        // stream come with the intent, for an audio renderer (type 1) and a text renderer (type 3).
        trackSelector.setMappedTrackInfo(new TrackMapping.MappedTrackInfo(new int[] {1, 3},
                new TrackGroups[] {trackGroups("audio_tracks"), trackGroups("subtitle_tracks")}));
        findViewById(R.id.tracks_button).setOnClickListener(button -> {
            if (TrackSelectionDialog.hasSelectableTracks(trackSelector)) {
                button.setEnabled(false);
                TrackSelectionDialog.newInstance(trackSelector, dialog -> button.setEnabled(true))
                        .show(getSupportFragmentManager(), null);
            }
        });
    }

    /** Puts each named track in a group of its own, as a stream offers its languages. */
    private TrackGroups trackGroups(String extra) {
        String[] names = getIntent().getStringArrayExtra(extra);
        String[][] groups = new String[names == null ? 0 : names.length][];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new String[] {names[i]};
        }
        return new TrackGroups(groups);
    }
}
