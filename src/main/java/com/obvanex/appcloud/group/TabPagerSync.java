/*
 * Keeps a RadioGroup tab strip, its scroll indicator and a ViewPager in step both ways. Checking a
 * radio button sets the shared UIServiceConnector state and moves the pager. Paging moves the
 * indicator, records the position in that same state and posts a select-tab message to the host's
 * handler. The constructor wires everything from the host TabFragment, so the host's tab views,
 * header pager and handler must exist before it runs.
 */
package com.obvanex.appcloud.group;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.obvanex.appcloud.app_imusicapp8045.WacoApplication;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.search.SyncHorizontalScrollView;

/**
 * 这里让滚动条随ViewPage一起滚动
 *
 */
public final class TabPagerSync {
    public int currentIndex = 0;
    public RadioGroup tabGroup;
    public SyncHorizontalScrollView tabScroll;
    public UIServiceConnector tabState;
    Message pendingMessage;
    private TabFragment host;
    private RadioGroup.OnCheckedChangeListener checkedListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public void bindTabs(RadioGroup tab, SyncHorizontalScrollView hsv) {
        tabGroup = tab;
        tabScroll = hsv;
        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // checkedId is used directly as a child index, so this relies on each button's id
                // equalling its position; ids with no such child are ignored.
                if (tabGroup.getChildAt(checkedId) != null) {
                    tabState.state = checkedId;
                    // Skipped when the pager already shows that page, which avoids a redundant
                    // page change.
                    if (host.header.pager.getCurrentItem() != checkedId) {
                        host.header.pager.setCurrentItem(checkedId, true);
                    }
                }
            }
        };
        // The listener is attached only when both views exist; otherwise tapping a tab never moves
        // the pager.
        if (tabGroup != null && tabScroll != null) {
            tabGroup.setOnCheckedChangeListener(checkedListener);

        }
    }

    public TabPagerSync(TabFragment tab) {
        host = tab;
        tabGroup = host.tabGroup;

        tabScroll = host.tabScroll;
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (tabScroll != null) {
                    // The indicator starts at the current tab's left edge. For position 1 it is
                    // fixed at a fifth of the screen width instead, e.g. 216 px on a 1080 px
                    // screen.
                    tabScroll.circleX = tabGroup.getChildAt(position).getLeft();
                    if (position == 1)
                        tabScroll.circleX = DisplayUtils.screenWidth / 5;
                    // offset is the fraction, from 0 to 1, scrolled toward the next page;
                    // invalidate redraws the indicator with it.
                    tabScroll.smoothFactor = offset;
                    tabScroll.invalidate();
                }

            }

            @Override
            public void onPageSelected(int position) {
                // A new message is built each time because a sent Message must not be reused; what
                // selectTabMsg with arg1 set to the position goes to the host's handler.
                pendingMessage = new Message();
                pendingMessage.arg1 = position;
                pendingMessage.what = host.selectTabMsg;
                tabState.state = position;
                host.selectHandler.sendMessage(pendingMessage);
                // The indicator width follows the newly selected tab.
                tabScroll.itemWidth = tabGroup.getChildAt(position).getWidth();
                if (position == 1) {
                    tabScroll.circleX = tabGroup.getChildAt(position).getLeft();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        // Registered before tabState is assigned, so a page callback firing before that would
        // hit null.
        host.header.pager.setOnPageChangeListener(pageChangeListener);
        tabState = UIServiceConnector.getInstance(WacoApplication.getContext());
        host.header.activity.uiManager.groupManager.makeViewToFront();
        bindTabs(tabGroup, tabScroll);
    }
}
