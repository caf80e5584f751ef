/*
 * Reads a title and a live stream URL from the launching intent. It shows the title in the title
 * bar and above a VideoView, then starts playback as soon as the layout is set. A MediaController
 * attached to the player gives the user playback controls.
 */
package net.garvotro.mobile.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import net.garvotro.libedutto.BaseActivity;

/**
 * A course's live channel: its title above a player on its live URL.
 */
public class LiveChannelActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("extra_cnts_title");
        setTitleBar(title, true, false, false, false, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        root.addView(titleView);
        VideoView player = new VideoView(this);
        player.setMediaController(new MediaController(this));
        root.addView(player);
        setContentView(root);

        // start only asks for playback; the VideoView begins once its surface and stream are
        // ready, which is why it can follow setVideoURI directly.
        player.setVideoURI(Uri.parse(getIntent().getStringExtra("extra_cnts_live_url")));
        player.start();
    }
}
