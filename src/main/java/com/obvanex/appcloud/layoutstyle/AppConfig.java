/*
 * Holds app-wide constants: layout node ids, intent extra keys, broadcast actions, link prefixes
 * and targets. It also holds mutable static flags and activity references shared across screens,
 * plus static helpers for colors, cache keys, server URLs, access parameters and redirect
 * resolution. None of the mutable fields are synchronized.
 */
package com.obvanex.appcloud.layoutstyle;

import android.content.Context;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.util.HashUtil;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;

/**
 * 全局常量与状态标志
 */
public final class AppConfig {

	// 布局节点id: 工具栏为连续的1..5, 其余节点在此范围之外
	public static final int TOP_TOOLBAR = 1;
	public static final int BOTTOM_TOOLBAR = 2;
	public static final int FLOAT_TOOLBAR = 3;
	public static final int BUTTON_TOOLBAR = 4;
	public static final int SIDE_TOOLBAR = 5;
	public static final int GALLERY = 10;
	public static final int BG_IMAGE = 11;
	public static final int MASK = 12;
	public static final int WEBVIEW = 13;
	public static final int VIDEO = 14;
	public static final int AUDIO = 15;
	public static final int ADS_VIEW = 16;
	public static final int COMMENT_BAR = 17;
	public static final int DOWNLOADER_VIEW = 18;
	public static final int CONFIG = 19;
	public static final int DEFAULT_BUTTONS = 20;
	/**
	 * This and the following aliases equal the constants they reference, so either name matches
	 * the same id.
	 */
	public static final int TYPE_BACKGROUND_IMAGE = BG_IMAGE;
	public static final int toolbarContext = TOP_TOOLBAR;
	public static final int titleContext = TOP_TOOLBAR;
	public static final int audioPanelId = AUDIO;

	// Intent extras
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SINGLE_PIC = "single_pic";
	public static final String EXTRA_PIC_INDEX = "pic_index";
	/**
	 * The KEY_ names are the same strings as the EXTRA_ names above, so both read the same intent
	 * extra.
	 */
	public static final String KEY_URL = EXTRA_URL;
	public static final String KEY_OPEN_DETAIL = EXTRA_SINGLE_PIC;
	public static final String KEY_POSITION = EXTRA_PIC_INDEX;
	public static final String DETAIL_URL_SUFFIX = "&detail=1";

	// 广播
	public static final String AUDIO_ACTION_PLAY = "com.obvanex.appcloud.audio.PLAY";
	public static final String AUDIO_ACTION_PAUSE = "com.obvanex.appcloud.audio.PAUSE";
	public static final String AUDIO_ACTION_NEXT = "com.obvanex.appcloud.audio.NEXT";
	public static final String AUDIO_ACTION_PREV = "com.obvanex.appcloud.audio.PREV";
	public static final String ACTION_DOWNLOAD_START = "com.obvanex.appcloud.download.START";
	public static final String ACTION_DOWNLOAD_CLICK = "com.obvanex.appcloud.download.CLICK";
	public static final String ACTION_VIDEO_PLAYER_OPEN = "com.obvanex.appcloud.video.OPEN";
	public static final String ACTION_VIDEO_PLAYER_CLOSE = "com.obvanex.appcloud.video.CLOSE";
	public static final String ACTION_WHISPER_PLAY = "com.obvanex.appcloud.whisper.PLAY";
	public static final String ACTION_WHISPER_STOP = "com.obvanex.appcloud.whisper.STOP";

	// 链接前缀(小写)
	public static final String PREFIX_NATIVE = "native:";
	public static final String PREFIX_SEARCH = "search:";
	public static final String PREFIX_INTENT = "intent:";
	public static final String PREFIX_CALL = "call:";
	public static final String PREFIX_NEW_PAGE = "newpage:";
	public static final String PREFIX_SELF = "self:";
	public static final String PREFIX_BROWSER = "browser:";
	public static final String PREFIX_APP = "app:";
	public static final String PREFIX_DATA = "data:";
	public static final String PREFIX_SMS = "sms:";
	public static final String PREFIX_TEL = "tel:";
	public static final String PREFIX_MAIL = "mailto:";

	// target
	public static final String TARGET_NEW_PAGE = "newpage";
	public static final String TARGET_SELF = "self";
	public static final String TARGET_BROWSER = "browser";
	public static final String TARGET_DATA = "data";
	public static final String TARGET_APP = "app";
	public static final String TARGET_SCHEMA = "schema";
	public static final String TARGET_NOTIFY = "notify";
	public static final String TARGET_DOWNLOAD_MGR = "downloadmgr";
	public static final String DEFAULT_HREF = TARGET_APP;
	public static final String RING_MODE = TARGET_NEW_PAGE;
	public static final String ringTarget = RING_MODE;

