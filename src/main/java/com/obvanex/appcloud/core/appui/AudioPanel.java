/*
 * Drives an on-screen audio control panel tied to a shared AudioPlayer and the PlayListManager
 * singleton. parseConfig reads a JSON style object and calls buildPanel. buildPanel inflates
 * either a compact layout or a full player layout into the activity's bottom section, wires
 * listeners in bindControls and creates the UI-thread progressHandler, then syncs song info,
 * progress and visibility from the player. onPlayerState starts or cancels a one-second Timer that
 * posts progress messages (what 1) to progressHandler, and favorite lookups post what 5 or 6 to
 * the same handler. Static flags carry autoplay, manual expand and global visibility choices
 * across panel instances. buildPanel must run before any method that touches the views.
 */
package com.obvanex.appcloud.core.appui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.AppMain;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.core.layout.SectionLayout;
import com.obvanex.appcloud.core.widget.ToastHelper;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.HttpTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DeviceInfo;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.LayoutStyle;
import com.obvanex.appcloud.multimedia.AudioPlayer;
import com.obvanex.appcloud.multimedia.PlayListManager;

import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioPanel {

  // Configuration flags — static, persist across activity recreations
  private static boolean needsInitialLoad = true;
  /**
   * When true and the first build restored a position, buildPanel plays that index. parseConfig
   * overwrites it from the "autoPlay" key, and addSongsAndPlay also reads it.
   */
  private static boolean autoPlay = false;
  /**
   * Set once the user taps the expand or close control. From then on buildPanel follows
   * manualExpanded instead of the configured expand flag, unless the config gives an expandLevel
   * of zero or more.
   */
  private static boolean manualExpandSet = false;
  private static boolean manualExpanded = true;
  /**
   * Read from the config key "isGolbalPlay" and handed to the player at the end of every
   * buildPanel.
   */
  private static boolean globalPlay = true;
  /**
   * Visibility published by the last config whose visibleAffectGlobal was true. Panels without
   * their own visibleLevel adopt it once globalVisibilityApplied is set, and onRedisplay rebuilds
   * any panel whose visible flag differs from it.
   */
  private static volatile boolean globalVisibleState = false;
  private static volatile boolean globalVisibilityApplied = false;

  /**
   * Frame animation for the play button; updatePlayIcon replaces it with a fresh boot_loading
   * drawable each time it needs a loading indicator.
   */
  private AnimationDrawable loadingAnim;
  /**
   * Holds fourteen frames, music_scale02 to music_scale15, filled by the constructor and copied
   * into scaleAnim when playback runs with the panel collapsed.
   */
  private List<Drawable> scaleDrawables = new ArrayList();
  private AudioPlayer player;
  private ViewGroup rootView;
  private LinearLayout panelLayout;
  private ImageButton nextButton;
  private RelativeLayout infoPanel;
  private TextView songNameText;
  private ImageButton playButtonMini;
  private TextView singerText;
  private ImageView coverImage;
  private SeekBar progressBar;
  private TextView timeText;
  private ImageButton closeButton;
  private AnimationDrawable scaleAnim;
  private Button visibilityButton;
  /**
   * Created by createProgressHandler during buildPanel; the timer and favorite lookups talk to the
   * views only through it.
   */
  private Handler progressHandler;
  /**
   * Configured expand flag from the "expand" key; expanded, by contrast, tracks what is currently
   * shown.
   */
  private boolean expand;
  /**
   * Ordinal of PanelStyle. buildPanel builds views only for DEFAULT_MINI (1) and DEFAULT_PLAYER
   * (2).
   */
  private int style;
  /**
   * Whether the panel is shown expanded; the player style always sets it true, and a hidden panel
   * is reset to false.
   */
  private boolean expanded;
  private Timer progressTimer;
  /**
   * Last user-dragged seek bar value, passed to finishSeek when the drag ends.
   */
  private int seekProgress;
  /**
   * Once a favorite click sets this, nothing here sets it back, so every later queryFavorite on
   * this panel goes to the network instead of favCache.
   */
  private boolean forceFavQuery;
  private ImageButton playButtonPlayer;
  private TextView periodText;
  private AppcloudActivity activity;
  /**
   * Icons for playButtonPlayer, assigned only in the player-layout branch of buildPanel.
   */
  private int playIconRes;
  private int pauseIconRes;
  private ImageButton playlistButton;
  private ImageButton modeButton;
  private ImageView phoneButton;
  private ImageView favButton;
  private boolean panelReady;
  private boolean visible;
  /**
   * Set by onRedisplay after a rebuild. While it is true, parseConfig skips publishing global
   * visibility.
   */
  public volatile boolean pendingRedisplay;
  public boolean isMusicBox;
  private boolean visibleAffectGlobal;
  private boolean expandAffectGlobal;
  /**
   * -1 means no level. A value of zero or more keeps this panel's own visible flag out of the
   * global state in buildPanel and onRedisplay.
   */
  private int visibleLevel;
  /**
   * -1 when absent. Zero or more lets the configured expand flag win over the manual choice, and
   * together with expand true it forces the panel visible.
   */
  private int expandLevel;
  private ImageButton prevButton;
  /**
   * Favorite status keyed by SongItem key, filled from server answers so repeated lookups for the
   * same song can skip the network.
   */
  private HashMap<String,Boolean> favCache;
  /**
   * Blocks repeat taps on the info panel after one dispatch, until clearClickLock is called.
   */
  private boolean clickLocked;
  private TimerTask progressTask;
  private View.OnClickListener onPlayClick;
  private View.OnClickListener onExpandClick;
  /**
   * On connect, swaps player for the instance held by the service binder; on disconnect, nulls
   * player and unbinds. The constructor takes player from AudioPlayer.getInstance rather than
   * binding.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceDisconnected(ComponentName name) {
      player = null;
      activity.unbindService(AudioPanel.this.serviceConnection);
      Log.i("AudioPlayer", "unbind in " + String.valueOf(activity));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      player = ((AudioPlayer.LocalBinder) binder).getService();
      Log.i("AudioPlayer", "onbind in " + String.valueOf(activity));
    }
  };

  /**
   * Starts the AudioPlayer service, takes the player instance and loads the scale frames. No views
   * exist until parseConfig or playCurrent leads to buildPanel.
   */
  public AudioPanel(AppcloudActivity activity) {
    expand = false;
    style = PanelStyle.DEFAULT_MINI.ordinal();
    visible = false;
    pendingRedisplay = false;
    isMusicBox = false;
    visibleAffectGlobal = false;
    expandAffectGlobal = false;
    visibleLevel = -1;
    expandLevel = -1;
    favCache = new HashMap<String, Boolean>();
    clickLocked = false;

    panelReady = false;
    expanded = false;
    seekProgress = 0;
    forceFavQuery = false;
    // Starts with no frames; updatePlayIcon adds them the first time playback runs collapsed.
    scaleAnim = new AnimationDrawable();
    Log.i("AudioPanel", "start AudioPanel");
    activity.startService(new Intent(activity, AudioPlayer.class));
    this.player = AudioPlayer.getInstance(activity);
    this.activity = activity;
    this.scaleDrawables.clear();
    Resources res = this.activity.getResources();
    Drawable s2 = res.getDrawable(R.drawable.music_scale02);
    Drawable s3 = res.getDrawable(R.drawable.music_scale03);
    Drawable s4 = res.getDrawable(R.drawable.music_scale04);
    Drawable s5 = res.getDrawable(R.drawable.music_scale05);
    Drawable s6 = res.getDrawable(R.drawable.music_scale06);
    Drawable s7 = res.getDrawable(R.drawable.music_scale07);
    Drawable s8 = res.getDrawable(R.drawable.music_scale08);
    Drawable s9 = res.getDrawable(R.drawable.music_scale09);
    Drawable s10 = res.getDrawable(R.drawable.music_scale10);
    Drawable s11 = res.getDrawable(R.drawable.music_scale11);
    Drawable s12 = res.getDrawable(R.drawable.music_scale12);
    Drawable s13 = res.getDrawable(R.drawable.music_scale13);
    Drawable s14 = res.getDrawable(R.drawable.music_scale14);
    Drawable s15 = res.getDrawable(R.drawable.music_scale15);
    this.scaleDrawables.add(s2);
    this.scaleDrawables.add(s3);
    this.scaleDrawables.add(s4);
    this.scaleDrawables.add(s5);
    this.scaleDrawables.add(s6);
    this.scaleDrawables.add(s7);
    this.scaleDrawables.add(s8);
    this.scaleDrawables.add(s9);
    this.scaleDrawables.add(s10);
    this.scaleDrawables.add(s11);
    this.scaleDrawables.add(s12);
    this.scaleDrawables.add(s13);
    this.scaleDrawables.add(s14);
    this.scaleDrawables.add(s15);

    this.clickLocked = false;
  }

  public final void clearClickLock() {
    this.clickLocked = false;
  }

  public final boolean isPanelReady() {
    return this.panelReady;
  }

  /**
   * Returns false before the first buildPanel, because rootView is still null.
   */
  public final boolean isShowing() {
    return this.rootView != null && this.rootView.getVisibility() == View.VISIBLE;
  }

  /**
   * Opens the page of the current song using the SongTag stored on infoPanel. If no views exist
   * yet, it first builds the panel from the stored style for AppConfig.audioPanelId. With an empty
   * active list it only shows a toast. The playing-or-paused branch and the fall-through dispatch
   * in the same way; they differ only when the tag is missing, where just the fall-through shows a
   * toast.
   */
  public final void playCurrent() {
    if (this.infoPanel == null) {
      this.parseConfig(this.activity.dataLoader.layoutStyle.getStyleJson(AppConfig.audioPanelId));
    }
    if (this.infoPanel != null) {
      try {
        // Short pause on the calling thread before the tag is read.
        Thread.sleep(200L);
      } catch (Exception ignored) {
      }
      SongTag st = (SongTag) this.infoPanel.getTag();
      if (PlayListManager.getInstance().getActiveList().size() == 0) {
        new ToastHelper(this.activity).show("\u8bf7\u70b9\u51fb\u4e00\u9996\u6b4c\u66f2\u5f00\u59cb\u64ad\u653e", 3000);
        return;
      }
      if (this.player.isPlaying() || this.player.getState() == AudioPlayer.STATE_PAUSED) {
        if (st != null) {
          // openedOnce is set only on the first open that happens before openedFromPlayer has ever
          // been set.
          if (!AppConfig.openedOnce && !AppConfig.openedFromPlayer) {
            AppConfig.openedOnce = true;
          }
          AppConfig.openedFromPlayer = true;
          this.activity.appLauncher.dispatch(st.url, st.target);
        }
        return;
      }
      Log.v("Mark", "--------------finddddddddddddd:" + this.infoPanel.getTag());
      if (st != null) {
        if (!AppConfig.openedOnce && !AppConfig.openedFromPlayer) {
          AppConfig.openedOnce = true;
        }
        AppConfig.openedFromPlayer = true;
        this.activity.appLauncher.dispatch(st.url, st.target);
      } else {
        new ToastHelper(this.activity).show("\u8bf7\u70b9\u51fb\u4e00\u9996\u6b4c\u66f2\u5f00\u59cb\u64ad\u653e", 3000);
      }
    }
  }

  /**
   * The flag is static, so the value applies to every panel; parseConfig overwrites it whenever a
   * config contains "autoPlay".
   */
  public final static void setAutoPlay(boolean autoPlay) {
    AudioPanel.autoPlay = autoPlay;
  }

  /**
   * Replaces the playlist: clearList runs first, then the songs are appended and the last one
   * added becomes current.
   */
  public final void addSongs(JSONArray songs, boolean autoPlay) {
    PlayListManager.getInstance().clearList(autoPlay);
    this.addSongsAndPlay(songs, autoPlay);
  }

  public final void playAt(int index) {
    this.player.playAt(index);
  }

  /**
   * Appends each JSON entry that has a "url" to the playlist and returns the last SongItem added,
   * or null if none was added. Null entries are skipped. Entries without a url are not added, but
   * the first non-null entry still sets firstJson. Example: for three entries where the second
   * lacks a url, songs one and three are added and song three becomes current. The playlist is
   * saved even when the array is empty.
   */
  public final SongItem addSongsAndPlay(JSONArray songs, boolean fromUser) {
    SongItem lastSong = null;
    if (songs == null) {
      return lastSong;
    }
    JSONObject firstJson = null;
    int idx = 0;
    // The index is advanced by hand. A null entry increments idx and restarts the loop; other
    // entries fall through to the end check and the increment at the bottom.
    while (true) {
      if (idx < songs.length()) {
        JSONObject json = JsonUtils.getObjectAt(songs, idx);
        if (json == null) {
          idx++;
          continue;
        }
        if (firstJson == null) {
          firstJson = json;
        }
        String songUrl = JsonUtils.getString(json, "url", null);
        if (songUrl != null) {
          PlayListManager plMgr = PlayListManager.getInstance();
          String singer = JsonUtils.getString(json, "singer", null);
          String name = JsonUtils.getString(json, "name", null);
          String songId = JsonUtils.getString(json, "songId", null);
          String category = JsonUtils.getString(json, "category", null);
          String target = JsonUtils.getString(json, "target", null);
          String lyricUrl = JsonUtils.getString(json, "lyricUrl", null);
          String imageUrl = JsonUtils.getString(json, "imageUrl", null);
          String urlPrefix = JsonUtils.getString(json, "url_prefix", null);
          String param = JsonUtils.getString(json, "param", null);
          String nodeHome = JsonUtils.getString(json, "nodehome", null);
          String nodeSongLrc = JsonUtils.getString(json, "nodesonglrc", null);
          String nodeReview = JsonUtils.getString(json, "nodereview", null);
          lastSong = plMgr.addSongFromFields(singer, name, songUrl, songId, category, target, lyricUrl, imageUrl, urlPrefix, param, nodeHome, nodeSongLrc,
              nodeReview, fromUser);
        }
      }
      if (idx >= songs.length()) {
        // lastSong is only assigned once firstJson is set, so this fires whenever at least one
        // song was added.
        if ((autoPlay || firstJson != null) && lastSong != null) {
          this.player.setCurrentSong(lastSong.getSongId(), lastSong.getUrl());
        }
        Log.i("AudioPanel", "All add song : " + PlayListManager.getInstance().getPlaylist().toString());
        PlayListManager.getInstance().savePlaylist(PlayListManager.getInstance().getPlaylist());
        return lastSong;
      }
      ++idx;
    }
  }

  /**
   * Adds each entry that has a url to the playlist as a user action and queues it with the
   * download manager. Null entries and entries without a url are skipped. The playlist is not
   * saved here, and the current song does not change.
   */
  public final void downloadSongs(JSONArray songs) {
    if (songs == null) {
      return;
    }
    for (int i = 0; i < songs.length(); ++i) {
      JSONObject json = JsonUtils.getObjectAt(songs, i);
      if (json == null) {
        continue;
      }
      String songUrl = JsonUtils.getString(json, "url", null);
      if (songUrl == null) {
        continue;
      }
      PlayListManager pm = PlayListManager.getInstance();
      String singer = JsonUtils.getString(json, "singer", null);
      String name = JsonUtils.getString(json, "name", null);
      String songId = JsonUtils.getString(json, "songId", null);
      String category = JsonUtils.getString(json, "category", null);
      String target = JsonUtils.getString(json, "target", null);
      String lyricUrl = JsonUtils.getString(json, "lyricUrl", null);
      String imageUrl = JsonUtils.getString(json, "imageUrl", null);
      String urlPrefix = JsonUtils.getString(json, "url_prefix", null);
      String param = JsonUtils.getString(json, "param", null);
      String nodeHome = JsonUtils.getString(json, "nodehome", null);
      String nodeSongLrc = JsonUtils.getString(json, "nodesonglrc", null);
      String nodeReview = JsonUtils.getString(json, "nodereview", null);
      SongItem song = pm.addSongFromFields(singer, name, songUrl, songId, category, target, lyricUrl, imageUrl, urlPrefix, param, nodeHome, nodeSongLrc, nodeReview, true);
      this.activity.uiManager.downloadManager.download(song, false, 1);
    }
  }

  public final void togglePlay() {
    if (this.player.isPlaying()) {
      this.player.pause();
    } else {
      this.player.play();
    }
  }

  public final void stopPlayback() {
    this.player.stop();
  }

  public final void pause() {
    this.player.pause();
  }

  public final void playNext() {
    this.player.next();
  }

  public final void playPrevious() {
    this.player.previous();
  }

  public final void playFirst() {
    this.player.skip(0);
  }

  /**
   * Attaches listeners to whichever controls the current layout provides. Controls the layout
   * lacks stay null and are skipped, except nextButton and progressBar, which both layouts have.
   * Also builds onPlayClick and onExpandClick, which updateExpandListeners then attaches according
   * to expanded. Must run after the views are found.
   */
  private void bindControls() {
    if (this.phoneButton != null) {
      this.phoneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The ring page URL is built from the current song's prefix, param and id, so a tap
          // needs a current song.
          String url = player.getCurrentSong().urlPrefix + "/rings?" + player.getCurrentSong().param + "&ringid="
              + player.getCurrentSong().getSongId() + "&clienttype=keyboard";
          activity.appLauncher.dispatch(url, AppConfig.ringTarget);
          AppConfig.openedFromPlayer = false;
          AppConfig.ringPageOpened = true;
          AppConfig.ringPageRequested = true;
        }
      });
    }
    if (this.favButton != null) {
      this.favButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          player.getCurrentSong();
          // forceFavQuery makes queryFavorite bypass favCache and ask the server again.
          forceFavQuery = true;
          queryFavorite();
        }
      });
    }
    this.nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The previous button below runs the same reset-and-notify sequence, with previous() in
        // place of skip(1).
        AudioPlayer.startPosition = 0;
        player.notifyEvent(0, AudioPlayer.STATE_PREPARING);
        player.skip(1);
      }
    });
    this.onPlayClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (player.isPlaying()) {
          player.pause();
          AppConfig.musicPlaying = false;
          if (playButtonMini != null) {
            playButtonMini.setImageResource(R.drawable.audio_play);
          }
        } else if (player.getState() == AudioPlayer.STATE_STOPPED) {
          player.start();
        } else if (player.getState() != AudioPlayer.STATE_SEEKING && player.getState() != AudioPlayer.STATE_PREPARING) {
          player.play();
          if (playButtonMini != null) {
            playButtonMini.setImageResource(R.drawable.audio_pause);
          }
        }
        AppConfig.playToggled = true;
      }
    };
    this.onExpandClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Recording the choice in the static flags makes rebuilt panels stay expanded, unless a
        // config supplies an expandLevel.
        player.notifyEvent(3, 0);
        expand();
        manualExpandSet = true;
        manualExpanded = true;
      }
    };
    this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded; the timer-driven setProgress calls also reach this
        // callback, but with fromUser false.
        if (fromUser) {
          seekProgress = progress;
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Both start and stop skip seeking when the player is stopped, so dragging on a stopped
        // player only moves the bar.
        if (player.getState() != AudioPlayer.STATE_STOPPED) {
          player.startSeek();
          player.notifyEvent(0, AudioPlayer.STATE_SEEKING);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.getState() != AudioPlayer.STATE_STOPPED) {
          player.finishSeek(seekProgress);
        }
      }
    });
    this.updateExpandListeners();
    if (this.closeButton != null) {
      this.closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          player.notifyEvent(4, 0);
          collapse();
          manualExpandSet = true;
          manualExpanded = false;
        }
      });
    }
    if (this.infoPanel != null) {
      this.infoPanel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only the first tap dispatches. Later taps do nothing until clearClickLock resets the
          // lock, even if the tag was null.
          if (!clickLocked) {
            SongTag st = (SongTag) v.getTag();
            if (st != null) {
              activity.appLauncher.dispatch(st.url, st.target);
            }
            clickLocked = true;
          }
        }
      });
    }
    if (this.prevButton != null) {
      this.prevButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AudioPlayer.startPosition = 0;
          player.notifyEvent(0, AudioPlayer.STATE_PREPARING);
          player.previous();
        }
      });
    }
    if (this.playlistButton != null) {
      this.playlistButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.uiManager.groupManager.setMusicPanel();
        }
      });
    }
    if (this.modeButton != null) {
      this.modeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ImageButton btn = (ImageButton) v;
          btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          // The icon level is the mode after the switch, computed before switchPlayMode runs:
          // ordinal 2 wraps to level 0.
          int nextMode = (AudioPlayer.playMode.ordinal() + 1) % 3;
          btn.setImageLevel(nextMode);
          player.switchPlayMode();
          String msg = "";
          // The toast text follows the mode value read after switchPlayMode; a value outside 0 to
          // 2 gives an empty toast.
          switch (AudioPlayer.playMode.getValue()) {
            case 0:
              msg = "\u5217\u8868\u5faa\u73af";
              break;
            case 1:
              msg = "\u5355\u66f2\u5faa\u73af";
              break;
            case 2:
              msg = "\u968f\u673a\u64ad\u653e";
              break;
          }
          Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  /**
   * Updates the favorite icon for the current song through progressHandler: message 6 means
   * favorite, 5 means not. A cached answer is used unless forceFavQuery is set. Otherwise an
   * HttpTask sends the song's prefix and param plus the device IMSI, and caches the result, where
   * status "1" means favorite. With no current song nothing happens.
   */
  private void queryFavorite() {
    SongItem song = this.player.getCurrentSong();
    if (song != null && this.favCache.containsKey(song.getKey()) && !forceFavQuery) {
      if (this.favCache.get(song.getKey())) {
        this.progressHandler.sendEmptyMessage(6);
      } else {
        this.progressHandler.sendEmptyMessage(5);
      }
    } else if (song != null) {
      String url = song.urlPrefix + "/favorites_ajax.php?" + song.param + "&op=music_query&IMSI=" + DeviceInfo.getImsi();
      HttpTask task = new HttpTask(this.activity, "", new HttpHelper.ResultListener() {
        @Override
        public void onComplete(Object result, Object param) {
          // A null result leaves both the icon and the cache unchanged.
          if (result == null) {
            return;
          }
          try {
            JSONObject json = new JSONObject((String) result);
            // Message 5 is sent first, then 5 or 6 again from the status, so the icon ends up on
            // the status result.
            progressHandler.sendEmptyMessage(5);
            Log.e("DD", "result=" + URLDecoder.decode(json.toString()));
            String status = JsonUtils.getString(json, "status", null);
            if ("1".equals(status)) {
              progressHandler.sendEmptyMessage(6);
              favCache.put(song.getKey(), true);
            } else {
              progressHandler.sendEmptyMessage(5);
              favCache.put(song.getKey(), false);
            }
          } catch (JSONException jex) {
            jex.printStackTrace();
          }
        }
      });
      task.execute(new String[]{url});
    }
  }

  public final void clearPlaylistSelection() {
    if (this.playlistButton != null) {
      this.playlistButton.setSelected(false);
    }
  }

  /**
   * Handler on the creating thread's looper. Message 1 carries position in arg1 and duration in
   * arg2, both in milliseconds, formatted as mm:ss in UTC so the local time zone adds no offset.
   * Example: arg1 of 75000 shows 01:15. Positions of an hour or more wrap, because only minutes
   * and seconds are shown.
   */
  private void createProgressHandler() {
    this.progressHandler = new Handler() {
      // One format instance per handler, used only on the handler's own thread.
      SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            int currentMs = msg.arg1;
            progressBar.setProgress(currentMs);
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String currentTime = timeFormat.format(new Date(currentMs));
            timeText.setText(currentTime);
            int totalMs = msg.arg2;
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String totalTime = timeFormat.format(new Date(totalMs));
            if (periodText != null) {
              periodText.setText(totalTime);
            }
            break;
          case 5:
            if (favButton != null) {
              favButton.setImageResource(R.drawable.icon_fav);
            }
            break;
          case 6:
            if (favButton != null) {
              favButton.setImageResource(R.drawable.icon_fav_al);
            }
            break;
        }
      }
    };
  }

  /**
   * Rebuilds the panel when its visible flag disagrees with the global state and no visibleLevel
   * pins it. It then sets pendingRedisplay so a following parseConfig does not republish
   * visibility.
   */
  public final void onRedisplay() {
    Log.i("AudioPanel", "reDisplay: mvisible:" + this.visible + " mGlobal:" + this.visibleAffectGlobal
      + " VisibleLevel:" + this.visibleLevel + " mExpandLevel:" + this.expandLevel + " expand:" + this.expand);
    if (this.visible != globalVisibleState && this.visibleLevel < 0) {
      this.buildPanel();
      this.pendingRedisplay = true;
    }
  }

  /**
   * Reads panel settings from the JSON and keeps current values for missing keys, except the four
   * global-related keys, which fall back to false or -1. When visibleAffectGlobal is set and no
   * redisplay is pending, it publishes this panel's visible flag as the global state and sends
   * event 6 to the player. It then strips the per-panel keys and stores the config as the player
   * style. It always rebuilds at the end.
   */
  public final void parseConfig(JSONObject config) {
    this.style = JsonUtils.getInt(config, "style", this.style);
    this.isMusicBox = JsonUtils.getBoolean(config, "isMusicBox", this.isMusicBox);
    // Music box shifts the style up by one: a config style of 1 becomes 2 and gets the player
    // layout.
    if (this.isMusicBox) {
      this.style = this.style + 1;
    }
    autoPlay = JsonUtils.getBoolean(config, "autoPlay", autoPlay);
    globalPlay = JsonUtils.getBoolean(config, "isGolbalPlay", globalPlay);
    this.visibleAffectGlobal = JsonUtils.getBoolean(config, "visibleAffectGlobal", false);
    this.expandAffectGlobal = JsonUtils.getBoolean(config, "expandAffectGlobal", false);
    this.expand = JsonUtils.getBoolean(config, "expand", this.expand);
    this.expandLevel = JsonUtils.getInt(config, "expandLevel", -1);
    this.visible = JsonUtils.getBoolean(config, "visible", this.visible);
    this.visibleLevel = JsonUtils.getInt(config, "visibleLevel", -1);
    Log.i("AudioPanel", "parse: mvisible:" + this.visible + " mGlobal:" + this.visibleAffectGlobal
        + " VisibleLevel:" + this.visibleLevel + " mExpandLevel:" + this.expandLevel + " expand:" + this.expand);
    if (this.visibleAffectGlobal && !this.pendingRedisplay) {
      globalVisibilityApplied = true;
      globalVisibleState = this.visible;
      this.player.notifyEvent(6, 0);
      this.pendingRedisplay = false;
      // These removals change the caller's JSONObject, and the stored style keeps no level or
      // global flags.
      config.remove("expandLevel");
      config.remove("visibleLevel");
      config.remove("visibleAffectGlobal");
      config.remove("expandAffectGlobal");
      LayoutStyle.updatePlayerStyle(config);
    }
    this.buildPanel();
  }

  @SuppressWarnings("deprecation")
  private void buildPanel() {
    if (this.style != PanelStyle.DEFAULT_MINI.ordinal()) {
      if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
        if (this.rootView != null) {
          this.activity.layout.removeViewFromSection(SectionLayout.alignBottomWithMiddleTag, this.rootView);
        }
        this.rootView = (LinearLayout) LayoutInflater.from(this.activity).inflate(R.layout.audio_style_player_1, null);
        this.activity.layout.addViewToSection(SectionLayout.alignBottomWithMiddleTag, -1, this.rootView);
        this.playButtonPlayer = (ImageButton) this.rootView.findViewById(R.id.imgbtn_play);
        this.progressBar = (SeekBar) this.rootView.findViewById(R.id.progress_bar);
        this.progressBar.setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
        this.timeText = (TextView) this.rootView.findViewById(R.id.tv_time);
        this.periodText = (TextView) this.rootView.findViewById(R.id.tv_period);
        this.nextButton = (ImageButton) this.rootView.findViewById(R.id.imgbtn_next);
        this.prevButton = (ImageButton) this.rootView.findViewById(R.id.imgbtn_previous);
        this.playlistButton = (ImageButton) this.rootView.findViewById(R.id.imgbtn_playlist);
        this.phoneButton = (ImageView) this.rootView.findViewById(R.id.tv_phone);
        this.favButton = (ImageView) this.rootView.findViewById(R.id.tv_fav);
        this.modeButton = (ImageButton) this.rootView.findViewById(R.id.imgbtn_mode);
        int iconLevel = AudioPlayer.playMode.getValue();
        if (this.modeButton != null) {
          this.modeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          this.modeButton.setImageLevel(iconLevel % 3);
        }
        // The full player layout is always treated as expanded.
        this.expanded = true;
        this.playIconRes = R.drawable.selector_player_icon_play;
        this.pauseIconRes = R.drawable.selector_player_icon_pause;
        this.activity.uiManager.playerPageApi.showPlayerPage();
        // An alpha of 1 out of 255 leaves the player background almost fully transparent.
        this.rootView.getBackground().setAlpha(1);
        this.bindControls();
        this.createProgressHandler();
      }
    } else {
      // An already expanded compact panel keeps its views; only the shared sync after this branch
      // runs.
      if (!this.expanded) {
        if (this.rootView != null) {
          this.activity.layout.removeViewFromSection(SectionLayout.alignBottomWithMiddleTag, this.rootView);
        }
        this.rootView = (RelativeLayout) LayoutInflater.from(this.activity).inflate(R.layout.audio_style_1, null);
        this.activity.layout.addViewToSection(SectionLayout.alignBottomWithMiddleTag, -1, this.rootView);
        this.visibilityButton = (Button) this.rootView.findViewById(R.id.visibility_panel);
        this.panelLayout = (LinearLayout) this.rootView.findViewById(R.id.panel_layout);
        this.closeButton = (ImageButton) this.rootView.findViewById(R.id.btn_close);
        this.infoPanel = (RelativeLayout) this.rootView.findViewById(R.id.info_panel);
        this.songNameText = (TextView) this.rootView.findViewById(R.id.btn_name);
        this.coverImage = (ImageView) this.rootView.findViewById(R.id.image);
        this.progressBar = (SeekBar) this.rootView.findViewById(R.id.progress_bar);
        this.progressBar.setPadding(DisplayUtils.dpToPx(0), 0, DisplayUtils.dpToPx(0), 0);
        this.timeText = (TextView) this.rootView.findViewById(R.id.play_time);
        this.nextButton = (ImageButton) this.rootView.findViewById(R.id.btn_next);
        // The user's last expand choice carries over to a newly built compact panel; otherwise it
        // starts collapsed.
        if (manualExpandSet) {
          this.expanded = manualExpanded;
          Log.i("king", "mExpandedbyManul==" + manualExpanded);
        } else {
          this.expanded = false;
        }
        this.playButtonMini = (ImageButton) this.rootView.findViewById(R.id.btn_play);
        this.playButtonMini.setImageDrawable(this.loadingAnim);
        this.loadingAnim = (AnimationDrawable) this.playButtonMini.getDrawable();
        this.singerText = (TextView) this.rootView.findViewById(R.id.singer);
        this.infoPanel.setBackgroundResource(R.drawable.audio_bg);
        this.infoPanel.getBackground().setAlpha(240);
        this.nextButton.setImageResource(R.drawable.audio_next);
        this.closeButton.setImageResource(R.drawable.audio_close);
        this.coverImage.setImageResource(R.drawable.default_img);
        this.panelLayout.setBackgroundResource(R.drawable.audio_showplay);
        this.visibilityButton.setBackgroundResource(R.drawable.music_scale02);
        this.playButtonMini.setImageResource(R.drawable.audio_play);
        this.bindControls();
        this.createProgressHandler();
        // The collapsed strip is shown only while infoPanel is not on screen.
        if (this.infoPanel.isShown()) {
          this.panelLayout.setVisibility(View.INVISIBLE);
        } else {
          this.panelLayout.setVisibility(View.VISIBLE);
        }
        if (this.player.isPlaying()) {
          this.playButtonMini.setImageResource(R.drawable.audio_pause);
        }
        this.playButtonMini.setOnClickListener(this.onPlayClick);
        // Kept hidden until the visibility step at the end of this method decides.
        this.rootView.setVisibility(View.INVISIBLE);
      }
    }
    this.panelReady = true;
    int resumeIndex = -1;
    // Runs once per process: the saved playlist position becomes the player's current index and is
    // kept for the autoplay check below.
    if (needsInitialLoad) {
      needsInitialLoad = false;
      resumeIndex = PlayListManager.getInstance().getPosition();
      this.player.setCurrentIndex(resumeIndex);
    }
    // Passing the current state makes the timer and play icon match even when the panel is built
    // mid-playback.
    this.onPlayerState(this.player.getState());
    String singer = PlayListManager.getInstance().getSinger(this.player.getCurrentIndex());
    String name = PlayListManager.getInstance().getName(this.player.getCurrentIndex());
    String linkUrl = PlayListManager.getInstance().getLinkUrl(this.player.getCurrentIndex());
    String target = PlayListManager.getInstance().getTarget(this.player.getCurrentIndex());
    String imgUrl = PlayListManager.getInstance().getImageUrl(this.player.getCurrentIndex());
    this.setSongInfo(singer, name, linkUrl, target, imgUrl);
    this.setProgressMax(this.player.getDuration());
    this.progressBar.setProgress(this.player.getProgress());
    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    String currentTime = sdf.format(new Date(this.player.getProgress()));
    this.timeText.setText(currentTime);
    if (this.periodText != null) {
      String totalTime = sdf.format(new Date(this.player.getDuration()));
      this.periodText.setText(totalTime);
    }
    // Autoplay applies only on that first build, since resumeIndex stays -1 otherwise.
    if (autoPlay && resumeIndex >= 0) {
      this.player.playAt(resumeIndex);
    }
    if (!this.isMusicBox) {
      // A manual choice wins unless this config has an expandLevel. Music box panels skip expand
      // and collapse entirely.
      if (manualExpandSet && this.expandLevel < 0) {
        if (manualExpanded) {
          this.expand();
        } else {
          this.collapse();
        }
      } else if (this.expand) {
        this.expand();
      } else {
        this.collapse();
      }
    }
    // Visibility is resolved in order: global state, then a forced show from expandLevel with
    // expand, then a forced hide while a single picture is viewed. The last matching rule wins.
    if (globalVisibilityApplied && this.visibleLevel < 0) {
      this.visible = globalVisibleState;
    }
    if (this.expandLevel >= 0 && this.expand) {
      this.visible = true;
    }
    if (this.activity.uiManager.picViewer.isViewSinglePicFlag()) {
      this.visible = false;
    }
    this.rootView.setVisibility(this.visible ? View.VISIBLE : View.GONE);
    // hideMiniPlayer hides only the compact style, and it also sets musicPlaying.
    if (AppConfig.hideMiniPlayer && this.style == PanelStyle.DEFAULT_MINI.ordinal()) {
      this.rootView.setVisibility(View.GONE);
      AppConfig.musicPlaying = true;
    }
    this.player.setGlobalPlay(globalPlay);
    // A hidden panel counts as collapsed, so the next compact build inflates a fresh layout.
    if (!this.visible) {
      this.expanded = false;
    }
  }

  /**
   * Maps a player state to timer and icon work. Playing starts a one-second progress timer if none
   * is running. Stopped and preparing cancel the timer and zero the bar. Paused cancels the timer
   * but keeps the position. Any other state only refreshes the icon.
   */
  public final void onPlayerState(int state) {
    if (state == AudioPlayer.STATE_STOPPED) {
      this.cancelTimers();
      this.resetProgress();
    } else if (state == AudioPlayer.STATE_PLAYING) {
      if (this.progressTimer == null) {
        this.progressTimer = new Timer();
        this.progressTask = new TimerTask() {
          @Override
          public void run() {
            // Runs on the Timer thread, so it posts to progressHandler instead of touching views,
            // and it skips ticks once the player has left the playing state.
            if (player.getState() == AudioPlayer.STATE_PLAYING) {
              android.os.Message msg = progressHandler.obtainMessage();
              msg.what = 1;
              msg.arg1 = player.getProgress();
              msg.arg2 = player.getDuration();
              progressHandler.sendMessage(msg);
            }
          }
        };
        // First tick fires immediately, then every 1000 ms.
        this.progressTimer.schedule(this.progressTask, 0L, 1000L);
      }
    } else if (state == AudioPlayer.STATE_PREPARING) {
      this.cancelTimers();
      this.resetProgress();
    } else if (state == AudioPlayer.STATE_PAUSED) {
      this.cancelTimers();
    }
    this.updatePlayIcon();
  }

  /**
   * Drops both the timer and the task so the next playing state creates new ones; a cancelled
   * java.util.Timer cannot be scheduled again.
   */
  private void cancelTimers() {
    if (this.progressTimer != null) {
      this.progressTimer.cancel();
      this.progressTimer = null;
    }
    if (this.progressTask != null) {
      this.progressTask.cancel();
      this.progressTask = null;
    }
  }

  /**
   * Saves the current index only when the exiting activity is AppMain. It then stops the progress
   * ticks and removes every queued message on progressHandler.
   */
  public final void onActivityExit(AppcloudActivity act) {
    if (act instanceof AppMain) {
      PlayListManager.getInstance().savePosition(this.player.getCurrentIndex());
      Log.d("AudioPanel", "exit system stop music 3");
    }
    this.cancelTimers();
    if (this.progressHandler != null) {
      this.progressHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Requires progressBar and timeText, so buildPanel must have run.
   */
  private void resetProgress() {
    progressBar.setProgress(0);
    timeText.setText("00:00");
  }

  /**
   * Sets the play button image from the player state. Preparing and seeking load a fresh loading
   * animation. Paused and playing change icons only when expanded; for the player style they also
   * refresh the playlist's music icon. Playing while collapsed instead fills scaleAnim and starts
   * the animations. Stopped updates only the player-style icon, and only when expanded.
   */
  private void updatePlayIcon() {
    if (this.player.getState() == AudioPlayer.STATE_PREPARING || this.player.getState() == AudioPlayer.STATE_SEEKING) {
      this.loadingAnim = (AnimationDrawable) this.activity.getResources().getDrawable(R.drawable.boot_loading);
      this.startLoadingAnim();
    } else if (this.player.getState() == AudioPlayer.STATE_PAUSED) {
      if (this.expanded) {
        if (this.style == PanelStyle.DEFAULT_MINI.ordinal()) {
          this.playButtonMini.setImageResource(R.drawable.audio_play);
          this.visibilityButton.setBackgroundDrawable(this.scaleAnim);
          this.scaleAnim.stop();
        }
        if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
          this.playButtonPlayer.setImageResource(this.playIconRes);
          Log.v("Mark", "");
          this.activity.uiManager.playlistApi.updateMusicIcon();
        }
      }
    } else if (this.player.getState() == AudioPlayer.STATE_STOPPED) {
      if (this.expanded) {
        if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
          this.playButtonPlayer.setImageResource(this.playIconRes);
        }
      }
    } else if (this.player.getState() == AudioPlayer.STATE_PLAYING) {
      AppConfig.musicPlaying = true;
      if (this.expanded) {
        if (this.style == PanelStyle.DEFAULT_MINI.ordinal()) {
          this.playButtonMini.setImageResource(R.drawable.audio_pause);
        }
        if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
          this.playButtonPlayer.setImageResource(this.pauseIconRes);
          Log.v("Mark", "");
          this.activity.uiManager.playlistApi.updateMusicIcon();
        }
      } else {
        // Starting at the current frame count adds only missing frames. The first call adds all 14
        // at 80 ms each, and later calls add none, so the animation does not grow.
        for (int i = this.scaleAnim.getNumberOfFrames(); i < this.scaleDrawables.size(); ++i) {
          this.scaleAnim.addFrame(this.scaleDrawables.get(i), 80);
        }
        this.scaleAnim.setOneShot(false);
        this.loadingAnim = (AnimationDrawable) this.activity.getResources().getDrawable(R.drawable.boot_loading);
        this.startLoadingAnim();
      }
    }
  }

  /**
   * The player style gets onPlayClick on its play button whether expanded or not. A collapsed
   * compact panel routes strip taps to onExpandClick. An expanded compact panel keeps its existing
   * listeners, apart from a padding reset when not a music box.
   */
  @SuppressWarnings("deprecation")
  private void updateExpandListeners() {
    if (this.expanded) {
      if (!this.isMusicBox && this.panelLayout != null) {
        this.panelLayout.setPadding(0, 0, DisplayUtils.dpToPx(0), 0);
      }
      if (this.style == PanelStyle.DEFAULT_MINI.ordinal()) {
      }
      if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
        this.playButtonPlayer.setOnClickListener(this.onPlayClick);
      }
    } else {
      if (this.style == PanelStyle.DEFAULT_MINI.ordinal()) {
        this.panelLayout.setOnClickListener(this.onExpandClick);
      }
      if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
        this.playButtonPlayer.setOnClickListener(this.onPlayClick);
      }
    }
  }

  /**
   * Reveals infoPanel and nextButton with slide-in animations and hides the collapsed strip. With
   * no compact layout built, panelLayout is null and nothing happens. When already expanded or in
   * music box mode, it returns right after hiding the strip.
   */
  public final void expand() {
    if (this.panelLayout == null) {
      return;
    }
    this.panelLayout.setVisibility(View.INVISIBLE);
    if (this.expanded || this.isMusicBox) {
      return;
    }
    this.panelLayout.setVisibility(View.INVISIBLE);
    this.expanded = true;
    // Moves from x 0 to 30 percent of the view's own width; the strip and the mini play button
    // share this 200 ms motion.
    TranslateAnimation placeAnimation = new TranslateAnimation(
        Animation.ABSOLUTE, 0,
        Animation.RELATIVE_TO_SELF, 0.3f,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, 0);
    placeAnimation.setDuration(200L);
    placeAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        panelLayout.clearAnimation();
        panelLayout.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationStart(Animation animation) {
        panelLayout.setVisibility(View.GONE);
        // The strip's left margin is reset to 0 when its animation starts.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
        params.leftMargin = 0;
        panelLayout.setLayoutParams(params);
      }
    });
    panelLayout.setAnimation(placeAnimation);
    TranslateAnimation playAnimation = new TranslateAnimation(
        Animation.ABSOLUTE, 0,
        Animation.RELATIVE_TO_SELF, 0.3f,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, 0);
    playAnimation.setDuration(200L);
    playAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        playButtonMini.clearAnimation();
        playButtonMini.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationStart(Animation animation) {
        playButtonMini.setVisibility(View.GONE);
      }
    });
    playButtonMini.setAnimation(playAnimation);
    // infoPanel slides in from one parent width to the left over 500 ms; nextButton starts one own
    // width to the left and takes 400 ms.
    TranslateAnimation slideAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);
    slideAnimation.setDuration(500L);
    this.infoPanel.setAnimation(slideAnimation);
    TranslateAnimation nextBtnAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, -1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);
    nextBtnAnimation.setDuration(400L);
    this.nextButton.setAnimation(nextBtnAnimation);
    this.infoPanel.setVisibility(View.VISIBLE);
    this.nextButton.setVisibility(View.VISIBLE);
    this.updateExpandListeners();
    this.updatePlayIcon();
  }

  /**
   * Reverse of expand: hides infoPanel and nextButton and shows the strip. The visibility calls
   * come before the early return, so even an already collapsed or music box panel ends with the
   * strip shown and infoPanel hidden.
   */
  public final void collapse() {
    if (this.panelLayout == null) {
      return;
    }
    this.panelLayout.setVisibility(View.VISIBLE);
    this.infoPanel.setVisibility(View.INVISIBLE);
    if (!this.expanded || this.isMusicBox) {
      return;
    }
    this.expanded = false;
    // Slides infoPanel one parent width to the left over 550 ms, and fillAfter holds it there once
    // the animation ends.
    TranslateAnimation slideOutAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);
    slideOutAnimation.setFillAfter(true);
    slideOutAnimation.setDuration(550L);
    slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        infoPanel.setVisibility(View.INVISIBLE);
        panelLayout.setVisibility(View.VISIBLE);
        infoPanel.clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationStart(Animation animation) {
        infoPanel.setVisibility(View.VISIBLE);
        panelLayout.setVisibility(View.INVISIBLE);
      }
    });
    this.infoPanel.setAnimation(slideOutAnimation);
    TranslateAnimation nextBtnOutAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_PARENT, -1.0f,
        Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f);
    nextBtnOutAnimation.setDuration(500L);
    this.nextButton.setAnimation(nextBtnOutAnimation);
    this.infoPanel.setVisibility(View.INVISIBLE);
    this.nextButton.setVisibility(View.INVISIBLE);
    this.updateExpandListeners();
    this.updatePlayIcon();
  }

  /**
   * Each start is posted to the view's queue, so it runs after the drawable has been set on the
   * view. For the compact style, a running scaleAnim is stopped first, so it restarts from its
   * first frame.
   */
  private void startLoadingAnim() {
    if (this.style == PanelStyle.DEFAULT_PLAYER.ordinal()) {
      this.playButtonPlayer.setImageDrawable(this.loadingAnim);
      this.playButtonPlayer.post(new Runnable() {
        @Override
        public void run() {
          loadingAnim.start();
        }
      });
    }
    if (this.style == PanelStyle.DEFAULT_MINI.ordinal()) {
      this.playButtonMini.post(new Runnable() {
        @Override
        public void run() {
          loadingAnim.start();
        }
      });
      this.visibilityButton.setBackgroundDrawable(this.scaleAnim);
      this.visibilityButton.post(new Runnable() {
        @Override
        public void run() {
          if (scaleAnim.isRunning()) {
            scaleAnim.stop();
          }
          scaleAnim.start();
        }
      });
    }
  }

  /**
   * Shows the name, singer and cover, and stores the link and target as the infoPanel tag used by
   * the info-panel click and by playCurrent. It zeroes the progress and time labels, refreshes the
   * playlist and player page, and starts a favorite lookup. Needs progressBar and timeText from
   * buildPanel.
   */
  public final void setSongInfo(String singer, String name, String linkUrl, String target, String imageUrl) {
    if (this.songNameText != null) {
      this.songNameText.setText(name);
    }
    if (this.singerText != null) {
      this.singerText.setText(singer);
    }
    if (this.infoPanel != null) {
      this.infoPanel.setTag(new SongTag(linkUrl, target));
    }
    if (this.coverImage != null) {
      DisplayUtils.loadImage(this.coverImage, imageUrl);
    }
    this.setProgressMax(0);
    this.timeText.setText("00:00");
    if (this.periodText != null) {
      this.periodText.setText("00:00");
    }
    this.activity.uiManager.playlistApi.updateDisplay();
    this.activity.uiManager.playerPageApi.setPlayItem(this.player.getCurrentSong());
    Log.d("TAG", "load url------ 1 setSongInfo");
    this.queryFavorite();
  }

  /**
   * The maximum is in milliseconds, the same unit the timer reports, so the bar moves one step per
   * millisecond of playback.
   */
  public final void setProgressMax(int maxMs) {
    progressBar.setMax(maxMs);
    if (progressBar != null) {
      progressBar.setProgress(0);
    }
  }

  /**
   * Only the playing state counts; paused, seeking or preparing return false.
   */
  public final boolean isPlaying() {
    return this.player.getState() == AudioPlayer.STATE_PLAYING;
  }

  public final boolean isCollapsed() {
    return !this.expanded;
  }

  /**
   * Returns 0 while stopped or preparing, whatever the player's own progress reports.
   */
  public final int getPosition() {
    if (this.player.getState() == AudioPlayer.STATE_STOPPED || this.player.getState() == AudioPlayer.STATE_PREPARING) {
      return 0;
    }
    return this.player.getProgress();
  }

  public final SongItem getCurrentSong() {
    return this.player.getCurrentSong();
  }

  public final int getCurrentIndex() {
    return this.player.getCurrentIndex();
  }

  public final int getPlayState() {
    return this.player.getState();
  }

  /**
   * Ordinals 0, 1 and 2 are compared with style; STYLE_NONE leads buildPanel to create no views.
   */
  enum PanelStyle {
    STYLE_NONE,
    DEFAULT_MINI,
    DEFAULT_PLAYER;
  }

  /**
   * Link and target kept on infoPanel's tag and passed to appLauncher.dispatch when the panel is
   * tapped or playCurrent runs.
   */
  final class SongTag {
    String url;
    String target;

    public SongTag(String url, String target) {
      this.url = url;
      this.target = target;
    }
  }
}
