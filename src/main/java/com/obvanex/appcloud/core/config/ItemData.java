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
	private final Context context;
	
	/** 控件可见性[默认为false隐藏] */
	public boolean enabled;
	
	/** 控件宽度 */
	public int width;
	
	/** 控件高度 */
	public int height;
	
	/** 控件对齐方式 */
	public int gravity;
	
	/** 控件标题文字 */
	public String title;
	
	/** 控件子标题文字 */
	public String subtitle;
	
	/** 控件显示图片路径 */
	public String imageUrl;
	
	/** 控件显示图标路径 */
	public String iconUrl;
	
	/**控件显示链接路径*/
	public String linkUrl;
	
	/**信息显示偏移量*/
	public int offsetX;
	
	/**最大行数*/
	public int maxLines;

	/**控件提示文字*/
	public String hint;

	/** 控件标识 */
	public String tag;
	
	/** 控件最小宽度 */
	public int minWidth;
	
	/** 控件最小高度 */
	public int minHeight;
	
	/** 控件显示时长 */
	public int duration;
	
	/**可重复次数*/
	public int repeatCount;
	/**显示优先级*/
	public int zIndex;
	
	/**提示框是否可点击*/
	public boolean clickable;
	
	/**提示框点击回调函数*/
	public String clickCallback;
	/**提示框关闭回调函数*/
	public String closeCallback;
	
	/**分享链接*/
	public String shareUrl;

	/**提示框是否可关闭*/
	public boolean cancelable;
	
	public String name;
	
	/**可见性*/
	public int visibility;
	
	public int padding;
	
	public Padding contentRect;
	public Padding frameRect;
	
	public TextShadow animation;
	public BoxShadow shadow;
	
	public int tapCount;
	
	public int retryCount;
	
	public FontStyle textStyle;
	
	public BorderStyle border;
	
	public int sortOrder;
	/**
	 * fontSize starts at 12 for every FontStyle, whichever ItemData it belongs to.
	 */
	public static final class FontStyle {
		public int fontSize = 12;
		public int color;
		public String fontFamily;
	}
	
	public static final class BoxShadow {
		public float dx;
		public float dy;
		public float radius;
		public int color;
	}
	
	public static final class BorderStyle{
		public int color;
		public int style;
		public Padding inset = null;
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
		public float fromScale;
		public float toScale;
		public int type;
		public float rotation =-1;
	}
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copyFields();
    }
    
    /**
     * Copies every public field into a new instance with the same context. Nested objects such as
     * textStyle and border are shared, not duplicated. A field that fails to copy keeps its
     * constructor default.
     */
    private ItemData copyFields() {
    	ItemData cloneObject = new ItemData(context);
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
	 * Defaults: -1 for width, height, gravity, minWidth, minHeight, zIndex and sortOrder; -2 for
	 * maxLines; duration 5; repeatCount 1.
	 */
	public ItemData(Context context) {
		this.context = context;
		enabled = false;
		width = -1;
		height = -1;
		gravity = -1;
		title = null;
		subtitle = null;
		imageUrl = null;
		iconUrl = null;
		linkUrl = null;
		offsetX = 0;
		maxLines = - 2;
		hint = null;
		tag = null;
		minWidth = -1;
		minHeight = -1;
		duration = 5;
		repeatCount  = 1;
		zIndex = -1;
		clickable = false;
		clickCallback = null;
		closeCallback = null;
		shareUrl = null;
		cancelable = false;
		name = null;
		// INVISIBLE still takes up layout space, unlike GONE.
		visibility = View.INVISIBLE;
		// Default padding is 2 dp, converted to pixels by DisplayUtils.
		padding = DisplayUtils.dpToPx(2);

		contentRect = null;

		frameRect = null;

		animation = null;

		shadow = null;
		tapCount = 0;
		retryCount = 0;
		
		textStyle = null;
		
		border = null;
		sortOrder = -1;
	}
}
