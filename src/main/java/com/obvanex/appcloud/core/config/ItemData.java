package com.obvanex.appcloud.core.config;

import android.content.Context;
import android.view.View;

import com.obvanex.appcloud.layoutstyle.DisplayUtils;

import java.lang.reflect.Field;

/**
 * View通用属性<br><br>
 * 
 */
public final class ItemData {
	/**
	 * Private, so the reflective copy skips it; the copy receives it through the constructor.
	 */
	private final Context appContext;
	
	/** 控件可见性[默认为false隐藏] */
	public boolean visible;
	
	/** 图标宽度 */
	public int iconWidth;
	
	/** 图标高度 */
	public int iconHeight;
	
	/** 图文对齐方式 */
	public int textAlign;
	
	/** 控件标题文字 */
	public String text;
	
	/** 控件子标题文字 */
	public String subtitle;
	
	/** 控件显示图片路径 */
	public String bgImg;
	
	/** 控件显示图标路径 */
	public String icon;
	
	/**控件显示链接路径*/
	public String href;
	
	/**信息显示偏移量*/
	public int offsetX;
	
	/**背景色，-2为未指定*/
	public int bgColor;

	/**控件提示文字*/
	public String hint;

	/** 控件标识 */
	public String tag;
	
	/** 控件最小宽度 */
	public int minWidth;
	
	/** 控件最小高度 */
	public int minHeight;
	
	/** 文字最大宽度(字数) */
	public int maxEms;
	
	/**可重复次数*/
	public int repeatCount;
	/**显示优先级*/
	public int zIndex;
	
	/**提示框是否可点击*/
	public boolean clickable;
	
	/**点击回调函数*/
	public String onClickCallback;
	/**离开回调函数*/
	public String onLeaveCallback;
	
	/**分享链接*/
	public String shareUrl;

	/**提示框是否可关闭*/
	public boolean cancelable;
	
	public String viewName;
	
	/**可见性*/
	public int visibility;
	
	public int compoundDrawablePadding;
	
	public Padding padding;
	public Padding margin;
	
	public TextShadow textShadow;
	public BoxShadow boxShadow;
	
	public int tapCount;
	
	public int retryCount;
	
	public FontStyle font;
	
	public BorderStyle border;
	
	public int viewId;

	public int singleton, identifier, type, context, buttonType, textColor, textActiveColor, layout;
	public String target, defaultTarget, toggleIcon, clickIcon, foreImg, filter;
	public boolean foreColor;
	/**
	 * size starts at 12 for every FontStyle, whichever ItemData it belongs to.
	 */
	public static final class FontStyle {
		public int size = 12;
		public int style;
		public String family;
	}
	
	public static final class BoxShadow {
		public float dx;
		public float dy;
		public float blur;
		public int color;
	}
	
	public static final class BorderStyle{
		public int width;
		public int radius;
		public Padding color = null;
	}
	
	public static final class Padding {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}
	
	/**
	 * Not static, so each TextShadow needs an enclosing ItemData instance to be created.
	 */
	public final class TextShadow {
		public float dx;
		public float dy;
		public int color;
		public float radius =-1;
	}
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copyFields();
    }
    
    /**
     * Copies every public field into a new instance with the same context. Nested objects such as
     * font and border are shared, not duplicated. A field that fails to copy keeps its
     * constructor default.
     */
    private ItemData copyFields() {
    	ItemData cloneObject = new ItemData(appContext);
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
	 * Defaults: -1 for iconWidth, iconHeight, textAlign, minWidth, minHeight, zIndex, viewId and
	 * identifier (unset); -2 for bgColor and textActiveColor; maxEms 5; repeatCount 1.
	 */
	public ItemData(Context context) {
		this.appContext = context;
		visible = false;
		iconWidth = -1;
		iconHeight = -1;
		textAlign = -1;
		text = null;
		subtitle = null;
		bgImg = null;
		icon = null;
		href = null;
		offsetX = 0;
		bgColor = - 2;
		hint = null;
		tag = null;
		minWidth = -1;
		minHeight = -1;
		maxEms = 5;
		repeatCount  = 1;
		zIndex = -1;
		clickable = false;
		onClickCallback = null;
		onLeaveCallback = null;
		shareUrl = null;
		cancelable = false;
		viewName = null;
		// INVISIBLE still takes up layout space, unlike GONE.
		visibility = View.INVISIBLE;
		// Default icon-to-text gap is 2 dp, converted to pixels by DisplayUtils.
		compoundDrawablePadding = DisplayUtils.dpToPx(2);

		padding = null;

		margin = null;

		textShadow = null;

		boxShadow = null;
		tapCount = 0;
		retryCount = 0;
		
		font = null;
		
		border = null;
		viewId = -1;
		identifier = -1;
		textActiveColor = -2;
	}
}
