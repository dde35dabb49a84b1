package com.obvanex.appcloud.core.appui.beans;

import android.content.Context;

import com.obvanex.appcloud.activity.DownloadMgrService;
import com.obvanex.appcloud.layoutstyle.StorageUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the items the download manager keeps (SongItem, PlayListItem). The lists are saved by
 * serialization. Status: 0 done, 1 paused or cancelled, 2 downloading, 3 failed.
 */
public class DownloadItem implements Serializable {

	/**
	 * Fixed so that saved download lists still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	private String name;
	private String artist;
	private String suffix;
	/**
	 * New items start as 1 (paused) until the manager starts them.
	 */
	private int status = 1;
	private long totalSize;
	private long downloadedSize;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	/** "name-artist" without the characters a file name can't hold; the url's hash when there is no name. */
	public String getFileName() {
		// With name "Song" and artist "A/B" this gives "Song-A_B". With no name it is the url's
		// hash in hex; a null url hashes the text "null".
		String fileName = getName() == null || getName().length() == 0 ? Integer.toHexString(String.valueOf(getUrl()).hashCode())
				: getArtist() == null || getArtist().length() == 0 ? getName() : getName() + "-" + getArtist();
		// Each of \ / : * ? " < > | becomes "_".
		return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/** The finished file; a running download writes to this path plus ".temp". */
	public String getSavePath(Context context) {
		// The suffix is appended as is, so it carries its own dot; null adds nothing.
		return new File(StorageUtil.getDirPath(context, StorageUtil.DOWNLOAD), getFileName() + (suffix == null ? "" : suffix)).getAbsolutePath();
	}

	/** True when an equal item (this one or a copy) has finished downloading and its file is there. */
	public boolean isDownloaded(Context context) {
		// Copied so that the service's own lists are never changed.
		List<DownloadItem> finished = new ArrayList<DownloadItem>(DownloadMgrService.getFinishedSongs());
		finished.addAll(DownloadMgrService.getFinishedVideos());
		int i = finished.indexOf(this);
		// The stored item's path is checked, not this one's, since artist and suffix are not part
		// of equality and may differ.
		return i >= 0 && new File(finished.get(i).getSavePath(context)).exists();
	}

	public void deleteFile(Context context) {
		String path = getSavePath(context);
		// Both the finished and the partial file go; a missing file is passed over.
		new File(path).delete();
		new File(path + ".temp").delete();
	}

	/** After a restore: an unfinished download resumes from what its ".temp" file holds. */
	public void init(Context context) {
		if (status != 0) {
			// Finished items keep their sizes. Others take the ".temp" length, which is 0 when
			// there is no such file.
			downloadedSize = new File(getSavePath(context) + ".temp").length();
		}
	}

	/** Equal url and name: a copy of an item finds the stored one; status and sizes don't count. */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Exact class, so a SongItem never equals a PlayListItem with the same url and name.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		DownloadItem other = (DownloadItem) o;
		return same(getUrl(), other.getUrl()) && same(getName(), other.getName());
	}

	@Override
	public int hashCode() {
		// Uses the url only, which keeps equal items (same url and name) on the same hash.
		return getUrl() == null ? 0 : getUrl().hashCode();
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
