/*
 * Plays a video URL in a SurfaceView with tap-toggled controls, and hosts the activity's
 * layoutController view in the content area under the video. Work is split across two Handlers.
 * uiHandler, handed to the activity in onAttach, starts playback on MSG_PLAY, updates the time
 * labels and loading bar, and resizes the surface on layout changes. controlsHandler hides the
 * controls after a delay or on error. Player status callbacks feed both handlers. toggleFullscreen
 * flips orientation and the surrounding layout, then posts the matching layout message to
 * uiHandler.
 */
package com.obvanex.appcloud.core.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.VideoContentActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.group.VideoPlayer;

import org.json.JSONObject;

/**
 * 说明： 视频播放的片段
 */
public final class VideoFragment extends BaseFragment {
    /**
     * 开始播放
     */
    public final int MSG_PLAY = 1;
    /**
     * 错误
     */
    public final int MSG_ERROR = 2;
    /**
     * 状态改变
     */
    public final int MSG_STATUS = 3;

    /**
     * 隐藏控制栏
     */
    public final int MSG_HIDE_CONTROLS = 4;

    /**
     * Posted by toggleFullscreen when the content area is hidden; uiHandler then recomputes the
     * surface size.
     */
    public final int MSG_LAYOUT_FULL = 5;

    /**
     * Posted when the content area comes back; the surface then returns to the container's size.
     */
    public final int MSG_LAYOUT_NORMAL = 6;

    /**
     * Sent when the player reports IDLE and shows the loading bar; any later non-IDLE status
     * removes still-queued copies before hiding it.
     */
    public final int MSG_LOADING = 7;

    public SurfaceView surfaceView;
    public VideoPlayer player;
    public ControlsHolder controls;

    protected View rootView;
    private RelativeLayout videoContainer;
    private RelativeLayout contentLayout;


    public String url;
    private int savedPosition;
    private String durationText;

    private String statusText;

    public boolean fullscreen = false;

    /**
     * The activity field is not set here; onAttach fills it, and onAttach runs before
     * onCreateView, which reads it.
     */
    public VideoFragment(String url) {
        super();
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view tree, player and listeners are built only on the first call; later calls return
        // the same rootView, so these are created once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cctv, container,
                    false);
            videoContainer = (RelativeLayout) rootView
                    .findViewById(R.id.mVideoContent);
            contentLayout = (RelativeLayout) rootView.findViewById(
                    R.id.web);
            surfaceView = (SurfaceView) rootView.findViewById(
                    R.id.mSurfaceView);

            controls = new ControlsHolder();
            controls.playButton = (Button) rootView.findViewById(
                    R.id.play_btn);
            controls.changeButton = (Button) rootView.findViewById(
                    R.id.change);
            controls.seekBar = (SeekBar) rootView.findViewById(
                    R.id.seekbar);
            controls.currentTimeView = (TextView) rootView
                    .findViewById(R.id.current);
            controls.totalTimeView = (TextView) rootView.findViewById(
                    R.id.total);

            RelativeLayout selectLayout = (RelativeLayout) rootView
                    .findViewById(R.id.select);
            // A background alpha of 50 out of 255 leaves the selector strip mostly transparent.
            selectLayout.getBackground().setAlpha(50);
            selectLayout.invalidate();

            player = new VideoPlayer(surfaceView, controls.seekBar);

            ViewGroup parent = (ViewGroup) activity.layoutController
                    .getParent();

