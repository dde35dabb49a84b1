/*
 * Renders a configurable tab or toolbar button as a FrameLayout holding a centred text Button for
 * the label and compound icon, plus a full-size RelativeLayout overlay for a small badge dot.
 * parseStyle merges JSON keys into the shared ItemData, and applyStyle turns that style into
 * background, icon, text colours, RelativeLayout rules, id, visibility and padding. applyStyle
 * picks images according to the active and pressed flags and starts asynchronous loads for any it
 * cannot get at once. The view takes every touch itself; press and active changes go through
 * setPressedState and setActive, which rerun applyStyle. A release, or a cancel within touch slop
 * inside the view, calls fireClick, which notifies the listener and then the dispatcher whose
 * callback hides the badge, queues a named callback and dispatches the link.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.core.event.ActionManager;
import com.obvanex.appcloud.core.event.ClickDispatcher;
import com.obvanex.appcloud.core.event.ClickListener;
import com.obvanex.appcloud.core.config.ItemData;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.ImageLoadTask;
import com.obvanex.appcloud.layoutstyle.AppConfig;
import com.obvanex.appcloud.layoutstyle.BitmapCache;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;
import com.obvanex.appcloud.layoutstyle.DrawableLoader;
import com.obvanex.appcloud.layoutstyle.JsonUtils;
import com.obvanex.appcloud.layoutstyle.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TabButton extends FrameLayout {
	/**
	 * Shared style record that parseStyle fills in place and that rendering, sizing and the click
	 * callback all read.
	 */
	public  ItemData          style;
	AnimationDrawable animation = null;

	/**
	 * Set only by lock() and never cleared in this class; while locked, an active button still
	 * accepts presses and so can fire clicks.
	 */
	private boolean           locked       = false;
	/**
	 * Selected state; change it through setActive so the label's selected flag and the chosen
	 * images stay in step.
	 */
	private boolean           active       = false;
	/**
	 * True from an accepted ACTION_DOWN until the following up or cancel; applyStyle reads it to
	 * brighten the background and to choose clickIcon.
	 */
	boolean 				  pressed      = false;
	public TextView           label;
	private RelativeLayout    overlayLayer;
	public  ClickDispatcher   clickDispatcher;
	private ClickListener     clickListener = null;

	/**
	 * id of the view this button is placed to the right of (layout 4)
	 */
	public int leftAnchorId = -1;
	/**
	 * id of the view this button is placed to the left of (layouts 4 and 5)
	 */
	public int rightAnchorId = -1;

	/**
	 * A 4x5 ColorMatrix that adds 75 to red, green and blue and leaves alpha alone, lightening the
	 * pressed background; a pixel of (100,100,100) becomes (175,175,175), with values clamped at
	 * 255.
	 */
	final float[] brightenMatrix = { 1, 0, 0, 0, 75,
			0, 1, 0, 0, 75,
			0, 0, 1, 0, 75,
			0, 0, 0, 1, 0 };

	/**
	 * Leaves every channel unchanged; it is set on release to undo the brightening.
	 */
	final float[] identityMatrix = { 1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0 };
	private Context context;
	public TabButton(Context context) {
		super(context);

		this.context = context;
		active = false;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// The style starts from ItemData defaults, so any key absent from later JSON keeps these
		// values.
		style = new ItemData(this.context);

		// The label is a Button with its own background removed, so only this view's background
		// shows behind the text and compound icon.
		label = new Button(this.context);
		label.setBackgroundDrawable(null);

		addView(label, params);

		params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// The overlay is added after the label, so the badge is drawn on top of it.
		overlayLayer = new RelativeLayout(this.context);
		addView(overlayLayer, params); 

		clickDispatcher = new ClickDispatcher();
		// On click, the badge is hidden first, then any named callback is queued, then the link is
		// dispatched.
		clickDispatcher.setCallback(new ClickDispatcher.ClickCallback() {
			@Override
			public void onClick() {
				hideBadge();
				final String callbackName = style.onClickCallback;
				// The callback is queued on the activity's action manager rather than called here;
				// context must be an AppcloudActivity or the cast throws.
				if (callbackName != null) {
					((AppcloudActivity)context).layoutController.actionManager.enqueue(
							new ActionManager.ActionCallback() {
								@Override
								public void execute() {
									((AppcloudActivity)context).layoutController.invokeCallback(callbackName);
								}
							}
					);
				}

				final String href     = style.href;
				final String target   = style.target;
				// buttons with viewId 1000 do not open their link
				if(style.viewId != 1000){
					((AppcloudActivity)context).appLauncher.dispatch(href, target);
				}
			}
		});

		// Because onInterceptTouchEvent returns true, the child label never gets touches and this
		// listener sees the whole gesture.
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				final int action = event.getAction();

				// The raw down point is kept for the slop test on cancel; the press is accepted
				// only when inactive or locked, so tapping an active, unlocked tab never sets
				// pressed and never clicks.
				if (action == MotionEvent.ACTION_DOWN) {
					downX = event.getRawX();
					downY = event.getRawY();							
					if (!isActive()) {
						setPressedState(true);
					} else if(isLocked()) {
						setPressedState(true);
					}

				} else if (action == MotionEvent.ACTION_UP) {
					// A click fires only if the press was accepted; the identity filter is
					// restored first so the brightened look does not outlast the touch.
					if (pressed) {
						getBackground().setColorFilter(new ColorMatrixColorFilter(identityMatrix));
						setBackgroundDrawable(getBackground());

						fireClick();
					}

					// Cleared on every release, which reruns applyStyle whenever the flag actually
					// changes.
					setPressedState(false);

				} else if (action == MotionEvent.ACTION_CANCEL) {
					float currentX = event.getRawX();
					float currentY = event.getRawY();

					if (pressed) {
						getBackground().setColorFilter(new ColorMatrixColorFilter(identityMatrix));
						setBackgroundDrawable(getBackground());

						double xDist2 = Math.pow(currentX-downX,2);
						double yDist2 = Math.pow(currentY-downY,2);						
						float scaledTouchSlop = ViewConfiguration.getTouchSlop();
						float dist = (float)Math.sqrt(xDist2 + yDist2);

						if (dist < scaledTouchSlop) {						
							Rect boundingRect = new Rect();
							v.getGlobalVisibleRect(boundingRect);
							if (boundingRect.contains((int)event.getRawX(), (int)event.getRawY())) {
								fireClick();
							}
						}
					}

					setPressedState(false);

				}
				// Returning true consumes every event, including ACTION_MOVE, which no branch
				// handles.
				return true;
			}
		});
	}

	/*
	 * to fire a click event.
	 */
	public void fireClick() {
		// The listener receives viewId before the dispatcher runs; this path is shared by touch
		// release, touch cancel and direct callers.
		if (clickListener != null) {
			clickListener.onClick(style.viewId);
		}
		clickDispatcher.dispatch();
	}

	/**
	 * Raw screen coordinates of the latest ACTION_DOWN, read only by the cancel branch.
	 */
	private float downX;
	private float downY;
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) {	
		// Intercepting everything keeps the label from consuming touches meant for this button.
		return true;
	}

	/**
	 * Mutates this.style and returns that same object; each missing key keeps its current value,
	 * so repeated calls merge, and null JSON changes nothing.
	 */
	public ItemData parseStyle(JSONObject json) {
		ItemData style = this.style;
		if (json != null) {

			long timestart = System.currentTimeMillis();
			style.singleton  = JsonUtils.getInt(json,   "singleton", style.singleton);

			style.identifier = JsonUtils.getInt(json,   "identifier", style.identifier);
			style.type       = JsonUtils.getInt(json,   "type",       style.type);
			style.context    = JsonUtils.getInt(json,   "context",    style.context);
			style.viewId     = JsonUtils.getInt(json,   "viewId",     style.viewId);
			// Identifier fallback: with identifier -1 and type 3 it becomes 3; with type -1 and
			// context 2 it becomes 2.
			if (style.identifier < 0) {
				if (style.type >= 0) {
					style.identifier = style.type;
				} else {
					style.identifier = style.context;
				}
			}

			style.href       = JsonUtils.getString(json, "href",       style.href);
			style.onLeaveCallback = JsonUtils.getString(json, "onLeaveCallback", style.onLeaveCallback);
			style.target     = JsonUtils.getString(json, "target",     style.target);
			style.defaultTarget  = JsonUtils.getString(json, "default_target",  style.defaultTarget);
			style.onClickCallback = JsonUtils.getString(json, "onClickCallback", style.onClickCallback);
			style.viewName   = JsonUtils.getString(json, "viewName",   style.viewName);
			style.filter     = JsonUtils.getString(json, "filter",     style.filter);
			style.tag        = JsonUtils.getString(json, "tag",        style.tag);

			style.buttonType = JsonUtils.getInt(json, "buttonType", style.buttonType);

			// bgColor is replaced only when the key is present; otherwise the earlier colour
			// stays.
			if (json.has("bgColor")) style.bgColor = AppConfig.parseColor(JsonUtils.getString(json, "bgColor", (String) null));
			style.bgImg      = JsonUtils.getString(json, "bgImg",      style.bgImg);

			style.text       = JsonUtils.getString(json, "text",       style.text);
			// Trimming makes the comparison with the current page name below ignore surrounding
			// spaces.
			if (style.text != null) style.text = style.text.trim();

			/*
			*如果是一个pagebutton，又不是当前的页面，统计友盟页面
			 */
			if(style.buttonType == 0 && !AppConfig.currentPage.equals(style.text) && style.text != null){
				if(AppConfig.currentPage.equals("")){
					MobclickAgent.onPageStart(style.text);
				}else{
					MobclickAgent.onPageEnd(AppConfig.currentPage);
					MobclickAgent.onPageStart(style.text);
				}

				AppConfig.currentPage = style.text;
			}

			if (json.has("textColor"))  style.textColor  =  AppConfig.parseColor(JsonUtils.getString(json, "textColor",  (String) null));
			if (json.has("textActiveColor"))  style.textActiveColor  =  AppConfig.parseColor(JsonUtils.getString(json, "textActiveColor",  (String) null));
			// A value of -2 means no active colour was set, so the selected state uses the normal
			// text colour.
			if(style.textActiveColor == -2)
				style.textActiveColor = style.textColor;
			style.textAlign  = JsonUtils.getInt(json,   "textAlign",  style.textAlign);

			style.layout     = JsonUtils.getInt(json,   "layout",     style.layout);
			style.visible    = JsonUtils.getBoolean(json, "visible",  style.visible);

			style.icon       = JsonUtils.getString(json, "icon",       style.icon);
			style.toggleIcon       = JsonUtils.getString(json, "toggleIcon",       style.toggleIcon);
			style.clickIcon       = JsonUtils.getString(json, "clickIcon",       style.toggleIcon);//给clickIcon默认先给toggleIcon

			style.foreColor  = JsonUtils.getBoolean(json, "foreColor", style.foreColor);
			style.foreImg    = JsonUtils.getString(json, "foreImg",    style.foreImg);
			// A null foreImg, or one shorter than four characters after trimming (such as "" or
			// "abc"), falls back to bgImg, so the active state reuses the normal background.
			if (style.foreImg == null || style.foreImg.trim().length() < 4) {
				style.foreImg = style.bgImg;
			}

			style.maxEms     = JsonUtils.getInt(json, "maxEms",  style.maxEms);

			// Padding is four dp values in top, right, bottom, left order, converted to pixels;
			// the array needs at least four entries.
			if (json.has("padding")) {
				int[] array = JsonUtils.toIntArray(json.optJSONArray("padding"));
				if (array != null) {
					style.padding        = new ItemData.Padding();
					style.padding.top    = DisplayUtils.dpToPx(array[0]);
					style.padding.right  = DisplayUtils.dpToPx(array[1]);
					style.padding.bottom = DisplayUtils.dpToPx(array[2]);
					style.padding.left   = DisplayUtils.dpToPx(array[3]);
				}
			}
			// Margin uses the same order and conversion and is applied later through
			// setMargins(left, top, right, bottom).
			if (json.has("margin")) {
				int[] array = JsonUtils.toIntArray(json.optJSONArray("margin"));
				if (array != null) {
					style.margin        = new ItemData.Padding();
					style.margin.top    = DisplayUtils.dpToPx(array[0]);
					style.margin.right  = DisplayUtils.dpToPx(array[1]);
					style.margin.bottom = DisplayUtils.dpToPx(array[2]);
					style.margin.left   = DisplayUtils.dpToPx(array[3]);
				}
			}

			// Text shadow array layout is [color, dx, dy, radius]; missing numbers default to 0
			// and are used as given, without dp conversion.
			if (json.has("textShadow")) {
				JSONArray array = JsonUtils.getArray(json, "textShadow");
				if (array != null) {
					style.textShadow       = style.new TextShadow();
					style.textShadow.radius = JsonUtils.optIntAt(array, 3, 0);
					style.textShadow.dx     = JsonUtils.optIntAt(array, 1, 0);
					style.textShadow.dy     = JsonUtils.optIntAt(array, 2, 0);
					style.textShadow.color  = AppConfig.parseColor(JsonUtils.getFirstString(array));
				}
			}

			// Box shadow uses the same layout as the text shadow, with blur in slot 3.
			if (json.has("boxShadow")) {
				JSONArray array = JsonUtils.getArray(json, "boxShadow");
				if (array != null) {
					style.boxShadow       = new ItemData.BoxShadow();
					style.boxShadow.blur = JsonUtils.optIntAt(array, 3, 0);
					style.boxShadow.dx     = JsonUtils.optIntAt(array, 1, 0);
					style.boxShadow.dy     = JsonUtils.optIntAt(array, 2, 0);
					style.boxShadow.color  = AppConfig.parseColor(JsonUtils.getFirstString(array));
				}
			}

			// Unlike most fields, these default to 0 rather than the previous value, so a parse
			// without the keys resets the icon size; values are converted from dp.
			style.iconHeight 		= DisplayUtils.dpToPx(JsonUtils.getInt(json, "iconHeight", 0));
			style.iconWidth 		= DisplayUtils.dpToPx(JsonUtils.getInt(json, "iconWidth", 0));

			// Font array layout is [family, size (default 12), style (default 0)]; the size goes
			// to setTextSize and the style int to Typeface.create.
			if (json.has("font")) {
				JSONArray array = JsonUtils.getArray(json, "font");
				if (array != null) {
					style.font        = new ItemData.FontStyle();
					style.font.family = JsonUtils.getFirstString(array);
					style.font.size   = JsonUtils.optIntAt(array, 1, 12);
					style.font.style  = JsonUtils.optIntAt(array, 2, 0);
				}
			}

			// Border array layout is [width dp, radius dp (default 12),
			// {color:[top,right,bottom,left]}]; the third element must be an object with four
			// colour ints, which are kept raw in a Padding.
			if (json.has("border")) {
				JSONArray array = JsonUtils.getArray(json, "border");
				if (array != null) {
					style.border = new ItemData.BorderStyle();
					style.border.width = JsonUtils.optIntAt(array, 0, 0);
					style.border.width = DisplayUtils.dpToPx(style.border.width);
					style.border.radius = JsonUtils.optIntAt(array, 1, 12);
					style.border.radius = DisplayUtils.dpToPx(style.border.radius);
					int[] colors = JsonUtils.toIntArray(((JSONObject)array.opt(2)).optJSONArray("color"));
					style.border.color = new ItemData.Padding();
					style.border.color.top = colors[0];
					style.border.color.right = colors[1];
					style.border.color.bottom = colors[2];
					style.border.color.left = colors[3];
				}
			}

			// minHeight is converted from dp and changed only when present.
			if (json.has("minHeight")) {
				style.minHeight = DisplayUtils.dpToPx(JsonUtils.getInt(json, "minHeight", -1));
			}				

			Log.i("TabButtonStyle", "use time : " + (System.currentTimeMillis() - timestart));
		}
		return style;
	}

	/**
	 * Rebuilds all visuals from style and the current active and pressed flags, in this order:
	 * background, icons, text, layout rules, then id, visibility and padding.
	 */
	public void applyStyle() {
		Drawable bgDrawable = null;
		Drawable iconDrawable = null;
		Bitmap bgBitmap = null;
		Bitmap bgBitmapForeGround = null;
		Bitmap iconBitmap = null;
		Bitmap iconBitmapForeGround = null;
		Bitmap iconBitmapPressed = null;

		int cachedVersion_bg = AppConfig.imageVersion;
		int cachedVersion_toggle = AppConfig.imageVersion;

		// Clearing the background first means a buttonType 0 page button, which skips every image
		// branch, ends up with a transparent background.
		setBackgroundColor(Color.TRANSPARENT);

		// A drawable-prefixed bgImg on an inactive non-page button is loaded from bundled
		// resources, named by the text after the prefix.
		if(style.buttonType != 0 && style.bgImg != null
				&& style.bgImg.startsWith(AppConfig.drawablePrefix) && !active)   //image format is like drawable://......
		{
			String drawableFile = style.bgImg.substring(AppConfig.drawablePrefix.length());//like drawable://abc    abc is what we want

			bgDrawable = DrawableLoader.load(context, drawableFile);

			setBackgroundDrawable(bgDrawable);
		}
		else {
			// Otherwise the cached bitmap for bgImg is used, and it is applied only in the
			// inactive state.
			if(style.buttonType != 0 && style.bgImg != null && style.bgImg.length() > 0){  
				bgBitmap = BitmapCache.getInstance(context).get(style.bgImg);

				if (!active) {
					applyBitmapBackground(bgBitmap);
				}
			}

			// An active button with a drawable-prefixed bgImg also uses the bgImg resource, not
			// foreImg.
			if(style.buttonType != 0 && style.bgImg != null
					&& style.bgImg.startsWith(AppConfig.drawablePrefix) && active)   //image format is like drawable://......
			{
				String drawableFile = style.bgImg.substring(AppConfig.drawablePrefix.length());//like drawable://abc    abc is what we want

				bgDrawable = DrawableLoader.load(context, drawableFile);

				setBackgroundDrawable(bgDrawable);
			}
			else {
				// foreImg is the active-state background; its cached bitmap is applied only while
				// active.
				if(style.buttonType != 0 && style.foreImg != null && style.foreImg.length() > 0){ 
					bgBitmapForeGround = BitmapCache.getInstance(context).get(style.foreImg);			
					if (active) {
						applyBitmapBackground(bgBitmapForeGround);
					}
				}
				// The setBackgroundColor call at the top leaves a background in place, so
				// brightening always has a drawable to filter while pressed.
				if (pressed) {
					getBackground().setColorFilter(new ColorMatrixColorFilter(brightenMatrix));
					setBackgroundDrawable(getBackground());
				}

				//no bgBitmap, load asynchronously.
				if (style.buttonType != 0 && bgBitmap == null || cachedVersion_bg != AppConfig.imageVersion) {		
					new ImageLoadTask(context,
							null,
							true,
							0,
							0,
							false,
							new HttpHelper.ResultListener() {
						public void onComplete(Object object,Object tag) {							
							Bitmap bitmap = (Bitmap)object;
							if (bitmap != null) { 
								if (!isActive()) {
									applyBitmapBackground(bitmap);
								}
							}				    	

						}
					}).execute(new String[]{style.bgImg});
				}

				//no bgBitmapforeground, load asynchronously. foreGround is the active picture
				if (style.buttonType != 0 && bgBitmapForeGround == null || cachedVersion_toggle != AppConfig.imageVersion) {		
					new ImageLoadTask(context,
							null,
							true,
							0,
							0,
							false,
							new HttpHelper.ResultListener() {
						public void onComplete(Object object,Object tag) {							
							Bitmap bitmap = (Bitmap)object;
							if (bitmap != null) { 
								if (isActive()) {
									applyBitmapBackground(bitmap);
								}
							}				    	

						}
					}).execute(new String[]{style.foreImg});
				}
			}
		}

		// icon for the normal state (icon), the active state (toggleIcon) and the pressed state (clickIcon)
		if (StringUtils.isNotEmpty(style.icon) && style.icon.startsWith(AppConfig.drawablePrefix)) {
			String drawableFile = style.icon.substring(AppConfig.drawablePrefix.length());
			iconDrawable = DrawableLoader.load(context, drawableFile);
			if(iconDrawable != null && !pressed && !active ){
				applyIconDrawable(iconDrawable);
			}
		}
		// toggleIcon and clickIcon are applied whatever the normal icon is.
		{
			if (StringUtils.isNotEmpty(style.icon)) {
				iconBitmap = BitmapCache.getInstance(context).get(style.icon);
				if (!active && !pressed && iconBitmap != null) {
					applyIconBitmap(iconBitmap);
				}
			}

			if (StringUtils.isNotEmpty(style.toggleIcon) && style.toggleIcon.startsWith(AppConfig.drawablePrefix)) {
				String drawableFile = style.toggleIcon.substring(AppConfig.drawablePrefix.length());
				iconDrawable = DrawableLoader.load(context, drawableFile);
				if(iconDrawable != null && active){
					applyIconDrawable(iconDrawable);
				}
			}
			{
				if (StringUtils.isNotEmpty(style.toggleIcon)) {
					iconBitmapForeGround = BitmapCache.getInstance(context).get(style.toggleIcon);
					if (active && iconBitmapForeGround != null) {
						applyIconBitmap(iconBitmapForeGround);
					}
				}

				if (StringUtils.isNotEmpty(style.clickIcon) && style.clickIcon.startsWith(AppConfig.drawablePrefix)) {
					String drawableFile = style.clickIcon.substring(AppConfig.drawablePrefix.length());
					iconDrawable = DrawableLoader.load(context, drawableFile);
					if(iconDrawable != null && pressed && !active){
						applyIconDrawable(iconDrawable);
					}
				}
				{
					if (StringUtils.isNotEmpty(style.clickIcon)) {
						iconBitmapPressed = BitmapCache.getInstance(context).get(style.clickIcon);
						if (!active && pressed && iconBitmapPressed != null) {
							applyIconBitmap(iconBitmapPressed);
						}
					}

					// Each icon missing from the cache starts a download; the icon result is
					// applied whenever the button is not active (even while pressed), and the
					// click result whenever it is pressed.
					if (iconBitmap == null) {
						new ImageLoadTask(context,
								null,
								iconBitmap == null,
								0,
								0,
								false,
								new HttpHelper.ResultListener() {
							public void onComplete(Object object,Object tag) {				
								Bitmap bitmap = (Bitmap)object;
								if (bitmap != null) {
									if (!isActive()) {
										applyIconBitmap(bitmap);
									}
								}				    	
							}
						}).execute(new String[]{style.icon});
					}

					if (iconBitmapForeGround == null) {
						new ImageLoadTask(context,
								null,
								iconBitmapForeGround == null,
								0,
								0,
								false,
								new HttpHelper.ResultListener() {
							public void onComplete(Object object,Object tag) {				
								Bitmap bitmap = (Bitmap)object;
								if (bitmap != null) {
									if (isActive()) {
										applyIconBitmap(bitmap);
									}
								}				    	
							}
						}).execute(new String[]{style.toggleIcon});
					}

					if (iconBitmapPressed == null) {
						new ImageLoadTask(context,
								null,
								iconBitmapForeGround == null,
								0,
								0,
								false,
								new HttpHelper.ResultListener() {
							public void onComplete(Object object,Object tag) {				
								Bitmap bitmap = (Bitmap)object;
								if (bitmap != null) {
									if (pressed) {
										applyIconBitmap(bitmap);
									}
								}				    	
							}
						}).execute(new String[]{style.clickIcon});
					}
				}
			}
		}

		// The text is drawn on a single line and ellipsized at the end when too long.
		label.setEllipsize(TextUtils.TruncateAt.END);

		// The selected state maps to textActiveColor and every other state to textColor, so
		// setActive changes the text colour by flipping the label's selected flag.
		ColorStateList colors = new ColorStateList(
				new int[][]{
						new int[] {
								android.R.attr.state_selected,
						},
						new int[] {
						}
				},
				new int[] {
						style.textActiveColor,
						style.textColor
				}
				);		
		label.setTextColor(colors);

		if (style.textShadow != null) {
			label.setShadowLayer(style.textShadow.radius, style.textShadow.dx, style.textShadow.dy, style.textShadow.color);
		}

		if (style.font != null) {
			label.setTextSize(style.font.size);

			label.setTypeface(Typeface.create(style.font.family, style.font.style));
		}

		label.setSingleLine();

		// maxEms plus one matches the (maxEms + 1) glyph count that computeWidth uses.
		label.setMaxEms(style.maxEms + 1);


		if (style.text != null) {
			label.setText(style.text);
		}

		label.setCompoundDrawablePadding(style.compoundDrawablePadding);

		// The label has no padding of its own; spacing comes from this view's padding, set at the
		// end.
		label.setPadding(0, 0, 0, 0);
		label.setGravity(Gravity.CENTER);
		if (style.minHeight > 0) {
			label.setMinHeight(style.minHeight);
		}

		// Only identifier 1 or buttonType 2 get RelativeLayout params here, so such buttons must
		// sit in a RelativeLayout; other buttons keep whatever params their parent gave them.
		if (style.identifier == 1
				|| style.buttonType == 2) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Layout codes: 1 left, 2 right, 3 centre, 5 left of rightAnchorId; 4 goes right of
			// leftAnchorId and then falls into case 5, so it is placed between both anchors; an
			// anchor of -1 is skipped.
			switch (style.layout) {
			case 1:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 2:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 3:
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
			case 4:
				if(-1 != leftAnchorId){
					params.addRule(RelativeLayout.RIGHT_OF, leftAnchorId);
				}
			case 5:
				if(-1 != rightAnchorId){
					params.addRule(RelativeLayout.LEFT_OF, rightAnchorId);
				}
				break;
			default:
				break;
			}

			if (style.margin != null) {
				params.setMargins(style.margin.left,
						style.margin.top, 
						style.margin.right,
						style.margin.bottom);
			}

			// Every positioned button is also centred vertically, whatever its layout code.
			params.addRule(RelativeLayout.CENTER_VERTICAL);

			setLayoutParams(params);
		}

		// viewId becomes the view id, which other buttons can use as an anchor and which
		// clickListener receives.
		this.setId(style.viewId);
		this.setVisibility(style.visible ? View.VISIBLE : View.GONE);
		
		if (style.padding != null) {
			this.setPadding(style.padding.left, 
					style.padding.top, 
					style.padding.right,
					style.padding.bottom);
		}
	}

	/**
	 * Width is one sample glyph's width times (maxEms + 1) plus horizontal padding; align 1 and 3
	 * stack the icon vertically, so only other aligns add iconHeight. With a 14px glyph, maxEms 4
	 * and padding 8+8, that is 86, or 110 with a 24px icon; font and padding must be non-null.
	 */
	public  int computeWidth() {
		int width = 0;
		if (style.textAlign == 1 
				|| style.textAlign == 3) {
			width = DisplayUtils.measureTextWidth("汗", style.font.size) * (style.maxEms + 1) + style.padding.left + style.padding.right;
		}else {
			width = DisplayUtils.measureTextWidth("汗", style.font.size) * (style.maxEms + 1) + style.iconHeight + style.padding.left + style.padding.right;
		}
		return width;
	}

	/**
	 * With a 24px icon, a 20px line and padding 4+4: align 1 or 3 gives 24+20+8=52, and other
	 * aligns give 8+24+10=42, counting half a line.
	 */
	private  int computeHeight() {
		int height = 0;
		if (style.textAlign == 1 
				|| style.textAlign == 3) {
			height = style.iconHeight + DisplayUtils.textLineHeight(style.font.size) + style.padding.top + style.padding.bottom;
		}else {
			height = style.padding.top + style.padding.bottom + style.iconHeight + (DisplayUtils.textLineHeight(style.font.size))/2;
		}
		return height;
	}

	/**
	 * apply the background image
	 */
	public void applyBitmapBackground(Bitmap bitmap) {
		// Because && binds before ||, bgColor is painted when it is set (not -2) on a non-page
		// button, or whenever foreColor is true.
		if (-2 != style.bgColor && style.buttonType != 0 || style.foreColor) {
			setBackgroundColor(style.bgColor);
		}

		// A background-image identifier crops the bitmap to the computed size; any other
		// identifier scales it to minHeight, or to computeHeight when minHeight is not positive,
		// passing width 0.
		if (style.identifier == AppConfig.TYPE_BACKGROUND_IMAGE) {
			final int width = computeWidth();
			int height = computeHeight();
			Bitmap targetBitmap = DisplayUtils.cropBitmap(bitmap, width, height);
			setBackgroundDrawable(new BitmapDrawable(context.getResources(), targetBitmap));
		} else {
			int toHeight = style.minHeight;
			if (toHeight <= 0) toHeight = computeHeight();
			Bitmap targetBitmap = DisplayUtils.scaleBitmap(bitmap, 0, toHeight);
			setBackgroundDrawable(new BitmapDrawable(context.getResources(), targetBitmap));
		}
	}

	/**
	 * apply the icon bitmap
	 */
	public  void applyIconBitmap(Bitmap bitmap) {
		// The bitmap is scaled to iconWidth by iconHeight pixels before it is wrapped and placed.
		Bitmap targetBitmap = DisplayUtils.scaleBitmap(bitmap, style.iconWidth, style.iconHeight);
		BitmapDrawable bd = new BitmapDrawable(context.getResources(),targetBitmap);
		bd.setAntiAlias(true);//平滑处理
		applyIconDrawable(bd);
	}

	/**
	 * Bounds are reset to the intrinsic size first, so offsets from an earlier call do not build
	 * up.
	 */
	private void applyIconDrawable(Drawable drawable) {
		if (null != drawable) {
			LayoutParams params2 = (LayoutParams)label.getLayoutParams();
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			switch(style.textAlign) {
			// Align 1 puts the icon below the text; with no text, it is shifted up half a line, so
			// a 20px line gives a top of -10.
			case 1:
				if (style.text == null) {
					int autoDy = (int)(DisplayUtils.textLineHeight(style.font.size) * 0.5);
					drawable.setBounds(0, 0 - autoDy, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() - autoDy);
				}
				label.setCompoundDrawables(null, null, null, drawable);
				break;
			// Align 2 and 5 put the icon right of the text and pull the label to the right.
			case 2:
			case 5:
				label.setCompoundDrawables(null, null, drawable, null);
				params2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				break;
			case 3://图文竖排
				int autoDy = style.minHeight - DisplayUtils.textLineHeight(style.font.size) 
						- (style.text != null ? drawable.getIntrinsicHeight() : 0) - style.padding.top
						- style.padding.bottom - style.compoundDrawablePadding;
				if (autoDy > 0) {
					autoDy /= 2;
				} else {
					autoDy = 0;
				}
				drawable.setBounds(new Rect(0, autoDy, drawable.getIntrinsicWidth(), (drawable.getIntrinsicHeight() + autoDy)));
				label.setCompoundDrawables(null, drawable, null, null);
				break;
			// The second setCompoundDrawables call replaces the first, leaving the icon on the
			// left only; with no text, it moves right by half a glyph width.
			case 4:
				label.setCompoundDrawables(null, null, drawable, null);
				params2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				if (style.text == null) {
					int autoDx = (int)(DisplayUtils.measureTextWidth("汗", style.font.size) * 0.5);
					drawable.setBounds(autoDx, 0, drawable.getIntrinsicWidth() + autoDx, drawable.getIntrinsicHeight());
				}
				label.setCompoundDrawables(drawable, null, null, null);
				break;
			default:
				break;
			}
		}
	}
	public void setLeftAnchorId(int leftAnchorId){
		this.leftAnchorId = leftAnchorId;
	}
	public boolean isActive() {
		return active;
	}


	/**
	 * Works only on an actual change; flipping selected swaps the text colour, and applyStyle
	 * swaps the background and icon.
	 */
	public void setActive(boolean active) {
		if (this.active != active) {
			this.active = active;
			label.setSelected(active);
			applyStyle();
		}
	}
	/**
	 * Likewise, works only on change; it mirrors the pressed state onto the label and reapplies
	 * style for the brightened background and clickIcon.
	 */
	public void setPressedState(boolean down){
		if (this.pressed != down) {
			this.pressed = down;
			label.setPressed(down);
			applyStyle();
		}
	}
	public boolean isLocked() {
		return locked;
	}

	/**
	 * One-way: no method here unlocks the button.
	 */
	public void lock() {
		locked = true;
	}

	/**
	 * Only the first text set after null reruns applyStyle, because icon offsets for align 1 and 4
	 * depend on whether text exists; later calls change only the text.
	 */
	public void setLabel(String text) {
		boolean first = style.text == null;
		style.text = text;
		label.setText(text);
		if (first) {
			applyStyle();
		}
	}

	public ItemData getStyle() {
		return style;
	}

	public void setClickListener(ClickListener listener) {
		this.clickListener = listener;
	}


	private ImageView badgeView;

	/**
	 * The overlay view is sized to 8dp square and pinned top-right, with 8dp right and top
	 * margins.
	 */
	public void addOverlay(View v) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(8));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = DisplayUtils.dpToPx(8);
		params.topMargin = DisplayUtils.dpToPx(8);
		overlayLayer.addView(v, params);
	}

	public void removeOverlay(View v) {
		overlayLayer.removeView(v);
	}

	/**
	 * Runs later through post and creates the badge only when none exists, so repeated calls still
	 * show a single dot.
	 */
	public void showBadge() {
		post(new Runnable() {
			@Override
			public void run() {
				if (badgeView == null) {
					badgeView = new ImageView(context);
					badgeView.setImageResource(R.drawable.shape_red_circle);
					badgeView.setScaleType(ImageView.ScaleType.CENTER);
					addOverlay(badgeView);
				}
			}
		});
	}

	/** 当前页面与本标签的filter匹配: 页面已看到, 去掉更新标记 */
	public void onMatched() {
		hideBadge();
	}

	/**
	 * Also goes through post, so a show followed by a hide runs in that order and leaves no badge.
	 */
	public void hideBadge() {
		post(new Runnable() {
			@Override
			public void run() {
				if (badgeView != null) {
					removeOverlay(badgeView);
					badgeView = null;
				}
			}	
		});
	}
}
