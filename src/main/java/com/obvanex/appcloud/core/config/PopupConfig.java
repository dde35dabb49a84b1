/*
 * Holds style settings for a popup container and can copy itself. The constructor sets the
 * defaults. clone delegates to copyFields, which makes a fresh instance with the same context and
 * then copies each public field by reflection. A field whose copy throws keeps the fresh
 * instance's constructor default.
 */
package com.obvanex.appcloud.core.config;

import android.content.Context;

import com.obvanex.appcloud.app_imusicapp8045.R;

import java.lang.reflect.Field;

/**Container布局的style属性*/
public final class PopupConfig {
	
	/**是否显示*/
	public boolean visible;
	
	/**宽度*/
	public int width;
	
	/**高度*/
	public int height;
	
	/**背景色，-2为未指定*/
	public int bgColor;
	
	/**背景图片，默认为null*/
	public String bgImg;
	
	/**位置偏移量*/
	public int offsetX;
	
	/**是否可用*/
	public boolean enable;
	
	/**动画效果*/
	public int animStyle;
	
	/**行数*/
	public int row;
	
	/**列数*/
	public int column;
	
	/**阴影*/
	public int elevation;
	
	/**圆角*/
	public int radius;
	
	/**背景是否变暗*/
	public boolean dimBehind;

	/**
	 * The constructor does not assign these, so they start at Java's default of 0.
	 */
	public int singleton, identifier, type, layout, align;
	
	/**
	 * This field is private, so getFields skips it; copyFields passes it to the new instance's
	 * constructor instead.
	 */
	private final Context context;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copyFields();
    }
    
    private PopupConfig copyFields() {
    	PopupConfig cloneObject = new PopupConfig(context);
        Field[] allFields = this.getClass().getFields();
        for (int i = 0; i < allFields.length; i++) {
            Field each = allFields[i];
            try {
                Object object = each.get(this);
				// Every public field here is a primitive or a String, so the copy shares no
				// mutable state with the source.
				each.set(cloneObject, object);
            } catch (Exception e) {
            }
        }
        return cloneObject;
    }
	
	/**
	 * Defaults: width and height -1, bgColor -2, radius 3, row 1, column 5. The animation style
	 * comes from the app's style resource.
	 */
	public PopupConfig(Context context) {
		this.context = context;
		
		visible = false;
		width = -1;
		height = -1;
		bgColor = -2;
		bgImg = null;
		offsetX = 0;
		enable = false;
		row = 1;
		column = 5;
		elevation = 0;
		radius = 3;
		dimBehind = false;
		// The animation default comes from the generated resource class of the app module.
		animStyle = R.style.mypopwindow_anim_style;
	}
}
