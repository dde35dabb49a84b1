/*
 * A popup menu that lays out TabButtons in a grid inside a TableLayout and shows them in a
 * PopupWindow at the bottom of the screen. applyStyle sizes and configures the window from the
 * style. loadData fills style.row by style.column cells from a JSON array, and toggle shows or
 * hides the window. A click on any tab dismisses the window.
 */
package com.obvanex.appcloud.core.layout;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.event.ClickDispatcher;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PopupMenuLayout extends StyledLayout {
    public static String popupType = "popmenu";
    public PopupWindow popupWindow;
    public TableLayout menuTable;

    /**
     * The window is created here, so popupWindow is non-null for every later call. The table is
     * the container that applyStyle makes the window's content.
     */
    public PopupMenuLayout(AppcloudActivity activity){
        super(activity);
        popupWindow = null;
        menuTable = new TableLayout(this.activity);
        container = menuTable;
        popupWindow = new PopupWindow(this.activity);
    }

    @Override
    public final void loadData(JSONArray array) {
        if (array != null) {
            // The grid is rebuilt on every call; a null array keeps the old grid.
            menuTable.removeAllViews();
            int r=0;
            for(r=0; r<style.row; r++){
                TableRow row = new TableRow(activity);
                for (int c=0; c<style.column; c++) {
                    // Cell (r, c) reads item r*column + c, so with 4 columns, row 1 column 2 reads
                    // index 6. A tab is added for every cell whatever the array length.
                    final JSONObject object = JsonUtils.getObjectAt(array, r * style.column + c);
                    final TabButton tab = new TabButton(activity);
                    tab.parseStyle(object);
                    tab.applyStyle();
                    tab.clickDispatcher.setCallback(new ClickDispatcher.ClickCallback() {
                        @Override
                        public void onClick() {
                            popupWindow.dismiss();
                        }
                    });
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    // A weight of 1 on every cell splits each row's width evenly.
                    params.weight = 1.0F;
                    row.addView(tab, params);
                }
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                menuTable.addView(row, params);
            }
        }
    }

    @Override
    public final void applyStyle(JSONObject object) {
        // With a null style object the window is left unconfigured.
        if (object != null) {
            super.applyStyle(object);
            // The window height comes from the style and the width is always the full screen
            // width.
            popupWindow.setHeight(style.height);
            popupWindow.setWidth(DisplayUtils.screenWidth);
            popupWindow.setContentView(menuTable);
            // The container style holds the popup animation resource.
            popupWindow.setAnimationStyle(style.animStyle);
            popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.poupwindowmenu_shape));
            popupWindow.setFocusable(true);
            // Being focusable in touch mode lets the table receive key events, so its key listener
            // sees MENU presses.
            menuTable.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
            menuTable.setFocusableInTouchMode(true);
            // Pressing MENU again closes the open popup. Returning false lets the event carry on.
            menuTable.setOnKeyListener(new android.view.View.OnKeyListener() {

                @Override
                public final boolean onKey(View veiw, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
                        popupWindow.dismiss();
                    return false;
                }
            });
        }
    }

    /**
     * Dismissing an open popup always works, but showing it requires style.visible.
     */
    public final void toggle() {
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        else{
            if (style.visible){
                popupWindow.update();
                // The popup is shown at the bottom of the window that holds controller, with no
                // offset.
                popupWindow.showAtLocation(controller, Gravity.BOTTOM, 0, 0);
            }
        }
    }

}
