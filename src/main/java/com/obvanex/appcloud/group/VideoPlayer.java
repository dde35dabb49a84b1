/*
 * Plays a video URL through a MediaPlayer drawn onto a SurfaceView and mirrors its progress on a
 * SeekBar. A Timer ticks once a second on its own thread and, while the video plays and the user
 * is not seeking, asks the Handler to read the position, move the bar and report an HH:mm:ss time
 * to the listener. play resets the player, optionally swaps the URL through the proxy resolver and
 * prepares asynchronously, and onPrepared then starts playback. stop frees the MediaPlayer and a
 * later play builds a new one, while release only ends the progress ticks.
 */
package com.obvanex.appcloud.group;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.obvanex.appcloud.layoutstyle.NetworkUtil;
import com.obvanex.appcloud.resolver.PlayUrlResolver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public final class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnErrorListener ,MediaPlayer.OnSeekCompleteListener{
    /**
     * 获得当前进度的线程
     */
    private Timer progressTimer = new Timer();

    /**
     * 播放器状态监听
     */
    public PlayerStateListener statusListener;
    /**
     * 视频画面的SurfaceHolder
     */
    private SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    /**
     * 媒体控制拖动条
     */
    private SeekBar seekBar;
    /**
     * 记录用户是否在拖动进度条
     */
    private boolean userSeeking;
    /**
     * 当前播放位置(毫秒)
     */
    private int currentPosition;
    private int videoWidth;
    private int videoHeight;
    /**
     * 播放器已经死亡，不用继续...
     */
    private boolean released = false;
    /**
     * 进度监听
     */
    TimerTask progressTask = new TimerTask() {
        public void run() {
            // Runs on the timer thread and only decides whether to post; the position itself is
            // read on the handler's thread.
            if(mediaPlayer==null)return;
            if (released) {
                // After release() the tick drops the player reference and does nothing more.
                mediaPlayer = null;
                return;
            }
            if (!userSeeking && mediaPlayer.isPlaying()) {
                // No update while the bar is held, so the thumb does not jump under the finger.
                if(seekBar.isPressed())return;
                progressHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * 当更新进度信息的时候通知UI主线城程
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the thread that created this handler; a tick queued before stop() or
            // release() cleared the player is dropped.
            if (mediaPlayer == null) return;
            currentPosition = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // 算出百分比进度来更新seekBar
                long pos = seekBar.getMax() * currentPosition / duration;
                seekBar.setProgress((int) pos);
                if (statusListener != null&&!userSeeking) {
                    statusListener.onStateChanged(formatTime(currentPosition));
                }
            }
        }


    };
    public interface PlayerStateListener {
        void onStateChanged(String timeText);
    }
    public void setStatusListener(PlayerStateListener l) {
        this.statusListener  = l;
    }
    /**
     * time is in milliseconds, treated as an offset from the epoch in GMT, so 3723000 gives
     * 01:02:03. Values of 24 hours or more wrap, as 90000000 gives 01:00:00.
     */
    public static String formatTime(long time){
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return formatter.format(time);
    }

    public void start() {
        mediaPlayer.start();
    }


    public  VideoPlayer(SurfaceView sv, SeekBar seekBar) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.seekBar = seekBar;
        surfaceHolder = sv.getHolder();
        // Registers this object as the surface callback, so surfaceCreated attaches the display
        // and listeners once the surface exists.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Ticks start at once, every 1000 ms, and run until release() cancels the timer.
        progressTimer.schedule(progressTask, 0, 1000);
        surfaceHolder.setFormat(PixelFormat.RGBX_8888);

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dest = VideoPlayer.this.seekBar.getProgress();
                int time = mediaPlayer.getDuration();

                //单位是毫秒
                int mesc = time * dest / VideoPlayer.this.seekBar.getMax();
                mediaPlayer.seekTo(mesc);
                // Clearing the flag here lets the progress ticks update the bar again.
                userSeeking = false;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses tick-driven updates while dragging, and the listener is shown IDLE
                // instead of a time.
                userSeeking = true;
                statusListener.onStateChanged("IDLE");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

        });

    }

    public void play ( String url) {
        // stop() releases and nulls the player, so play() builds a fresh one and attaches the
        // display and listeners that surfaceCreated gave the first.
        if(mediaPlayer==null) {
            mediaPlayer = new MediaPlayer();
            surfaceCreated(surfaceHolder);
        }
        try {
            // reset returns the player to its idle state, which setDataSource needs when the
            // player is reused.
            mediaPlayer.reset();
            if (NetworkUtil.useProxy()) {
                PlayUrlResolver resolver = PlayUrlResolver.getInstance();
                resolver.prepare();
                String[] playurlgroup = resolver.resolve(url);
                // The second element of the resolver's result replaces the URL to play.
                url = playurlgroup[1];

            }
            Log.i("tag", "play url--------: "+url);
            mediaPlayer.setDataSource(url);
            // Returns at once, and playback begins from onPrepared. Any failure above is only
            // logged, which leaves the player unprepared.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    // 停止播放并释放播放器
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.e("mediaPlayer", "surface changed");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        Log.e("mediaPlayer", "surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("mediaPlayer", "surface destroyed");
        // Stops but keeps the instance, so a later play() can reset and reuse it.
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        // A stream with no video reports a 0×0 size, so it is prepared here but not started.
        if (videoHeight != 0 && videoWidth != 0) {
            mediaPlayer.start();
        }
        Log.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100, so the buffered mark lines up with the bar only when its max
        // is 100.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("Mark", "-----------------------close error");
        // Returning false reports the error as not handled.
        return false;
    }

    public void onSeekComplete(MediaPlayer mp) {
        currentPosition = mp.getCurrentPosition();
        userSeeking = false;
    }

    /**
     * 销毁
     */
    public void release() {
        // The flag is read by the next tick, which drops the player reference. The MediaPlayer
        // itself is freed only by stop().
        released = true;
        progressTimer.cancel();
    }
}
