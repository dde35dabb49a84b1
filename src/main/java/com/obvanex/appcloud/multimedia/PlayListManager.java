/*
 * Keeps one song list, shared through static fields, with a flag saying whether it is the active
 * list. The list is loaded from a cache file when the single instance is built. Each add puts the
 * song at the head, moving it if an equal entry exists, and active adds cap the list at 100
 * entries. getActiveList and getInactiveList return the stored list or a fresh empty one depending
 * on the flag, so removing and clearing only touch stored songs when the requested mode matches
 * the flag. The list and a play position are saved through savePlaylist and savePosition, and
 * static getters read song fields by index or from the head song.
 */
package com.obvanex.appcloud.multimedia;

import android.util.Log;

import com.obvanex.appcloud.core.appui.clazz.lyric.SongItem;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.CacheUtil;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：播放列表管理器-单实例
 */
public final class PlayListManager {

    /**
     * 播放列表缓存
     */
    private static List<SongItem> playlist;


    /**
     * 播放列表是否为活动列表
     */
    public static boolean active = false;

    // 在 active 初始化之后创建，构造函数会修改 active
    private static PlayListManager instance = new PlayListManager();

    /**
     * A non-empty cached list turns the flag on; a missing or empty cache leaves it false with a
     * new empty list.
     */
    private PlayListManager() {
        //获取播放列表
        playlist = (List<SongItem>) CacheUtil.readObject(StorageUtil.getDirPath(AppConfig.mainActivity, StorageUtil.DIR_CACHE),"playlist");
        if (playlist == null) {
            playlist = new ArrayList<SongItem>();
        }
        if (playlist.size() > 0) {//列表非空
            active = true;
        } else {
            playlist = new ArrayList<SongItem>();
        }
    }

    /**
     * The field is set by the static initializer, so the null branch only builds an instance if
     * the field is unset.
     */
    public static PlayListManager getInstance() {
        if(instance==null){
            instance=new PlayListManager();
        }
        return instance;
    }

    /**
     * 添加歌曲(通过属性添加)
     */
    public final SongItem addSongFromFields(String path, String title, String artist,
                              String lyric, String id, String type, String category, String album, String sinaId,
                              String imageUrl, String source, String artistId, String firm,
                          boolean active) {
        // Arguments go to the SongItem constructor in the order received, then through addSong
        // with the same active choice.
        return addSong(new SongItem(path, title, artist, lyric,
                id, type,category, album,
                sinaId, imageUrl, source,
                artistId, firm),active);
    }

    /**
     * 将歌曲添加到播放列表中
     * @param song
     * @param active 选定活动列表选项
     * @return 添加的歌曲，未添加时为 null
     */
    public synchronized final SongItem addSong(SongItem song,boolean active) {
        // 活动列表
        if (active) {
            //清除原有播放列表
            if (!this.active) {
                // Moving from inactive to active mode drops the inactive entries, so the active
                // list starts with just this song.
                playlist.clear();
            } else if (playlist.contains(song)) {
                // Removing an equal entry before inserting at 0 moves a replayed song to the top
                // instead of holding it twice.
                playlist.remove(song);
            }
            playlist.add(0, song);
            Log.v("Mark","------------------Mark:"+playlist.size());
            // After inserting at 0, index 100 holds the oldest of 101 entries; removing it by
            // songId and category brings the size back to 100.
            if (playlist.size() > 100 && playlist.get(100) != null) {//控制最新的100首歌
                removeSong(playlist.get(100).songId, playlist.get(100).category,true);
            }
            // this.active is the static flag, not the parameter of the same name.
            this.active = true;
        } else {
            //非活动列表
            if (this.active) {
                // While the list is active, inactive adds are refused, and the null return tells
                // the caller nothing was added.
                song = null;
            } else {
                if (playlist.contains(song)) {
                    playlist.remove(song);
                }
                playlist.add(0, song);
            }
        }
        return song;
    }

    /**
     * 获取播放列表
     */
    public static List<SongItem> getPlaylist() {
        return playlist;
    }

