package srk.hd.player.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import srk.hd.player.Activity.fragment.SRK_VideosFragment;
import srk.hd.player.ModalBean.Video;
import srk.hd.player.R;
import srk.hd.player.VID.UI.MyApplication;

/**
 * Plays one video full screen with the system playback controls; back returns to the list.
 */
public class SRK_VideoPlayerActivitiy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.srk_activity_video_player);
        // "video_list" holds only the list's text, so the video is taken at "video_index" from
        // SRK_VideosFragment.videos, the list the row was tapped in.
        int index = getIntent().getBundleExtra(MyApplication.VIDEO_INFO).getInt(MyApplication.VIDEO_INDEX);
        Video video = (Video) SRK_VideosFragment.videos.get(index);
        ((TextView) findViewById(R.id.tvVideoTitle)).setText(video.getTitle());

        VideoView videoView = (VideoView) findViewById(R.id.mVideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(video.getData());
        videoView.start();
    }
}
