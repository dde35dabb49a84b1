/*
 * Downloads one item's URL into a cache file on a background thread. It resumes with an HTTP Range
 * request when the item already records both a total and a partial size. downloadResource works
 * out a file suffix, sends the request and passes the body to writeStream, which writes it into a
 * ".temp" side file at the recorded offset and renames that file onto the cache file when the
 * stream ends. Every status change goes through publishProgress, so onProgressUpdate stores it on
 * the item and posts the item to the handler. cancel sets a flag that the write loop checks after
 * each read.
 */
package com.obvanex.appcloud.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obvanex.appcloud.util.ProxyHelper;
import com.obvanex.appcloud.core.appui.beans.DownloadItem;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.NetConfig;
import com.obvanex.appcloud.layoutstyle.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class DownloadTask
  extends BaseLoadTask
{
  private Context context;
  private File cacheFile;
  private Handler handler;
  private DownloadItem item;
  private int type;
  /**
   * Also used for the proxy route when proxying; cleared in onPostExecute together with item.
   */
  protected HttpClient httpClient = NetConfig.createHttpClient();
  private TaskCallback listener = null;
  /**
   * Checked by writeStream after every read: paused blocks the loop on a lock until it is
   * notified, and cancelled (set by cancel) ends it.
   */
  private boolean paused = false;
  private boolean cancelled = false;
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return downloadResource();
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    if (this.listener != null) {
      // The listener runs before item is cleared, so getItem still returns the item inside
      // onComplete.
      this.listener.onComplete(this);
    }
    httpClient = null;
    item = null;
  }
  
  @Override
  protected final void onProgressUpdate(Object[] values)
  {
    super.onProgressUpdate((Integer[])values);
    int state = ((Integer[])values)[0].intValue();
    this.item.setStatus(state);
    // A finished size overrides the published status: 10000 of 10000 bytes forces status 0 even
    // when 2 was published. A total of 0 never counts as finished.
    if ((this.item.getDownloadedSize() == this.item.getTotalSize()) && (this.item.getTotalSize() > 0L)) {
      this.item.setStatus(0);
    }
    // what is 0, arg1 is the task type and obj is the same item instance on every call, so the
    // receiver reads its current sizes and status.
    Message msg = this.handler.obtainMessage(0, this.type, 0, this.item);
    this.handler.sendMessage(msg);
  }
  
  public DownloadTask(DownloadItem item, Context context, Handler handler, int type, TaskCallback listener)
  {
    this.context = context;
    this.item = item;
    this.handler = handler;
    this.type = type;
    this.listener = listener;
    publishProgress(new Integer[] { Integer.valueOf(2) });
  }
  
  private Void downloadResource()
  {
    // A missing or empty URL publishes status 3 and returns without any request.
    if ((this.item.getUrl() == null) || (this.item.getUrl().length() == 0))
    {
      publishProgress(new Integer[] { Integer.valueOf(3) });
    }
    else
    {
      // The suffix is worked out only when the item has none, and it is stored before the save
      // path is read below.
      if (this.item.getSuffix() == null)
      {
        String suffix = "";
        try
        {
          // For a URL ending in "/v/clip.mp4", temp is "/clip.mp4" and the suffix is ".mp4". The
          // suffix starts at the first dot, so "/a.tar.gz" gives ".tar.gz". A URL without "/"
          // makes substring(-1) throw, which leaves the suffix empty.
          String temp = this.item.getUrl().substring(this.item.getUrl().lastIndexOf("/"));
          if ((!temp.contains(".")) || (temp.indexOf('.') == temp.length()))
          {
            temp = AppConfig.resolveUrl(this.item.getUrl());
            temp = temp.substring(temp.lastIndexOf("/"));
            if ((temp.contains(".")) && (temp.indexOf('.') != temp.length())) {
              suffix = temp.substring(temp.indexOf('.'));
            }
          }
          else
          {
            suffix = temp.substring(temp.indexOf('.'));
          }
        }
        catch (Exception ex)
        {
          Log.i("AsyncItemLoad", "get resource suffix exception :" + ex.getMessage());
        }
        if (suffix == null) {
          suffix = "";
        }
        Log.i("AsyncItemLoad", "get suffix: " + suffix);
        this.item.setSuffix(suffix);
      }
      this.cacheFile = new File(this.item.getSavePath(this.context));
      
      publishProgress(new Integer[] { Integer.valueOf(2) });
      
      HttpGet httpGet = new HttpGet(this.item.getUrl());
      // With 4000 of 10000 bytes already saved this sends "bytes=4000-9999". If either size is 0,
      // no header is sent and the whole body is requested.
      if ((this.item.getTotalSize() > 0L) && (this.item.getDownloadedSize() > 0L))
      {
        String range = "bytes=" + this.item.getDownloadedSize() + "-" + (this.item.getTotalSize() - 1L);
        httpGet.setHeader("Range", range);
      }
      if (NetworkUtil.useProxy())
      {
        HttpHost proxy = new HttpHost("203.0.113.10", 80);
        this.httpClient.getParams().setParameter("http.route.default-proxy", proxy);
        ProxyHelper.addProxyHeaders(httpGet);
      }
      try
      {
        HttpResponse response = this.httpClient.execute(httpGet);
        int stateCode = response.getStatusLine().getStatusCode();
        // Only 200 and 206 go on; any other status publishes 3 and returns.
        if ((stateCode != 200) && (stateCode != 206))
        {
          Log.i("AsyncItemLoad", "request failed code: " + stateCode);
          publishProgress(new Integer[] { Integer.valueOf(3) });
          
          return null;
        }
        InputStream inputStream = response.getEntity().getContent();
        if (stateCode == 200) {
          // A full reply, even to a range request: the file starts again.
          this.item.setDownloadedSize(0L);
        }
        // The total is taken from Content-Length only when it is unknown, so a 206 reply, whose
        // length covers just the remainder, never shrinks the recorded total.
        if (this.item.getTotalSize() <= 0L) {
          this.item.setTotalSize(response.getEntity().getContentLength());
        }
        publishProgress(new Integer[] { Integer.valueOf(2) });
        writeStream(inputStream);
        
        // Aborting releases the connection once writeStream has returned, whether it finished,
        // failed or was cancelled.
        httpGet.abort();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        publishProgress(new Integer[] { Integer.valueOf(3) });
        Log.i("AsyncItemLoad", "doInBackground IOException: " + e.getMessage());
      }
    }
    return null;
  }
  
  public final DownloadItem getItem()
  {
    return this.item;
  }
  
  public final String getFilePath()
  {
    // Null until downloadResource has built the file from the item's save path.
    return this.cacheFile != null ? this.cacheFile.getAbsolutePath() : null;
  }
  
  @Override
  protected final void onCancelled()
  {
    if (!NetworkUtils.isNetworkAvailable(this.context)) {}
  }
  
  private Object writeStream(InputStream inputStream)
  {
    RandomAccessFile raf = null;
    int bufferSize = 10240;
    try
    {
      // Writing to a side file means the cache file is replaced only after a stream that reached
      // its end.
      File tempFile = new File(this.cacheFile.getAbsolutePath() + ".temp");
      
      // "rws" mode writes content and metadata to storage synchronously on every write.
      raf = new RandomAccessFile(tempFile, "rws");
      // The write resumes at the recorded offset (0 after a full reply).
      raf.seek(this.item.getDownloadedSize());
      
      byte[] buffer = new byte[bufferSize];
      long tmpProgress = 0L;
      int chunkCount = 0;
      int len;
      while ((len = inputStream.read(buffer)) != -1)
      {
        if (this.paused) {
          synchronized (pauseLock) {
            try
            {
              pauseLock.wait();
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
        }
        // A cancel closes both streams and returns without renaming, so the ".temp" file keeps its
        // bytes and downloadedSize keeps its count.
        if (this.cancelled)
        {
          inputStream.close();
          raf.close();
          return null;
        }
        raf.write(buffer, 0, len);
        // downloadedSize grows with every write, so a later resume starts its Range at the right
        // byte.
        this.item.setDownloadedSize(this.item.getDownloadedSize() + len);
        tmpProgress += len;
        
        // The first five chunks always publish. After that a publish needs 10% of the total since
        // the last one, the end of the file, or more than 1048576 bytes. On a 50 MB file read in
        // full 10240-byte chunks, the byte limit fires after 103 reads.
        if ((chunkCount < 5) || 
          (100L * tmpProgress / this.item.getTotalSize() >= 10L) || (this.item.getDownloadedSize() == this.item.getTotalSize()) || (tmpProgress > 1048576L))
        {
          publishProgress(new Integer[] { Integer.valueOf(2) });
          tmpProgress = 0L;
        }
        chunkCount++;
      }
      inputStream.close();
      raf.close();
      // The old file is deleted before the rename, because renameTo may fail when the target
      // already exists. A failed rename fails the item, which then starts again from the beginning.
      if (this.cacheFile.exists()) {
        this.cacheFile.delete();
      }
      boolean renameResult = tempFile.renameTo(this.cacheFile);
      Log.e("DD", "rename result=" + renameResult);
      if (!renameResult)
      {
        this.item.setDownloadedSize(0L);
        publishProgress(new Integer[] { Integer.valueOf(3) });
        return raf;
      }
      // The size is set to the total only after a successful rename, and then status 0 is
      // published.
      this.item.setDownloadedSize(this.item.getTotalSize());
      publishProgress(new Integer[] { Integer.valueOf(0) });
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      publishProgress(new Integer[] { Integer.valueOf(3) });
      Log.i("AsyncItemLoad", "FileNotFoundException in parse():" + e.getMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
      publishProgress(new Integer[] { Integer.valueOf(3) });
      Log.i("AsyncItemLoad", "IOException in parse():" + e.getMessage());
    }
    finally
    {
      // raf is closed again here so that error paths also release the file.
      try
      {
        if (raf != null) {
          raf.close();
        }
      }
      catch (IOException e) {}
    }
    return raf;
  }
  
  /**
   * Called from onPostExecute after every run, whatever the outcome.
   */
  public static abstract interface TaskCallback
  {
    public abstract void onComplete(DownloadTask task);
  }
  
  @Override
  public final boolean cancel(boolean mayInterruptIfRunning)
  {
    // The flag is set before AsyncTask's cancel, so the write loop stops even when the thread is
    // not interrupted.
    this.cancelled = true;
    publishProgress(new Integer[] { Integer.valueOf(1) });
    return super.cancel(mayInterruptIfRunning);
  }
}
