/*
 * Plays a video from a URI with no title bar or status bar and standard media controls. A loading
 * view stays up until the player is prepared or fails; reaching the end closes the page, while an
 * error shows a toast and keeps it open. Playback pauses with the activity and is stopped when it
 * is destroyed.
 */
package cn.lorvaria.minecraftchina;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.lorvaria.minecraftchina.util.ToastUtils;

/**
 * Plays the video at the "url" extra full screen.
 */
public class FullScreenVideo extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView; requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.full_screen_video);
        final View loading = findViewById(R.id.video_loading);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                ToastUtils.show(FullScreenVideo.this, "视频播放失败");
                // Returning true marks the error handled, so the player neither shows its own
                // error dialog nor calls the completion listener, which would finish the page.
                return true;
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing plays and the loading view stays up.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
