package com.obvanex.appcloud.core.config;

import android.content.Context;

import com.obvanex.appcloud.app_imusicapp8045.R;

import java.lang.reflect.Field;

/**弹窗组件属性*/
public final class PopupConfig {
	
	/**触摸弹窗外面是否关闭弹窗*/
	public boolean outsideTouchable;
	
	/**弹窗宽度*/
	public int width;
	
	/**弹窗高度*/
	public int height;
	
	/**弹窗显示的位置*/
	public int gravityOffset;
	
	/**弹窗名称，默认为null*/
	public String name;
	
	/**弹窗位置偏移量*/
	public int offsetX;
	
	/**是否获取焦点*/
	public boolean focusable;
	
	/**弹窗动画效果*/
	public int animStyle;
	
	/**动画速度*/
	public int animationSpeed;
	
	/**触摸距离*/
	public int touchSlop;
	
	/**弹窗阴影*/
	public int elevation;
	
	/**弹窗圆角*/
	public int radius;
	
	/**背景是否变暗*/
	public boolean dimBehind;
	
	private final Context context;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copyFields();
    }
    
    /**
     * Copies every public field into a new instance with the same context. A field that fails to
     * copy keeps its constructor default.
     */
    private PopupConfig copyFields() {
    	PopupConfig cloneObject = new PopupConfig(context);
        Field[] allFields = this.getClass().getFields();
        for (int i = 0; i < allFields.length; i++) {
            Field each = allFields[i];
            try {
                Object object = each.get(this);
				each.set(cloneObject, object);
            } catch (Exception e) {
            }
        }
        return cloneObject;
    }
	
	/**
	 * Defaults: width and height -1, gravityOffset -2, radius 3, touchSlop 5. The animation style
	 * comes from the app's style resource.
	 */
	public PopupConfig(Context context) {
		this.context = context;
		
		outsideTouchable = false;
		width = -1;
		height = -1;
		gravityOffset = -2;
		name = null;
		offsetX = 0;
		focusable = false;
		animationSpeed = 1;
		touchSlop = 5;
		elevation = 0;
		radius = 3;
		dimBehind = false;
		animStyle = R.style.mypopwindow_anim_style;
	}
}