            player.setStatusListener(new VideoPlayer.PlayerStateListener() {
                @Override
                public void onStateChanged(String status) {
                    // IDLE only queues the loading bar. Any other status becomes the current-time
                    // label text, drops queued loading messages so the bar is not shown after
                    // this, and refreshes the duration text from the media player.
                    if (status.equalsIgnoreCase("IDLE")) {
                        uiHandler.sendEmptyMessage(MSG_LOADING);
                    } else {
                        statusText = status;
                        uiHandler.removeMessages(MSG_LOADING);
                        uiHandler.sendEmptyMessage(MSG_STATUS);
                        durationText = VideoPlayer
                                .formatTime(player.mediaPlayer
                                        .getDuration());
                        // While the controls are showing, a hide is queued 4000 ms later. Each
                        // status change queues another, and a touch that shows the controls
                        // removes all of them.
                        if (controls.seekBar.isShown()) {
                            controlsHandler.sendEmptyMessageDelayed(
                                    MSG_HIDE_CONTROLS, 4000);

                            if (player.isPlaying()) {
                                controls.playButton
                                        .setBackgroundResource(R.drawable.mini_pause);
                            }
                        }
                    }

                }
            });

            // A view can have only one parent, so layoutController is detached from any previous
            // parent before being added; addView throws otherwise.
            if (parent != null) {
                parent.removeView(activity.layoutController);
            }
            contentLayout.addView(activity.layoutController);

