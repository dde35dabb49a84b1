/*
 * Builds a row of tab buttons from a JSON array and places the page section relative to the top
 * section according to global AppConfig flags. applyStyle reads those flags and changes
 * fullscreen, detailsMode and showMusicBar along the way. In each case it handles, it posts one
 * Runnable that rewrites middleContainer's RelativeLayout rules after the current layout pass.
 * loadData rebuilds every tab: it clears the old views and creates one TabButton per regular
 * entry. It holds back docked entries of layout 4 and 5 until the loop ends, and spins music tabs
 * while audio plays. A click on a tab flips its active state and re-runs prepareItem, which
 * re-applies its style.
 */
package com.obvanex.appcloud.core.layout;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.event.ClickDispatcher;
import com.obvanex.appcloud.group.DividerView;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab bar that arranges tab buttons in a RelativeLayout and places the page section relative to the
 * top section, depending on music player mode, fullscreen and details mode.
 */
public final class MusicLayout
  extends StyledLayout
{
  public static String headerTag;
  /**
   * One-pixel-high divider, created once per layout and reused; applyStyle puts it in the footer
   * or the header section depending on detailsMode.
   */
  public DividerView musicBar;
  /**
   * Set by loadData when an entry whose href contains MiniMusic has viewId 2; reset to false at
   * the start of every load.
   */
  public boolean musicOnBottom;
  /**
   * Same as musicOnBottom, but for a MiniMusic entry with viewId 1.
   */
  public boolean musicOnTop;
  
  /**
   * The container is a RelativeLayout with id R.id.top, full width and wrapped height; applyStyle
   * may later replace its params with LinearLayout ones.
   */
  public MusicLayout(AppcloudActivity activity)
  {
    super(activity);
    this.musicBar = new DividerView(activity);
    RelativeLayout root = new RelativeLayout(activity);
    root.setId(R.id.top);
    this.container = root;
    this.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
  }
  
  // Spins the music tab while the player is playing, stops it otherwise.
  private void updateMusicAnimation(TabButton tab)
  {
    if (this.activity.uiManager.audioApi.isPlaying())
    {
      // A linear interpolator keeps the rotation at constant speed, so repeated cycles join
      // without easing in or out.
      LinearInterpolator interpolator = new LinearInterpolator();
      // A new Animation is loaded on each call, so each tab gets its own instance.
      Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.music_rorate);
      animation.setInterpolator(interpolator);
      tab.setAnimation(animation);
    }
    else
    {
      tab.clearAnimation();
    }
  }
  
  @Override
  public final void applyStyle(JSONObject json)
  {
    super.applyStyle(json);
    if (json != null)
    {
      // From here on index holds the display mode; the branches below act on 1 and 2 only, and any
      // other value leaves the page section untouched.
      this.index = this.style.layout;
      // In music player mode the display mode is not consulted; the flags alone choose the
      // placement, checked in order: fullscreen, then showMusicBar, then detailsMode, then the
      // default below placement.
      if (AppConfig.musicPlayerMode)
      {
    	  LinearLayout.LayoutParams miniMusicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Comment mode clears the global fullscreen flag itself, not just for this call, so
        // loadData and later applyStyle calls also see it off.
        if (activity.commentMode) {
          AppConfig.fullscreen = false;
        }
        if (AppConfig.fullscreen)
        {
          // Relies on the container having a background drawable, since getBackground() is
          // dereferenced to make it transparent.
          if (AppConfig.layoutLevel < 10)
          {
            this.container.setLayoutParams(miniMusicParams);
            this.container.getBackground().setAlpha(0);
          }
          // Posted so it runs after the current layout pass, once middleContainer has RelativeLayout
          // params to cast and change.
          this.container.post(new Runnable()
          {
            public final void run()
            {
            	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)middleContainer.getLayoutParams();
              // Passing 0 clears the BELOW rule.
              params.addRule(RelativeLayout.BELOW, 0);
              // With BELOW gone, the page section is no longer pushed under the top section and
              // extends up behind it; ALIGN_LEFT lines it up with the top section's left edge.
              params.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_top);
              middleContainer.setLayoutParams(params);
            }
          });
          return;
        }
        if (AppConfig.showMusicBar)
        {
          if (!AppConfig.detailsMode)
          {
        	  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            params.bottomMargin = 1;
            // The one-pixel divider is added to the footer only once, because the flag is cleared
            // right after; the details branch adds it only while it has no parent.
            bottomContainer.addView(this.musicBar, params);
            AppConfig.showMusicBar = false;
          }
          else
          {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            // addView throws IllegalStateException for a child that already has a parent, so this
            // check lets applyStyle run repeatedly in details mode.
            if (this.musicBar.getParent() == null)
              topContainer.addView(this.musicBar, params);
          }
          this.container.post(new Runnable()
          {
            public final void run()
            {
          	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)middleContainer.getLayoutParams();
              // Clearing ALIGN_TOP and setting BELOW puts the page section under the top
              // section instead of overlaying it.
              params.addRule(RelativeLayout.ALIGN_TOP, 0);
              params.addRule(RelativeLayout.BELOW, R.id.layout_top);
              middleContainer.setLayoutParams(params);
              // Only the below placements make layoutController visible; the fullscreen and
              // details placements leave its visibility as it was.
              activity.layoutController.setVisibility(View.VISIBLE);
            }
          });
          return;
        }
        // As with fullscreen above, comment mode clears the global detailsMode flag for all later
        // calls.
        if (activity.commentMode) {
          AppConfig.detailsMode = false;
        }
        if (AppConfig.detailsMode)
        {
          // Same background precondition as the fullscreen case.
          this.container.getBackground().setAlpha(0);
          this.container.post(new Runnable()
          {
            public final void run()
            {
            	 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)middleContainer.getLayoutParams();
              params.addRule(RelativeLayout.BELOW, 0);
              params.addRule(RelativeLayout.ALIGN_LEFT, R.id.layout_top);
              middleContainer.setLayoutParams(params);
            }
          });
          return;
        }
        // Default music placement: the page sits below the top section, as in the showMusicBar
        // case but without the divider.
        this.container.post(new Runnable()
        {
          public final void run()
          {
        	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)middleContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_TOP, 0);
            params.addRule(RelativeLayout.BELOW, R.id.layout_top);
            middleContainer.setLayoutParams(params);
            activity.layoutController.setVisibility(View.VISIBLE);
          }
        });
        return;
      }
      // Outside music player mode, the display mode taken from the style decides the placement.
      if (this.index == 2)
      {
        this.container.post(new Runnable()
        {
          public final void run()
          {
        	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)middleContainer.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            // Display mode 2 overlays the page section on the top section by aligning their tops.
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_top);
            middleContainer.setLayoutParams(params);
          }
        });
        return;
      }
      if (this.index == 1)
      {
        if ((AppConfig.musicPlayerMode) && (AppConfig.layoutLevel < 10) && (!AppConfig.fullscreen))
        {
        	LinearLayout.LayoutParams miniMusicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          this.container.setLayoutParams(miniMusicParams);
        }
        this.container.post(new Runnable()
        {
          public final void run()
          {
        	  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)middleContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_TOP, 0);
            params.addRule(RelativeLayout.BELOW, R.id.layout_top);
            middleContainer.setLayoutParams(params);
          }
        });
      }
    }
  }
  
  @Override
  public final void loadData(JSONArray tabConfig)
  {
    // A missing or empty config returns early and leaves the current tabs in place rather than
    // clearing them.
    if ((tabConfig == null) || (tabConfig.length() == 0)) {
      return;
    }
    // Animations are cleared before removal so no old tab keeps its rotation once detached.
    for (int i = 0; i < this.container.getChildCount(); i++) {
      this.container.getChildAt(i).clearAnimation();
    }
    this.container.removeAllViews();
    // tabId and layoutType count the non-null entries and serve as defaults: the third non-null
    // entry with no viewId or layout gets 3 for both, while null entries do not advance the count.
    int tabId = 1;
    int layoutType = 1;
    JSONObject leftTabConfig = null;
    this.musicOnBottom = false;
    this.musicOnTop = false;
    int rightTabAnchorId = -1;
    int leftTabAnchorId = -1;
    JSONObject rightTabConfig = null;
    for (int tabIndex = 0; tabIndex < tabConfig.length(); tabIndex++)
    {
      JSONObject item = JsonUtils.getObjectAt(tabConfig, tabIndex);
      if (item == null) {
        continue;
      }
      int viewId = JsonUtils.getInt(item, "viewId", tabId);
      tabId++;
      int dockType = JsonUtils.getInt(item, "layout", layoutType);
      layoutType++;
      // Layout 1 and 2 entries still become tabs here and also record their viewId as an anchor;
      // the last one wins, so layout-1 entries with viewIds 1 and 4 leave leftTabAnchorId 4.
      // Layouts 4 and 5 are only stored, the last of each kept.
      switch (dockType)
      {
      case 1: 
        leftTabAnchorId = viewId;
        break;
      case 2: 
        rightTabAnchorId = viewId;
        break;
      case 4: 
        leftTabConfig = item;
        continue;
      case 5: 
        rightTabConfig = item;
        continue;
      default: 
        break;
      }
      TabButton tab = new TabButton(this.activity);
      // Only music entries at viewId 1 or 2 are flagged and tagged; a MiniMusic entry at any other
      // viewId gets neither.
      if (JsonUtils.getString(item, "href", "").contains("MiniMusic"))
      {
        if (viewId == 2)
        {
          this.musicOnBottom = true;
          tab.setTag("music");
        }
        else if (viewId == 1)
        {
          this.musicOnTop = true;
          tab.setTag("music");
        }
      }
      String label = JsonUtils.getString(item, "text", "");
      bindItemClick(tab);
      tab.lock();
      tab.parseStyle(item);
      // With alternate labels, tab 3 always shows a fixed text, and its color depends on whether
      // the configured label equals one of two fixed strings; tab 2 spins except on the
      // musicplayer page.
      if (AppConfig.useAltTabLabels)
      {
        if (viewId == 3)
        {
          tab.style.text = "\u53d1\u73b0";
          if ((!label.equalsIgnoreCase("\u7126\u70b9")) && (!label.equalsIgnoreCase("\u53d1\u73b0"))) {
            tab.style.textColor = -15592942;
          } else {
            tab.style.textColor = Color.WHITE;
          }
        }
        else if ((viewId == 2) && (!this.activity.dataLoader.currentPageName.equalsIgnoreCase("musicplayer")))
        {
          updateMusicAnimation(tab);
        }
      }
      else if (viewId == 3)
      {
        // A blank label (a single space or empty) on tab 3 is replaced by a page-dependent title:
        // detailTitle on musicdetails and videocontent pages, and a single space elsewhere. A
        // non-blank label keeps its text and only turns white on musicdetails in fullscreen or
        // details mode.
        if ((!label.equalsIgnoreCase(" ")) && (!label.equalsIgnoreCase("")))
        {
          if (((AppConfig.fullscreen) || (AppConfig.detailsMode))
              && (this.activity.dataLoader.currentPageName.equalsIgnoreCase("musicdetails"))) {
            tab.style.textColor = Color.WHITE;
          }
        }
        else if (this.activity.dataLoader.currentPageName != null)
        {
          String pageName = this.activity.dataLoader.currentPageName;
          if (pageName.equalsIgnoreCase("musicdetails"))
          {
            tab.style.text = AppConfig.detailTitle;
            tab.style.textColor = Color.WHITE;
          }
          else if (pageName.equalsIgnoreCase("videocontent"))
          {
            tab.style.text = AppConfig.detailTitle;
            tab.style.textColor = -15592942;
          }
          else
          {
            tab.style.text = " ";
          }
        }
      }
      // The style is applied through prepareItem before the tab is attached to the container.
      prepareItem(tab);
      this.container.addView(tab);
      // In fullscreen only a bottom music tab at viewId 2 is animated; otherwise a top one at
      // viewId 1 is animated too.
      if (AppConfig.musicPlayerMode)
      {
        if (AppConfig.fullscreen)
        {
          this.container.getBackground().setAlpha(0);
          if ((this.musicOnBottom) && (viewId == 2)) {
            updateMusicAnimation(tab);
          }
        }
        else
        {
          if ((this.musicOnTop) && (viewId == 1)) {
            updateMusicAnimation(tab);
          } else if ((this.musicOnBottom) && (viewId == 2)) {
            updateMusicAnimation(tab);
          }
          Log.v("Alden", "-----------------2-ghj:" + this.container.getChildCount());
        }
      }
    }
    // Docked tabs are added after all regular tabs, using the anchor viewIds collected in the
    // loop; the anchor stays -1 when no tab of that layout appeared.
    if (leftTabConfig != null)
    {
      TabButton leftTab = new TabButton(this.activity);
      bindItemClick(leftTab);
      leftTab.lock();
      leftTab.setLeftAnchorId(leftTabAnchorId);
      leftTab.parseStyle(leftTabConfig);
      prepareItem(leftTab);
      this.container.addView(leftTab);
    }
    if (rightTabConfig != null)
    {
      TabButton rightTab = new TabButton(this.activity);
      bindItemClick(rightTab);
      rightTab.lock();
      // A right-docked tab takes its anchor from the last layout-2 tab.
      rightTab.rightAnchorId = rightTabAnchorId;
      rightTab.parseStyle(rightTabConfig);
      prepareItem(rightTab);
      this.container.addView(rightTab);
    }
  }
  
  /**
   * Each click flips the active state and re-runs prepareItem so the style for the new state is
   * applied at once.
   */
  private void bindItemClick(final TabButton tab)
  {
    tab.clickDispatcher.setCallback(new ClickDispatcher.ClickCallback()
    {
      @Override
	  public final void onClick()
      {
        tab.setActive(!tab.isActive());
        prepareItem(tab);
      }
    });
  }
  
  protected final void prepareItem(TabButton tab)
  {
    tab.applyStyle();
    // Active tabs of style type 2 also free the image loader's memory cache.
    if ((tab.isActive()) && (tab.style.type == 2)) {
      ImageLoader.getInstance().clearMemoryCache();
    }
    // While the picture viewer shows a single picture, a tab whose view id is 3 shows that
    // picture's title instead of its styled label.
    if ((this.activity.uiManager.picViewer.isViewSinglePicFlag()) && (tab.getId() == 3)) {
      tab.setLabel(this.activity.uiManager.picViewer.getViewPicTitle());
    }
  }
  
  static
  {
    headerTag = "header";
  }
}