    /**
     * 删除歌歌曲
     *
     * @param songId
     * @param category
     * @param active 选定活动列表选项
     */
    private void removeSong(String songId, String category,boolean active) {
        // -1 means no match; a null songId or category skips the search, so nothing is removed.
        int index = -1;
        if (songId != null && category != null) {
            // selectList returns the stored list only when the requested mode equals the flag,
            // otherwise an empty list, so a mismatched request removes nothing.
            for (int i = 0; i < selectList(active).size(); i++) {
                SongItem songItem = selectList(active).get(i);
                if (songId.equals(songItem.songId)
                        && category.equals(songItem.category)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            selectList(active).remove(index);
        }
        // An empty chosen list sets the flag to the opposite of the requested mode; removing the
        // last active song turns it off. A mismatched request sets the flag to the value it
        // already holds.
        if (selectList(active).size() <= 0) {
            this.active = !active;
        }
    }

    /**
     * 选择 活动或非活动列表
     */
    private List<SongItem> selectList(boolean active)
    {
        return active?getActiveList():getInactiveList();
    }

    /**
     * When active, callers get the live list, so changes to it, such as clear(), change the stored
     * songs.
     */
    public final synchronized List<SongItem> getActiveList()
    {
        return active?playlist:new ArrayList<SongItem>();
    }

    private synchronized List<SongItem> getInactiveList(){
        return !active?playlist:new ArrayList<SongItem>();
    }

    /**
     * 保存当前处于播放列表的位置
     */
    public final void savePosition(int index) {
        // When the flag is off, getActiveList is empty, so an empty list is written to the cache.
        savePlaylist(getActiveList());
        AppConfig.mainActivity.settings.prefs.putInt("play_pos", index);
        Log.i("PlayListManager", "save index:" + index);
    }

    /**
     * 获取当前播放列表的位置
     */
    public final int getPosition() {
        int index = AppConfig.mainActivity.settings.prefs.getInt("play_pos", 0);
        int count = getActiveList().size();
        // A saved index past the end falls back to 0, or to -1 when the active list is empty; for
        // example, a saved 5 with 3 songs gives 0.
        if (index >= count)
            index = count > 0 ? 0 : -1;
        Log.i("PlayListManager", "get index:" + index);
        return index;
    }

    /**
     * 保存播放列表到缓存
     */
    public static void savePlaylist(List<SongItem> list) {
       // Writes to the same directory and key that the constructor reads.
       CacheUtil.writeObject(list,StorageUtil.getDirPath(AppConfig.mainActivity, StorageUtil.DIR_CACHE),"playlist");
    }

    /**
     * 从播放列表中删除json中列出的歌曲
     *
     * @param songs json
     * @param active  是否从活动列表删除
     */
    public static void removeSongs(JSONArray songs,boolean active) {
        // Matches on songId and category; entries missing either key remove nothing.
        if (songs != null) {
            for (int i = 0; i < songs.length(); i++) {
                JSONObject songJson = JsonUtils.getObjectAt(songs, i);
                if (songJson != null) {
                    //删除同名的
                    String songId     = JsonUtils.getString(songJson, "songId", null);
                    String category    = JsonUtils.getString(songJson, "category", null);
                    // Each JSON entry removes at most the first song matching both keys.
                    getInstance().removeSong(songId, category, active);
                }
            }
        }
    }

    /**
     * 清除播放列表
     *
     * @param active
     */
    public final void clearList(boolean active) {
        // The active list is cleared only if the flag is on, but the flag ends up off either way.
        if (active) {
            getActiveList().clear();
            this.active = false;
        } else {
            // Clears the list only while it is inactive; the mode stays, so inactive adds follow.
            getInactiveList().clear();
        }
        // Saves the stored list whichever mode was cleared.
        savePlaylist(playlist);
    }

    /**
     * 获取歌名
     */
    public static String getSongTitle(SongItem song) {
        // A null song falls back to the head of the list, and to "" when the list is empty; the
        // three getters below follow the same rule.
        String title = "";
        if (song == null) {
            if (playlist.size() > 0)
                title = playlist.get(0).getTitle();
        } else {
            title = song.getTitle();
        }
        return title;
    }

    /**
     * 获取歌手/明星
     */
    public static String getSongArtist(SongItem song) {
        String artist = "";
        if (song == null) {
            if (playlist.size() > 0)
                artist = playlist.get(0).getSinger();
        } else {
            artist = song.getSinger();
        }
        return artist;
    }

    /**
     * 获取播放路径
     */
    public static String getSongPath(SongItem song) {
        String path = "";
        if (song == null) {
            if (playlist.size() > 0)
                path = playlist.get(0).getUrl();
        } else {
            path = song.getUrl();
        }
        return path;
    }

    /**
     * 获取歌词
     */
    public static String getSongLyric(SongItem song) {
        String lyric = "";
        if (song == null) {
            if (playlist.size() > 0)
                lyric = playlist.get(0).lyricUrl;
        } else {
            lyric = song.lyricUrl;
        }
        return lyric;
    }

    /**
     * 播放列表中第index首歌的歌手、歌名、歌曲页、打开方式、封面, index无效时为null
     */
    public final String getSinger(int index) {
        SongItem song = getSong(index);
        return song == null ? null : song.getSinger();
    }

    public final String getName(int index) {
        SongItem song = getSong(index);
        return song == null ? null : song.getTitle();
    }

    public final String getLinkUrl(int index) {
        SongItem song = getSong(index);
        return song == null ? null : song.getPageUrl();
    }

    public final String getTarget(int index) {
        SongItem song = getSong(index);
        return song == null ? null : song.target;
    }

    public final String getImageUrl(int index) {
        SongItem song = getSong(index);
        return song == null ? null : song.getImageUrl();
    }

    /**
     * Out-of-range indexes give null, which the per-index getters above pass on as null.
     */
    private static SongItem getSong(int index) {
        return index >= 0 && index < playlist.size() ? playlist.get(index) : null;
    }
}
