package com.obvanex.appcloud.ebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a UTF-8 text book into pages of the screen size and draws the current page. Positions
 * are byte offsets into the file: the page runs from bufBegin up to bufEnd.
 */
public class BookPager {
	private static final Charset CHARSET = Charset.forName("UTF-8");

	public int marginWidth;
	public int marginHeight;

	private final int fontSize;
	private final int lineHeight;
	private final int lineCount;
	private final int textWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private MappedByteBuffer buffer;
	private int bufLen;
	private int bufBegin;
	private int bufEnd;
	private List<String> lines = new ArrayList<String>();
	private Bitmap background;
	private String title;
	private boolean firstPage;
	private boolean lastPage;

	public BookPager(int screenWidth, int screenHeight) {
		// For 720 x 1280: font 40, line height 60, margins 40 and 80, text width 640, and (1280 -
		// 80) / 60 = 20 lines.
		fontSize = screenWidth / 18;
		lineHeight = fontSize * 3 / 2;
		marginWidth = fontSize;
		marginHeight = fontSize * 2;
		textWidth = screenWidth - 2 * marginWidth;
		lineCount = (screenHeight - marginHeight) / lineHeight;
		paint.setTextSize(fontSize);
		paint.setColor(Color.BLACK);
		infoPaint.setTextSize(fontSize * 2 / 3);
		infoPaint.setColor(Color.DKGRAY);
	}

	public void openBook(String path, String title) throws IOException {
		this.title = title;
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// The length is cast to int, so files must stay under 2 GiB.
			bufLen = (int) file.length();
			buffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, bufLen);
		} finally {
			// A mapping stays valid after its channel is closed.
			file.close();
		}
	}

	/** The end page is the reader's own view after the last page: the paging stays the same. */
	public void enableFooterPage() {
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	public void setBufBegin(int bufBegin) {
		this.bufBegin = bufBegin;
	}

	public void setBufEnd(int bufEnd) {
		this.bufEnd = bufEnd;
	}

	public int getBufBegin() {
		return bufBegin;
	}

	/** True after prevPage found no earlier page. */
	public boolean isFirstPage() {
		return firstPage;
	}

	/** True after nextPage found no later page. */
	public boolean isLastPage() {
		return lastPage;
	}

	public void prevPage() throws IOException {
		lastPage = false;
		// At the start the page is left as it is, and only firstPage is set.
		if (bufBegin <= 0) {
			bufBegin = 0;
			firstPage = true;
			return;
		}
		firstPage = false;
		// pageUp sets bufEnd to the new bufBegin, so pageDown lays out from there.
		pageUp();
		lines = pageDown();
	}

	public void nextPage() throws IOException {
		firstPage = false;
		// At the end the current page and lines stay as they are.
		if (bufEnd >= bufLen) {
			lastPage = true;
			return;
		}
		lastPage = false;
		bufBegin = bufEnd;
		lines = pageDown();
	}

	public void drawPage(Canvas canvas) {
		// The first draw lays out from bufEnd, so a saved position has to be passed to setBufEnd,
		// with setBufBegin set to match.
		if (lines.size() == 0) {
			lines = pageDown();
		}
		if (background == null) {
			canvas.drawColor(Color.WHITE);
		} else {
			canvas.drawBitmap(background, 0, 0, null);
		}
		if (title != null) {
			canvas.drawText(title, marginWidth, marginHeight / 2 - fontSize / 6, infoPaint);
		}
		// The first baseline lies at marginHeight / 2 + lineHeight, below the title.
		int y = marginHeight / 2;
		for (String line : lines) {
			y += lineHeight;
			canvas.drawText(line, marginWidth, y, paint);
		}
	}

	/** Lays out the lines from bufEnd on and moves bufEnd past them. */
	private List<String> pageDown() {
		List<String> result = new ArrayList<String>();
		while (result.size() < lineCount && bufEnd < bufLen) {
			int end = bufEnd;
			// end stops after the '\n', so the newline is counted in this paragraph's bytes.
			while (end < bufLen && buffer.get(end++) != '\n') {
			}
			String paragraph = decode(bufEnd, end);
			bufEnd = end;
			String text = stripLineEnd(paragraph);
			int pos = 0;
			do {
				int n = breakLine(text.substring(pos));
				result.add(text.substring(pos, pos + n));
				pos += n;
			} while (pos < text.length() && result.size() < lineCount);
			// The rest of the paragraph begins the next page.
			if (pos < text.length()) {
				// text is a prefix of paragraph, so this removes the unshown chars plus the line
				// end. Ten ASCII chars left before "\r\n" move bufEnd back 12 bytes.
				bufEnd -= paragraph.substring(pos).getBytes(CHARSET).length;
			}
		}
		return result;
	}

	/** Moves bufBegin back by one page of lines; bufEnd follows it. */
	private void pageUp() {
		List<String> result = new ArrayList<String>();
		while (result.size() < lineCount && bufBegin > 0) {
			int start = bufBegin - 1;
			// Scans back to the byte after the previous '\n', or to 0.
			while (start > 0 && buffer.get(start - 1) != '\n') {
				start--;
			}
			String text = stripLineEnd(decode(start, bufBegin));
			List<String> paragraphLines = new ArrayList<String>();
			int pos = 0;
			do {
				int n = breakLine(text.substring(pos));
				paragraphLines.add(text.substring(pos, pos + n));
				pos += n;
			} while (pos < text.length());
			// The whole paragraph is laid out, because the page may begin inside it. Extra lines
			// are dropped from the top below.
			result.addAll(0, paragraphLines);
			bufBegin = start;
		}
		while (result.size() > lineCount) {
			// Moves bufBegin forward by the bytes of each dropped line until exactly lineCount
			// lines remain.
			bufBegin += result.remove(0).getBytes(CHARSET).length;
		}
		bufEnd = bufBegin;
	}

	/** The number of leading chars of text that fit on one line, at least one. */
	private int breakLine(String text) {
		// An empty paragraph returns 0. The do-while then adds one empty line, so blank lines keep
		// their space.
		if (text.length() == 0) {
			return 0;
		}
		// At least one char is taken even when none fits, so the layout loops always advance.
		return Math.max(1, paint.breakText(text, true, textWidth, null));
	}

	private String decode(int start, int end) {
		byte[] bytes = new byte[end - start];
		for (int i = start; i < end; i++) {
			// The absolute get leaves the buffer's position unchanged.
			bytes[i - start] = buffer.get(i);
		}
		return new String(bytes, CHARSET);
	}

	private static String stripLineEnd(String paragraph) {
		int end = paragraph.length();
		while (end > 0 && (paragraph.charAt(end - 1) == '\n' || paragraph.charAt(end - 1) == '\r')) {
			end--;
		}
		return paragraph.substring(0, end);
	}
}
