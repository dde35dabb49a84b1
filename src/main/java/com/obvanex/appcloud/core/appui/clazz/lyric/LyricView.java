/*
 * Parses .lrc lyric files into lines sorted by time and draws them centred in the view. The
 * current line, the last one whose start time is not after the playback position, sits at
 * mid-height in a highlight colour. The lyric data is one static Lyric shared by every view; a
 * view registers itself on it so a finished load can redraw it. updateTime only stores the
 * position without invalidating, so a new time appears on the next redraw.
 */
package com.obvanex.appcloud.core.appui.clazz.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词页(R.layout.lyric_view的根): 显示.lrc歌词, 播放时间所在的一行高亮居中
 */
public class LyricView extends View {

	/** 当前歌曲的歌词, 歌词文件下载后由PlayerView载入 */
	public static final Lyric lyric = new Lyric();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Line spacing is twice the 16dp text size, measured between baselines.
	 */
	private final float lineHeight;
	private SongItem song;
	/**
	 * Volatile so a position written on any thread is seen by onDraw.
	 */
	private volatile long time;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		lineHeight = 32 * density;
		lyric.view = this;
	}

	/** 换歌时清空上一首的歌词 */
	public void setSong(SongItem song) {
		// Songs compare by songId and category, so re-setting the same song keeps its loaded lines
		// and time; a null-to-song change or a different song clears them.
		if (song == null ? this.song != null : !song.equals(this.song)) {
			lyric.clear();
			time = 0;
		}
		this.song = song;
		postInvalidate();
	}

	/** 播放位置(毫秒) */
	public void updateTime(long ms) {
		time = ms;
	}

	public void release() {
		// Detaches only if this view is still the registered one, so releasing an older view
		// leaves a newer one attached.
		if (lyric.view == this) {
			lyric.view = null;
		}
		song = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The array is read once, so a load that swaps in a new array cannot change the lines
		// during this loop.
		Line[] lines = lyric.lines;
		int current = Lyric.indexAt(lines, time);
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		float centerY = (top + bottom) / 2f;
		for (int i = 0; i < lines.length; i++) {
			float y = centerY + (i - Math.max(current, 0)) * lineHeight;
			if (y >= top && y <= bottom) {
				paint.setColor(i == current ? 0xFFFFCC00 : Color.WHITE);
				canvas.drawText(lines[i].text, getWidth() / 2f, y, paint);
			}
		}
	}

	/** 一行歌词及其开始时间(毫秒) */
	static final class Line implements Comparable<Line> {
		final long time;
		final String text;

		Line(long time, String text) {
			this.time = time;
			this.text = text;
		}

		public int compareTo(Line other) {
			return time < other.time ? -1 : (time == other.time ? 0 : 1);
		}
	}

	/** .lrc歌词: 每行前可有多个[分:秒.xx]时间标签, 其他标签行忽略 */
	public static final class Lyric {
		/**
		 * Group 1 is minutes; group 2 is seconds with an optional fraction.
		 */
		private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
		volatile Line[] lines = new Line[0];
		LyricView view;

		public void load(File file) {
			List<Line> list = new ArrayList<Line>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String s;
				while ((s = reader.readLine()) != null) {
					Matcher m = TAG.matcher(s);
					List<Long> times = new ArrayList<Long>();
					int end = 0;
					// Only tags at the very start of a line, back to back, count; the first tag
					// not at the current end stops the scan. A line with no leading tag adds
					// nothing.
					while (m.find() && m.start() == end) {
						// For "[00:12.50][01:02]Hello" this yields 12500 and 62000, and each gets
						// the text "Hello".
						times.add(Long.parseLong(m.group(1)) * 60000 + Math.round(Double.parseDouble(m.group(2)) * 1000));
						end = m.end();
					}
					for (Long t : times) {
						list.add(new Line(t, s.substring(end).trim()));
					}
				}
				reader.close();
			} catch (IOException e) {
				Log.e("LyricView", "load " + file, e);
			}
			// Lines with several tags are added out of order, so sorting happens after reading;
			// Collections.sort is stable, so lines with equal times keep file order.
			Collections.sort(list);
			lines = list.toArray(new Line[list.size()]);
			if (view != null) {
				view.postInvalidate();
			}
		}

		void clear() {
			lines = new Line[0];
		}

		/** 时间ms所在的行, 第一行之前为-1 */
		static int indexAt(Line[] lines, long ms) {
			int index = -1;
			// Linear scan that relies on sorted times: for times 0, 5000 and 9000 at ms 6000, it
			// returns 1.
			while (index + 1 < lines.length && lines[index + 1].time <= ms) {
				index++;
			}
			return index;
		}
	}
}