            controls.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (player.isPlaying()) {
                        player.pause();
                        controls.playButton
                                .setBackgroundResource(R.drawable.audio_play);
                    } else {
                        player.start();
                        controls.playButton
                                .setBackgroundResource(R.drawable.audio_pause);
                    }

                }
            });
            controls.changeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleFullscreen();
                }
            });

            surfaceView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A touch toggles all five controls, based on the seek bar's visibility.
                    // Showing them also cancels queued hides, so they stay up until the next
                    // status change. Returning false leaves the event unconsumed.
                    if (controls.seekBar.getVisibility() == View.VISIBLE) {
                        controls.playButton.setVisibility(View.GONE);
                        controls.changeButton.setVisibility(View.GONE);
                        controls.seekBar.setVisibility(View.GONE);
                        controls.currentTimeView.setVisibility(View.GONE);
                        controls.totalTimeView.setVisibility(View.GONE);

                    } else {
                        controls.playButton.setVisibility(View.VISIBLE);
                        controls.changeButton.setVisibility(View.VISIBLE);
                        controls.seekBar.setVisibility(View.VISIBLE);
                        controls.currentTimeView.setVisibility(View.VISIBLE);
                        controls.totalTimeView.setVisibility(View.VISIBLE);
                        controlsHandler.removeMessages(MSG_HIDE_CONTROLS);
                    }
                    return false;
                }
            });

        }

        return rootView;
    }

    /**
     * Groups the five control views looked up in onCreateView so listeners and handlers can toggle
     * them together.
     */
    public final class ControlsHolder {
        Button changeButton;
        TextView currentTimeView;
        Button playButton;
        TextView totalTimeView;
        SeekBar seekBar;
    }

    public void toggleFullscreen() {
        savedPosition = player.mediaPlayer.getCurrentPosition();
        // Orientation follows the current configuration, not the fullscreen flag: portrait
        // requests landscape, anything else requests portrait, and the button background changes
        // to match.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            controls.changeButton
                    .setBackgroundResource(R.drawable.mini_allout);
        } else {
            activity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            controls.changeButton.setBackgroundResource(R.drawable.mini_allin);
        }


        // The layout follows the content area's visibility: hiding it together with the activity's
        // top and bottom containers goes full, and showing them goes normal. The resize message is
        // queued, so it runs on a later pass of the looper, not inside this call.
        if (contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.GONE);

            activity.layout.topContainer.setVisibility(View.GONE);
            activity.layout.bottomContainer.setVisibility(View.GONE);
            uiHandler.sendEmptyMessage(MSG_LAYOUT_FULL);
        } else {
            contentLayout.setVisibility(View.VISIBLE);

            activity.layout.topContainer.setVisibility(View.VISIBLE);
            activity.layout.bottomContainer.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessage(MSG_LAYOUT_NORMAL);
        }
        if (fullscreen) {
            fullscreen = false;
        } else {
            fullscreen = true;
        }
    }








    /**
     * The host must be a VideoContentActivity, or this cast fails. uiHandler is already non-null
     * here because field initializers run during construction. Passing it to the activity lets
     * outside code post MSG_PLAY, which nothing in this class sends.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (VideoContentActivity) activity;
        this.activity.setMainHandler(uiHandler);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message reads the surface params first, so this handler relies on onCreateView
            // having run.
            RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            switch (msg.what) {
                case MSG_PLAY:
                    if (url != null && player != null) {
                        player.play(url);
                    }

                    break;

                case MSG_STATUS:
                    controls.currentTimeView.setText(statusText);
                    controls.totalTimeView.setText(durationText);

                    activity.uiManager.loadingManager.hideLoadingBar();
                    break;
                case MSG_LOADING:
                    activity.uiManager.loadingManager.showLoadingBar();
                    break;
                case MSG_LAYOUT_FULL:
                    int videoWidth = player.mediaPlayer.getVideoWidth();
                    int videoHeight = player.mediaPlayer.getVideoHeight();
                    int videoViewWidth = videoContainer.getWidth();
                    int videoViewHeight = videoContainer.getHeight();

                    // Compares the video's aspect ratio with the container's by cross-multiplying,
                    // which also keeps each divisor non-zero when its branch runs. For a wider
                    // video, height is scaled to the container width: 1600x600 in a 1000x500
                    // container gives 1000*600/1600 = 375. For a taller video, height becomes
                    // videoViewHeight*videoWidth/videoHeight: 1280x720 in 1000x500 gives
                    // 500*1280/720 = 888 after integer division. Equal ratios take the container
                    // size.
                    if (videoWidth * videoViewHeight > videoViewWidth
                            * videoHeight) {

                        surfaceViewParams.height = videoViewWidth * videoHeight
                                / videoWidth;

                    } else if (videoWidth * videoViewHeight < videoViewWidth
                            * videoHeight) {

                        surfaceViewParams.height = videoViewHeight * videoWidth
                                / videoHeight;
                    } else {
                        surfaceViewParams.height = videoViewHeight;
                        surfaceViewParams.width = videoViewWidth;
                    }

                    // Whichever branch ran, the width is then set to the container height plus the
                    // content area height.
                    surfaceViewParams.width = videoContainer.getHeight()
                            + contentLayout.getHeight();
                    surfaceView.setLayoutParams(surfaceViewParams);
                    break;

                case MSG_LAYOUT_NORMAL:
                    videoWidth = player.mediaPlayer.getVideoWidth();
                    videoHeight = player.mediaPlayer.getVideoHeight();
                    videoViewWidth = videoContainer.getWidth();
                    videoViewHeight = videoContainer.getHeight();

                    surfaceViewParams.height = videoViewHeight;
                    surfaceViewParams.width = videoViewWidth;
                    surfaceView.setLayoutParams(surfaceViewParams);

                    break;
                case MSG_ERROR:
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hide and error messages get their own handler, so removeMessages(MSG_HIDE_CONTROLS) in the
     * touch listener cancels pending hides without touching uiHandler's queue.
     */
    public Handler controlsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    controls.playButton.setVisibility(View.GONE);
                    controls.changeButton.setVisibility(View.GONE);
                    controls.seekBar.setVisibility(View.GONE);
                    controls.currentTimeView.setVisibility(View.GONE);

                    controls.totalTimeView.setVisibility(View.GONE);
                    break;
                // Shows a short toast and, only if the seek bar is actually on screen, hides the
                // controls; isShown also requires every ancestor to be visible.
                case MSG_ERROR:
                    Toast.makeText(activity, "资源加载出错", Toast.LENGTH_SHORT)
                            .show();
                    if (controls.seekBar.isShown()) {
                        controls.playButton.setVisibility(View.GONE);
                        controls.changeButton.setVisibility(View.GONE);
                        controls.seekBar.setVisibility(View.GONE);
                        controls.currentTimeView.setVisibility(View.GONE);
                        controls.totalTimeView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void bindData(JSONObject data) {

    }

}