	/**
	 * iconPrefix equals drawablePrefix and jsPrefix equals scriptPrefix.
	 */
	public static final String drawablePrefix = "drawable://";
	public static final String iconPrefix = drawablePrefix;
	public static final String scriptPrefix = "javascript:";
	public static final String jsPrefix = scriptPrefix;
	public static final String param = "param";
	public static final String scrollerPath = "datalist?node=scroller";
	public static final String dialogTypeTip = "tip";
	public static final String dialogTypeShow = "show";

	/**
	 * Mutable, unlike the constants above, so code anywhere can change it at run time.
	 */
	public static boolean ENABLE_PUSH = true;
	public static boolean debug = false;

	public static String currentPage = "";
	public static String detailTitle = "";
	public static String buttonText;
	public static String lastPageUrl;

	public static int uiStyle;
	public static int layoutLevel;
	public static int tabbarHeight;
	public static int imageVersion;

	public static AppcloudActivity currentActivity;
	/** 主界面, AppcloudMainActivity创建时设置 */
	public static AppcloudActivity mainActivity;
	/**
	 * If AppInfo has not been created yet, getAccessParams creates it from this context.
	 */
	public static Context appContext;

	/**
	 * All of these flags start false until code sets them.
	 */
	public static boolean statusBarTransparent, bottomBarHidden, bottomBarShown, commentOverlay, pendingReload,
			musicEnabled, keyboardClient, musicDetails, indexPageMode, indexLoaded, focusMode, miniVideoPending,
			useNewErrorPage, groupEnabled, videoContentActive, updateNeeded, newClient, keepBottomToolbar;
	public static boolean clientType, nodeRefreshNeeded, pageReloadNeeded, skipInitialLoad, groupPageLoading,
			groupPageStarted, discoverTabShown, groupNavShown, otherTabShown, fullscreen, musicPlayerMode,
			showMusicBar, detailsMode, useAltTabLabels, reuseFragment, tabsVisible, autoSelectFirstTab, openedOnce,
			openedFromPlayer, ringPageOpened, ringPageRequested, musicPlaying, playToggled, hideMiniPlayer,
			refreshEnabled, keepFinder, musicPageOpen, finderShown, needRefresh, restoreMusicPage;

	private AppConfig() {
	}

	/**
	 * 解析"0xAARRGGBB"或"#RRGGBB"/"#AARRGGBB"格式的颜色, 无效时返回-2(未指定)
	 */
	public static int parseColor(String color) {
		// The -2 result for null or invalid input is the same int as the ARGB value 0xFFFFFFFE.
		if (color == null) return -2;
		color = color.trim();
		try {
			if (color.startsWith("0x") || color.startsWith("0X")) {
				color = color.substring(2);
				// Six hex digits get full alpha: 0x336699 becomes ff336699, giving the int
				// 0xFF336699. Eight digits are used as given.
				if (color.length() == 6) color = "ff" + color;
				// Parsing as a long lets values above 0x7FFFFFFF, which any alpha of 0x80 or more
				// gives, fit before the cast to int.
				return (int) Long.parseLong(color, 16);
			}
			// Other strings go to Color.parseColor, which accepts #RRGGBB, #AARRGGBB and color
			// names and throws on anything else.
			return android.graphics.Color.parseColor(color);
		} catch (Exception e) {
			return -2;
		}
	}

	/** 链接对应的缓存key */
	public static String getUrlKey(String url) {
		// CacheManager.getData looks entries up under this key.
		return HashUtil.hash(url);
	}

	/** 以链接生成的文件名 */
	public static String toFileName(String url) {
		// Uses the same hash as getUrlKey, so a URL's cache key and file name are equal.
		return HashUtil.hash(url);
	}

	/** 消息回报地址: 服务器根地址 + 字符串资源中的路径 */
	public static String getMessageUrl(Context context, int stringResId) {
		// Plain concatenation, so the slash between root and path must come from one side. A
		// missing root_path puts the text "null" in front.
		return AppInfo.getInstance(context).getServerUrl() + context.getString(stringResId);
	}

	/** {access_token, timestamp} */
	public static String[] getAccessParams() {
		// The token is null if the settings have no access_token. The timestamp is in whole
		// seconds, so 1700000000123 ms gives "1700000000".
		String token = AppInfo.getInstance(appContext).getConfig().get("access_token");
		return new String[] { token, String.valueOf(System.currentTimeMillis() / 1000) };
	}

	public static boolean isNumeric(String s) {
		// One or more ASCII digits only; an empty string, "-1" or "1.5" give false.
		return s != null && s.matches("\\d+");
	}

	/** 跟随重定向后的最终地址, 失败时返回原地址 */
	public static String resolveUrl(String url) {
		try {
			// HttpClient stores the final target host and request in this context after following
			// redirects, so reading them after execute gives the last hop.
			BasicHttpContext context = new BasicHttpContext();
			NetConfig.createHttpClient().execute(new HttpHead(url), context);
			HttpHost host = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			return host.toURI() + ((HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST)).getURI();
		} catch (Exception e) {
			return url;
		}
	}
}
