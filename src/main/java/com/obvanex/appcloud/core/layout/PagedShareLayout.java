/*
 * Shows share buttons in a horizontally scrolling table that pages by whole screen widths, with a
 * row of radio buttons as the page indicator. applyStyle takes rows and columns per page from the
 * style and places the middle container relative to the bottom bar. loadData then builds
 * TabButtons from a JSON array into rows of a TableLayout inside a HorizontalScrollView. Touches
 * on the scroller go to a GestureDetector: onScroll drags the content, while a fling or a release
 * snaps to a page through scrollToPage. scrollToPage keeps currentPage and the checked indicator
 * in step.
 */
package com.obvanex.appcloud.core.layout;

import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.event.ClickDispatcher;
import com.obvanex.appcloud.core.event.ClickListener;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StatsReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PagedShareLayout extends StyledLayout implements GestureDetector.OnGestureListener{

    public static String shareType = "share";

    public static TabButton focusedItem = null;

    private LinearLayout rootLayout;

    private HorizontalScrollView scrollView;

    private TableLayout pageTable;

    private RadioGroup indicatorGroup;

    /**
     * Indicator radio buttons get the id indicatorBaseId plus the page index, so page 0's button
     * has id 100.
     */
    private final int indicatorBaseId = 100;

    private List<TabButton> items = new ArrayList();

    /**
     * Width in pixels of every tab: the screen width divided by the column count chosen in
     * loadData.
     */
    private int itemWidth;

    /**
     * Starts at 5 columns and 1 row. applyStyle replaces both from the style, and loadData reads
     * them, so a style only affects items loaded after it is applied.
     */
    private int columnsPerPage;

    private int rowsPerPage;

    /**
     * currentPage is the 0-based page shown. pageCount is the number of screen-wide pages computed
     * by loadData.
     */
    private int currentPage;

    private int pageCount;

    private GestureDetector gestureDetector;

    /**
     * Set by onFling while the detector handles an event, so the ACTION_UP branch can tell that a
     * fling already snapped the page.
     */
    private boolean flinging;

    /**
     * One listener is shared by every tab built in addRow.
     */
    public ClickListener selectionListener;

    public PagedShareLayout(final AppcloudActivity activity){
        super(activity);
        this.rootLayout = new LinearLayout(this.activity);
        this.rootLayout.setId(R.id.share);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.scrollView = new HorizontalScrollView(this.activity);
        this.scrollView.setId(R.id.share_container);
        this.scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        this.pageTable = new TableLayout(this.activity);
        this.pageTable.setId(R.id.share_main);
        this.indicatorGroup = new RadioGroup(this.activity);
        this.indicatorGroup.setId(R.id.indicator);
        this.indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
        RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        this.indicatorGroup.setLayoutParams(params1);
        // The table sits inside the horizontal scroller, and the indicator sits below the scroller
        // in the vertical root that serves as the container.
        this.scrollView.addView(pageTable, params);
        this.rootLayout.addView(scrollView);
        this.rootLayout.addView(indicatorGroup);
        this.container = rootLayout;

        this.columnsPerPage = 5;
        this.rowsPerPage = 1;
        // Gesture callbacks from this detector come back to this object's OnGestureListener
        // methods.
        this.gestureDetector = new GestureDetector(this);
        this.currentPage = 0;
        this.pageCount = 0;

        this.scrollView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int scroll = 0;

                // The flag is cleared before each event reaches the detector, so it is true only
                // if onFling fired for this very event.
                PagedShareLayout.this.flinging = false;

                PagedShareLayout.this.gestureDetector.onTouchEvent(event);

                // A release without a fling snaps by half a screen. With screenWidth 720 and
                // currentPage 1, scrollX of 1080 or more goes to page 2, below 360 goes to page 0,
                // and anything between returns to page 1.
                if(event!=null && event.getAction() == MotionEvent.ACTION_UP){
                    if(!PagedShareLayout.this.flinging){
                        scroll = PagedShareLayout.this.scrollView.getScrollX();
                        if(scroll >= PagedShareLayout.this.currentPage*DisplayUtils.screenWidth + DisplayUtils.screenWidth/2){
                            PagedShareLayout.this.scrollToPage(PagedShareLayout.this.currentPage+1);
                        }
                        else if(scroll < PagedShareLayout.this.currentPage*DisplayUtils.screenWidth - DisplayUtils.screenWidth/2){
                            PagedShareLayout.this.scrollToPage(PagedShareLayout.this.currentPage-1);
                        }
                        else{
                            PagedShareLayout.this.scrollToPage(PagedShareLayout.this.currentPage);
                        }
                    }
                }
                // Returning true consumes every touch, so the scroller's own scrolling never runs
                // and all dragging comes from onScroll.
                return true;
            }
        });

        this.flinging = false;

        this.selectionListener = new ClickListener(){
            @Override
            public void onClick(int clickId)
            {
                // Toggles the active state of every item whose viewId matches.
                for(TabButton _tmpButton: PagedShareLayout.this.items){
                    if(!_tmpButton.isActive() && clickId == _tmpButton.style.viewId){
                        _tmpButton.setActive(true);
                    }
                    else if(_tmpButton.isActive() && clickId == _tmpButton.style.viewId){
                        _tmpButton.setActive(false);
                    }
                }
            }
        };
    }

    @Override
    public final void loadData(JSONArray array){
        // A null or empty array leaves the current items, pages and indicator untouched.
        if(array == null || array.length() == 0) return;
        this.items.clear();
        this.currentPage = 0;
        this.pageCount = 0;
        this.pageTable.removeAllViews();

        // Worked example with 5 columns, 1 row and 12 items: columns is 5, rows is 12/5=2 capped
        // to 1, baseCount is 12, pageCount is 3 and restCount is 2. The single row then asks for
        // 60-3+5=62 items, and addRow stops at index 12, so all 12 land in that row.
        int columns = 0;
        if(this.columnsPerPage > array.length()){
            columns = array.length();
        }else{
            columns = this.columnsPerPage;
        }
        // When columns does not exceed the array length, rows is at least 1 before being capped at
        // rowsPerPage.
        int rows = array.length()/columns;
        if(rows >= this.rowsPerPage){
            rows = this.rowsPerPage;
        }
        this.itemWidth = DisplayUtils.screenWidth/columns;
        int baseCount = array.length()/(rows*columns);
        // This is division rounded up, so 12 items at 5 per page give 3 pages.
        this.pageCount = (array.length() + (rows*columns-1))/(rows*columns);
        int pages = this.pageCount;
        this.indicatorGroup.removeAllViews();
        this.indicatorGroup.clearCheck();
        // Indicators are built only for two or more pages, and the first one starts checked.
        if(pages >= 2){
            for(int i=0; i<pages; i++){
                RadioButton rbtn = new RadioButton(activity);
                rbtn.setId(i+this.indicatorBaseId);
                rbtn.setButtonDrawable(R.drawable.indicator);
                // Each indicator dot is 10dp square.
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10));
                this.indicatorGroup.addView(rbtn, params);
            }
            this.indicatorGroup.check(this.indicatorBaseId);
        }

        int restCount = array.length()%(rows*columns);
        int startIndex = 0;
        int countPerPage = 0;
        for(int j=0; j<rows; j++){
            countPerPage = baseCount*columns;
            restCount = restCount - columns;
            if(restCount >= 0){
                countPerPage = countPerPage + columns;
            }
            else if(restCount < 0){
                countPerPage = countPerPage + restCount + columns;
            }
            if(restCount < 0){
                restCount = 0;
            }
            // Each table row takes countPerPage consecutive array items starting at startIndex.
            this.addRow(array, startIndex, countPerPage);
            startIndex = startIndex+countPerPage;
        }
    }

    /**
     * Adds one TableRow of up to count tabs taken from jsonData starting at startIndex. It stops
     * early at the first index that holds no JSON object.
     */
    private void addRow(JSONArray jsonData, int startIndex, int count) {
        if (jsonData != null){
            int i=0;
            int ibegin=startIndex;
            final TableRow row = new TableRow(activity);
            for(i = 0; i<count; i++){
                JSONObject jsonObj = jsonData.optJSONObject(ibegin);
                ibegin+=1;
                if(jsonObj == null) break;
                final TabButton tab = new TabButton(activity);
                tab.parseStyle(jsonObj);
                tab.applyStyle();
                tab.setClickListener(this.selectionListener);
                tab.lock();
                // A click with a non-empty href is reported to StatsReporter. Toggling the
                // selection is left to selectionListener.
                tab.clickDispatcher.setCallback(new ClickDispatcher.ClickCallback() {
                    @Override
                    public void onClick()
                    {
                        String href = tab.style.href;
                        String text = tab.style.text;
                        if (href != null && href.length() != 0) {
                            StatsReporter.report(activity, null, 1, href);
                        }
                    }
                });
                // Each tab is itemWidth wide, from the row's left, so every page holds columns tabs.
                TableRow.LayoutParams params = new TableRow.LayoutParams(this.itemWidth, TableRow.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.weight = 0f;
                params.topMargin = 0;
                params.bottomMargin = 0;
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.addView(tab, i, params);
                items.add(tab);
            }

            // The row is as wide as all pages together, pageCount screen widths, which gives the
            // scroller room to move across pages.
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(this.pageCount*DisplayUtils.screenWidth, TableLayout.LayoutParams.WRAP_CONTENT);
            params.width = this.pageCount*DisplayUtils.screenWidth;
            params.gravity = Gravity.CENTER_VERTICAL;
            pageTable.addView(row, params);
        }
    }

    @Override
    public final void applyStyle(JSONObject json) {
        // The base class parses the style first. rowsPerPage and columnsPerPage are copied from it
        // at the end of this method.
        super.applyStyle(json);
        if (json!=null) {
            if(!json.isNull("layout")){
                index = JsonUtils.getInt(json, "layout", index);
            }
            // The picture viewer's flag overrides any "layout" value read from the json: 2 for
            // single-picture view, 1 otherwise.
            if(this.activity.uiManager.picViewer.isViewSinglePicFlag()){
                index = 2;
            }
            else
                index = 1;
            if(index == 2){
                // Runs after layout so middleContainer already has RelativeLayout params.
                this.rootLayout.post(new Runnable(){

                    @Override
                    public void run()
                    {
                        RelativeLayout.LayoutParams params;
                        params = (RelativeLayout.LayoutParams)PagedShareLayout.this.middleContainer.getLayoutParams();
                        // Aligning the bottom edges lets the middle area reach down over the
                        // bottom bar. The index 1 branch keeps it above the bar instead.
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.layout_bottom);
                        PagedShareLayout.this.middleContainer.setLayoutParams(params);
                    }
                });
            }
            else if(index == 1){
                this.rootLayout.post(new Runnable(){

                    @Override
                    public void run()
                    {
                        RelativeLayout.LayoutParams params;
                        params = (RelativeLayout.LayoutParams)PagedShareLayout.this.middleContainer.getLayoutParams();
                        params.addRule(RelativeLayout.ABOVE, R.id.layout_bottom);
                        PagedShareLayout.this.middleContainer.setLayoutParams(params);
                    }
                });
            }
            this.rowsPerPage = style.row;
            this.columnsPerPage = style.column;
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        Log.v("footer", "xxx-: fling:" + velocityX);
        if(e1 == null)
            Log.v("footer", "xxx-: touch event1 is null:" + velocityX);
        // Horizontal speeds above 300 flip one page: a leftward fling (negative velocity) goes
        // forward and a rightward one goes back. Slower flings return to the current page.
        if(Math.abs(velocityX) > 300F){
            if(velocityX < 0.0F)
                scrollToPage(currentPage + 1);
            else
                scrollToPage(currentPage - 1);
        } else{
            scrollToPage(currentPage);
        }
        flinging = true;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        Log.v("footer", "xxx-: scroll,distanceX=" + distanceX + "--xoffset:" + scrollView.getScrollX());
        // The distance is the previous x minus the current x, so moving the finger left gives a
        // positive value and scrolls forward.
        scrollView.scrollBy((int)distanceX, 0);
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0)
    {
        return false;
    }

    private void scrollToPage(int page)
    {
        // Pages outside 0..pageCount-1 are ignored, so a fling past either end leaves the position
        // and indicator as they are.
        if(page >= 0 && page < pageCount)
        {
            // Page n starts at n screen widths, matching the row width set in addRow.
            scrollView.scrollTo(DisplayUtils.screenWidth * page, 0);
            currentPage = page;
            indicatorGroup.check(indicatorBaseId + currentPage);
        }
    }
}
