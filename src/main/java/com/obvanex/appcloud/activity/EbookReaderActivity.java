/*
 * Full-screen reader for a plain-text e-book whose URL and title come from the launching intent.
 * onCreate shows a progress dialog, prepares two screen-sized bitmaps and a BookPager, and starts
 * a background thread that hands the URL, a cache file name and a Handler to EBookCache. When the
 * Handler receives message 1, it rebuilds the bitmaps and pager, opens the cached file at the
 * saved read offset and draws the first page. Touches on the PageWidget draw the current page into
 * the front bitmap and the neighbouring page into the back bitmap for the turn animation. A
 * GestureDetector turns a left fling on the last page into an optional footer layout, and the read
 * offset is kept in SharedPreferences named after the cache file and written in onPause.
 */
package com.obvanex.appcloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.widget.ToastHelper;
import com.obvanex.appcloud.download.EBookCache;
import com.obvanex.appcloud.ebook.BookPager;
import com.obvanex.appcloud.ebook.PageEndAttribute;
import com.obvanex.appcloud.ebook.PageWidget;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnGestureListener so that onCreate can pass the activity itself to the
 * GestureDetector constructor; only onDown and onFling do any work.
 */
public class EbookReaderActivity extends BaseActivity implements
		OnGestureListener {

	private Thread loaderThread = null;
	GestureDetector gestureDetector;

	private RelativeLayout nextLayout;
	/**
	 * Read from the intent extra with a default of 0; only the value 1 enables the pager's footer
	 * page and the fling that shows the footer layout.
	 */
	int showFooterPage;

	PageWidget pageWidget;
	/**
	 * The front bitmap holds the page shown at rest and the back bitmap the page revealed during a
	 * turn; each is drawn through the canvas of the same name by BookPager.drawPage.
	 */
	Bitmap frontBitmap;
	Bitmap backBitmap;
	Canvas frontCanvas;
	Canvas backCanvas;
	BookPager bookPager;
	Bitmap bg;

	Context context;
	/**
	 * Runs on loaderThread. EBookCache is constructed with the context before getBookDir is read,
	 * and bookDir is later joined with cacheFileName when message 1 arrives.
	 */
	final class BookLoader implements Runnable {
		@Override
		public void run() {
			new EBookCache(context);
			bookDir = EBookCache.getBookDir();
			EBookCache.downloadBook(bookUrl, cacheFileName, handler);
		}
	}

	private String bookUrl = "";
	String bookTitle = "";
	private Handler handler = null;

	int screenWidth = 0;
	int screenHeight = 0;

	/**
	 * Built in onCreate from the book URL plus ".txt", and used both as the cached file name and
	 * as the name of the SharedPreferences file holding the read offset.
	 */
	String cacheFileName = "";

	ProgressDialog progressDialog = null;
	String bookDir = "";

	/**
	 * Describe the footer's download and link buttons (show flag, title, url); they are read only
	 * in onFling.
	 */
	PageEndAttribute downloadButtonInfo = null;
	PageEndAttribute linkButtonInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		setContentView(R.layout.read);
		
		gestureDetector  = new GestureDetector(this);
		findViewById(R.layout.read);
		pageWidget = (PageWidget) findViewById(R.id.read_view);
		nextLayout = (RelativeLayout) findViewById(R.id.read_next);
		pageWidget.setScreen(screenWidth, screenHeight);
		context = this;
		bookUrl = getIntent().getStringExtra( "bookUrl");
		bookTitle = getIntent().getStringExtra("bookTitle");
		downloadButtonInfo = (PageEndAttribute)getIntent().getExtras().get("client_download_button");	
		linkButtonInfo = (PageEndAttribute)getIntent().getExtras().get("book_link_button");
		showFooterPage = getIntent().getIntExtra("show_footer_page", 0);
		
		
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views
		// and dialogs even though the download runs on loaderThread.
		handler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				super.handleMessage(message);
				switch (message.what) {
				case 1:
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.setCancelable(true);
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						// The bitmaps and pager are built again here so the opened book starts
						// from a fresh pager that has the background and the optional footer page.
						frontBitmap = Bitmap.createBitmap(screenWidth,
								screenHeight, Bitmap.Config.ARGB_8888);
						backBitmap = Bitmap.createBitmap(screenWidth,
								screenHeight, Bitmap.Config.ARGB_8888);

						frontCanvas = new Canvas(frontBitmap);
						backCanvas = new Canvas(backBitmap);
						bookPager = new BookPager(screenWidth, screenHeight);
						bookPager.setBackground(bg);
						
						if (showFooterPage == 1) {
							bookPager.enableFooterPage();
						}

						SharedPreferences sp = context.getSharedPreferences(
								cacheFileName, Context.MODE_PRIVATE);
						// Begin and end are both set to the saved begin offset, so the first page
						// is laid out from where the reader stopped; with nothing saved both are 0
						// and reading starts at the top.
						int bufBegin = sp.getInt("bufBegin", 0);
						bookPager.setBufBegin(bufBegin);
						bookPager.setBufEnd(bufBegin);
						bookPager.openBook(bookDir + File.separator + cacheFileName, bookTitle);
						bookPager.drawPage(frontCanvas);
						pageWidget.setBitmaps(frontBitmap, frontBitmap);
						pageWidget.postInvalidate();
					} catch (IOException e) {
						e.printStackTrace();
						new ToastHelper(context).show("电子书下载失败，请稍后重试!", 2000);
						finish();
					}
					break;

				}
			}
		};

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							progressDialog = null;
						}
					});
			progressDialog.setMessage(getResources().getString(
					R.string.connection_net));
			progressDialog.show();
		}

		// Built before the download finishes so that the touch listener and the margin code below
		// already have a pager and canvases; message 1 replaces all of these.
		frontBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		backBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		frontCanvas = new Canvas(frontBitmap);
		backCanvas = new Canvas(backBitmap);
		bookPager = new BookPager(screenWidth, screenHeight);

		cacheFileName = AppConfig.toFileName( bookUrl ) + ".txt";
		SharedPreferences sp = context.getSharedPreferences(cacheFileName, Context.MODE_PRIVATE);
		int bufBegin = sp.getInt("bufBegin", 0);
		int bufEnd = sp.getInt("bufEnd", 0);

		bookPager.setBufBegin(bufBegin);
		bookPager.setBufEnd(bufEnd);

		// The background drawable is scaled to the full screen size so that it covers each page
		// the pager draws.
		bg = DisplayUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.bg), screenWidth, screenHeight);
		this.bookPager.setBackground(bg);

		pageWidget.setBitmaps(frontBitmap, frontBitmap);
		pageWidget.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (v == pageWidget) {
					// On touch-down the page at rest is drawn into the front canvas first, then
					// the pager moves one page in the direction the widget reports and that page
					// goes into the back canvas.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						pageWidget.abortAnimation();
						pageWidget.setTouchPoint(event.getX(), event.getY());

						bookPager.drawPage(frontCanvas);
						if (pageWidget.isTurningBack()) {
							try {
								bookPager.prevPage();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// At the first page there is nothing to reveal, so the turn animation
							// runs and the event is consumed no further; the bitmaps are left
							// unchanged.
							if (bookPager.isFirstPage()) {
								pageWidget.startTurnAnimation(1200);
								return false;
							}
							bookPager.drawPage(backCanvas);
						} else {
							try {
								// 向前翻页
								bookPager.nextPage();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// At the last page without a footer the turn is cut off the same way;
							// with the footer enabled the event goes to the gesture detector
							// instead, so a left fling can open the footer.
							if (bookPager.isLastPage() && showFooterPage != 1) {
								pageWidget.startTurnAnimation(1000);
								return false;
							}
							if (bookPager.isLastPage()) {
								pageWidget.startTurnAnimation(1000);
								return gestureDetector.onTouchEvent(event);
							} else {
								bookPager.drawPage(backCanvas);
							}
						}
						pageWidget.setBitmaps(frontBitmap, backBitmap);
					} else if(event.getAction() == MotionEvent.ACTION_MOVE){
						if(bookPager.isLastPage()) {
							return gestureDetector.onTouchEvent(event);
						}
					}
					pageWidget.handleTouch(event);				
					result = gestureDetector.onTouchEvent(event);
				}
				return result;
			}
		});
		// The download runs on its own thread, so onCreate returns and the progress dialog stays
		// responsive.
		loaderThread = new Thread(new BookLoader());
		loaderThread.start();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The footer layout is inset by the pager's margins, with the vertical margin split
		// between top and bottom; for example, a marginHeight of 40 gives 20 pixels above and 20
		// below.
		int margin_v = bookPager.marginHeight;
		int margin_h = bookPager.marginWidth;
		lp.setMargins(margin_h, margin_v / 2, margin_h, margin_v / 2);
		nextLayout.setLayoutParams(lp);
		// Touches on the footer go only to the gesture detector, so a right fling there can hide
		// it again.
		nextLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
			
		});
	}
	
	 /**
	  * Slides the footer layout out to the right, hides it after 200 ms and shows the page widget
	  * again after 300 ms, so the page reappears after the footer is gone.
	  */
	 public final void hideNextLayout()
	  {
	    this.nextLayout.clearAnimation();
	    TimerTask hideLayoutTask = new TimerTask() {

			@Override
			public void run() {
				// Timer tasks run on the timer's own thread, so view changes are posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
				      public final void run()
				      {
				        EbookReaderActivity.this.nextLayout.setVisibility(View.GONE);
				      }
				    });
			
			}
	    };
	    TimerTask showPageTask = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
				      public final void run()
				      {
				        EbookReaderActivity.this.pageWidget.setVisibility(View.VISIBLE);
				      }
				    });
			
			}
	    };
	    Timer timer = new Timer();
	    timer.schedule(hideLayoutTask, 200L);
	    timer.schedule(showPageTask, 300L);
	    Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
	    this.nextLayout.startAnimation(slideOut);
	  }
	 
	/**
	 * Only the begin offset of the current page is saved; on the next open, message 1 restores
	 * both ends from this value.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = this.context.getSharedPreferences(cacheFileName,
				Context.MODE_PRIVATE);

		int bufBegin = bookPager.getBufBegin();
		sp.edit().putInt("bufBegin", bufBegin).commit();
	}
	
	/**
	 * Opens the address with an ACTION_VIEW intent; a null or empty address, or one that fails to
	 * parse, starts nothing.
	 */
	public final void openUri(String address)
	  {
	    if ((address != null) && (address.length() > 0))
	    {
	      Intent intent = new Intent();
	      intent.setAction(Intent.ACTION_VIEW);
	      Uri uri = null;
	      try
	      {
	        uri = Uri.parse(address);
	      }
	      catch (Exception e)
	      {
	        // an unparsable address opens nothing
	      }
	      if (uri != null)
	      {
	        intent.setData(uri);
	        this.context.startActivity(intent);
	        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	      }
	    }
	  }
	 
	 /**
	  * Opens the link button's address inside AppcloudActivity, passing it under
	  * AppConfig.EXTRA_URL.
	  */
	 public final void openInAppcloud(String uri)
	  {
		 Intent intent = new Intent();
		 intent.setClass(this.context, AppcloudActivity.class);
		 intent.putExtra(AppConfig.EXTRA_URL, uri);
		 startActivity(intent);
		 overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	  }
	 
	  /**
	   * Back dismisses the progress dialog if it is showing and finishes the activity; every key,
	   * Back included, is still passed on to the superclass.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		switch (keyCode)
	    {
	    case KeyEvent.KEYCODE_BACK:
	        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
	        {
	          this.progressDialog.setCancelable(true);
	          this.progressDialog.dismiss();
	          this.progressDialog = null;
	        }
	        finish();
	        break;
	    default:
	        break;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	/**
	 * Returning true on down lets the GestureDetector keep tracking the gesture, which it needs
	 * before it can report onFling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling that ends to the right of where it began hides the footer if it is showing; any
		// other right fling is left unhandled.
		if(e2.getX() > e1.getX()) {
			if(nextLayout.getVisibility()  == View.VISIBLE) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideNextLayout();
					}
				});
			}else {
				return false;
			}
		}else {
			// A leftward fling opens the footer only when the pager exists and is on its last
			// page, the page widget is visible, and the footer page is enabled.
			if(bookPager == null || !bookPager.isLastPage()) {
				return false;
			}
			if(pageWidget.getVisibility() != View.VISIBLE) {
				return false;
			}
			if(showFooterPage != 1) {
				return false;
			}
			
			TextView txtName = (TextView) findViewById(R.id.book_name);
			TextView txtTime = (TextView) findViewById(R.id.current_time);
			txtName.setText(bookTitle);
			// Calendar.HOUR runs from 0 to 11. Morning hours are zero-padded, so 9:05 AM shows as
			// "09:05", while afternoon hours get 12 added, so 3:07 PM becomes 15 and shows as
			// "15:07".
			Calendar cal = Calendar.getInstance();
			int minute = cal.get(Calendar.MINUTE);
			int hour   = cal.get(Calendar.HOUR);
			String hourStr = "";
			if (cal.get(Calendar.AM_PM) == Calendar.AM) {
				hourStr = hour < 10 ? "0" + hour : "" + hour;
			} else {
				hour += 12;
				hourStr = "" + hour;
			}
			String minuteStr = minute < 10 ? "0" + minute : "" + minute;
			txtTime.setText(hourStr + ":" + minuteStr);

			Button skipButton = (Button) findViewById(R.id.read_skip);
			// A show flag of 1 makes a button visible and any other value hides it; a button with
			// an empty url shows a toast instead of opening anything.
			if (linkButtonInfo.getShowFlag() == 1) {
				skipButton.setVisibility(View.VISIBLE);
			} else {
				skipButton.setVisibility(View.GONE);
			}
			skipButton.setText(linkButtonInfo.getTitle());
			skipButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (linkButtonInfo.getUrl() != null && !linkButtonInfo.getUrl().equals("")) {
						openInAppcloud(linkButtonInfo.getUrl());
					} else {
						new ToastHelper(context).show("地址为空", 2000);
					}
				}
			});

			Button downloadButton = (Button) findViewById(R.id.read_download);
			if (downloadButtonInfo.getShowFlag() == 1) {
				downloadButton.setVisibility(View.VISIBLE);
			} else {
				downloadButton.setVisibility(View.GONE);
			}
			downloadButton.setText(downloadButtonInfo.getTitle());
			downloadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (downloadButtonInfo.getUrl() != null && !downloadButtonInfo.getUrl().equals("")) {
						openUri(downloadButtonInfo.getUrl());
					} else {
						new ToastHelper(context).show("地址为空", 2000);
					}
				}
			});       
			
			Button backButton = (Button) findViewById(R.id.read_back);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// The footer slides in from the right and replaces the page widget, which
			// hideNextLayout makes visible again.
			if(showFooterPage == 1) {
				nextLayout.clearAnimation();
			    Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
			    this.nextLayout.startAnimation(slideIn);
			    nextLayout.setVisibility(View.VISIBLE);
			    pageWidget.setVisibility(View.GONE);
			}
			
		}
		return true;
	}
	/**
	 * The remaining gesture callbacks do nothing; onScroll and onSingleTapUp return false, so
	 * those gestures stay unconsumed.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		return;

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
