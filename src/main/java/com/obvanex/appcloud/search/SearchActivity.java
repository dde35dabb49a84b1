/*
 * Search screen built from a JSON config in the launch intent: tab names and URLs become a
 * radio-button tab strip and a ViewPager with one SearchFragment per tab. Each fragment gets its
 * tab URL plus the current keyword. A query from the keyboard, the search button or a history row
 * sets currentQuery and replaces all fragments. The adapter then sends the keyword to postUrl and
 * uses the returned status as the index of the tab to select, through a Handler. Pager and radio
 * group keep each other in step. History holds up to eight entries, loaded from SharedPreferences
 * keys 0 to 7 in onCreate and written back in onDestroy.
 */
package com.obvanex.appcloud.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.app_imusicapp8045.R;
import com.obvanex.appcloud.download.HttpHelper;
import com.obvanex.appcloud.download.HttpTask;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：搜索主界面
 *
 */


public class SearchActivity extends AppcloudActivity {
	public TextView searchNameView;
	private GridView historyGrid;
	/**
	 * Filled by parseSearchData; its length sets the number of tabs and fragments.
	 */
	public static String[] navNames;
	/**
	 * Same indexes as navNames; each URL is the base for that tab's fragment.
	 */
	public static String[] navUrls;
	/**
	 * Base URL that setFragments sends the keyword to after each new query.
	 */
	private String postUrl="";
	private LayoutInflater inflater;
	private ArrayList<Fragment> fragments;
	/** UI Layout and setting*/
	Context context;
	private Resources resources;
	SyncHorizontalScrollView navScroll;
	RadioGroup navGroup;
	private LinearLayout rightSearchView;
	private RelativeLayout searchLayout;/*标题*/
	private TextView clearHistoryButton;
	private RelativeLayout navLayout;//导航栏
	ImageButton clearInputButton;/*输入框清楚按钮*/
	/**
	 * The same list object is shown by HistoryAdapter, so changes appear after
	 * notifyDataSetChanged.
	 */
	List<String> history=new ArrayList<String>();
	private List<String> pendingHistory=new ArrayList<String>();
	LinearLayout historyLayout,resultLayout;
	HistoryAdapter historyAdapter;
	public String keywordBuffer="";
	/**
	 * The cleaned query added to every tab URL and to postUrl; it is empty for the first set of
	 * fragments.
	 */
	public String currentQuery="";
	private ImageView navLeftArrow, navRightArrow;
	ViewPager viewPager;
	/**
	 * Must be set before buildNavTabs, which gives every tab this width.
	 */
	private int tabWidth;
	SearchPagerAdapter pagerAdapter;
	EditText titleEdit;
	String logTag = "temp";


	private static String defaultTag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_search_new);
		context = this;
		Bundle bundle=getIntent().getExtras();
		String searchDate = bundle.getString("searchDate");
		commentMode=true;
		Log.i(logTag, "search  setAttribute=="+searchDate);

		// Must run before buildNavTabs and createFragments, which read navNames and navUrls.
		parseSearchData(searchDate);
		searchLayout=(RelativeLayout)findViewById(R.id.relativeLayout_search);
		clearInputButton=(ImageButton)findViewById(R.id.bt_clear);
		historyGrid=(GridView)findViewById(R.id.search_histroty);
		clearHistoryButton=(TextView)findViewById(R.id.clear_h);
		rightSearchView=(LinearLayout)findViewById(R.id.right_search);
		titleEdit=(EditText)findViewById(R.id.title_ed);
		historyLayout=(LinearLayout)findViewById(R.id.layout_histroty);
		resultLayout=(LinearLayout)findViewById(R.id.layout_result);
		resources = self.getResources();
		searchNameView=(TextView)findViewById(R.id.search_name);
		Drawable drawableleft=resources.getDrawable(R.drawable.search_hi);
		// Offsetting both horizontal bounds by 15 px shifts the icon right while keeping its
		// width.
		drawableleft.setBounds(15, 0, drawableleft.getMinimumWidth()+15, drawableleft.getMinimumHeight());
		searchNameView.setCompoundDrawables(drawableleft, null, null, null);

		/*内容导航UI*/
		navScroll=(SyncHorizontalScrollView)findViewById(R.id.mHsv);
		viewPager=(ViewPager)findViewById(R.id.mViewPager);
		navGroup=(RadioGroup)findViewById(R.id.rg_nav_content);
		navLayout=(RelativeLayout)findViewById(R.id.rl_nav);
		navLeftArrow=(ImageView)findViewById(R.id.iv_nav_left);
		navRightArrow=(ImageView)findViewById(R.id.iv_nav_right);
		/*标题事件*/
		titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d(logTag,actionId+","+event);
				// Accepts the IME search action or an Enter key event; the event can be null for
				// IME actions, hence the null check.
				if(actionId==EditorInfo.IME_ACTION_SEARCH||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					String oringinal_keyword = titleEdit.getText().toString();
					// Blank input hides the clear button and uses up the action, with no search
					// and no history entry.
					if(oringinal_keyword.toString().trim().equals("")){
						clearInputButton.setVisibility(View.GONE);
						return true;
					}
					// Newlines become spaces: the text is URL-encoded, each %0A is replaced by
					// three spaces, and the result is decoded. For example, "a\nb" becomes "a
					// b".
					String newWord = URLDecoder.decode(URLEncoder.encode(""+oringinal_keyword).toString().replace("%0A", "   "));
					// Text made only of newlines is blank after cleaning, so it gets a toast
					// instead of a search.
					if(newWord.trim().equals("")){//输入框无效
						Toast.makeText(context, "请输入内容", 1500).show();
					}else{//	输入框有效
						//执行搜索
						currentQuery=newWord;
						pagerAdapter.setFragments(createFragments());
					}
					// The raw text is recorded, not the cleaned query. Trimming from the front
					// keeps the eight newest; a ninth entry drops index 0.
					history.add(""+oringinal_keyword);
					if(history.size()>8){
						history.remove(0);
					}
					titleEdit.setFocusable(true);
					titleEdit.setFocusableInTouchMode(true);
					titleEdit.requestFocus();
					titleEdit.requestFocusFromTouch();
					clearInputButton.setVisibility(View.VISIBLE);
					resultLayout.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.GONE);
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
					return true;
				}
				// Other actions and keys are not consumed, so default handling goes on.
				return false;
			}
		});
		// Same query path as the editor action, but blank input shows a toast, and the keyboard is
		// not hidden here.
		rightSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("SearchActivity","View--------"+v);
				/*启动搜索动作*/
				if(titleEdit.getText().toString().trim().equals("")){
					Toast.makeText(context, "请输入内容", 1500).show();
					return;
				}
				historyLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				titleEdit.setFocusable(true);
				titleEdit.setFocusableInTouchMode(true);
				titleEdit.requestFocus();
				titleEdit.requestFocusFromTouch();
				clearInputButton.setVisibility(View.VISIBLE);
				String oringinal_keyword = titleEdit.getText().toString();
				String newWord = URLDecoder.decode(URLEncoder.encode(""+oringinal_keyword).toString().replace("%0A", "   "));
				currentQuery=newWord;
				pagerAdapter.setFragments(createFragments());
				history.add(""+oringinal_keyword);
				if(history.size()>8){
					history.remove(0);
				}
			}

		});
		/*清除历史事件*/
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				// Blanks all eight saved slots, each with its own commit, and refreshes the grid
				// over the now-empty shared list.
				history.clear();
				SharedPreferences  preferences=getSharedPreferences("search_histroty", Activity.MODE_PRIVATE);
				for (int i = 0; i < 8; i++) {
					preferences.edit().putString(""+i, "").commit();
				}
				historyAdapter.notifyDataSetChanged();
			}
		});
		/*清楚按钮事件*/
		clearInputButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleEdit.setText("");
				clearInputButton.setVisibility(View.GONE);
			}
		});

		/*根据导航数量，设定TAB的长度*/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		try{
			// More than five tabs get a fifth of the screen width each and the strip scrolls;
			// otherwise they share the width equally. For example, 1080 px with 3 tabs gives 360.
			if(navNames.length>5){
				tabWidth = dm.widthPixels/5;
			}else{
				tabWidth = dm.widthPixels/navNames.length;
			}
		}catch(Exception e){e.printStackTrace();}
		navScroll.setupArrows(navLayout, navLeftArrow, navRightArrow, this);
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Needs the inflater and tabWidth set just above.
		buildNavTabs();
		fragments=createFragments();
		// The first fragments are built while currentQuery is still empty.
		pagerAdapter=new SearchPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Clicking the matching radio button fires onCheckedChanged, which keeps the tab
				// strip in step with swipes.
				if(navGroup!=null&&navGroup.getChildCount()>position){
					navGroup.getChildAt(position).performClick();
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//Get child
				if(navGroup.getChildAt(checkedId)!=null){
					viewPager.setCurrentItem(checkedId);
					// For tabs past index 1, the strip scrolls by the checked tab's offset from
					// tab 2. With equal widths w, tab 4 scrolls to 2w, leaving two tabs to its
					// left. Tabs 0 and 1 scroll back to the start.
					if(checkedId>1){
						int left=navGroup.getChildAt(checkedId).getLeft();
						int back=navGroup.getChildAt(2).getLeft();
						navScroll.smoothScrollTo(left-back, 0);
					}
					else{
						navScroll.smoothScrollTo(0, 0);
					}
				}
			}});

		// Reads the eight saved slots, keys 0 to 7, in the order onDestroy wrote them; empty slots are skipped.
		SharedPreferences preferences=getSharedPreferences("search_histroty", Activity.MODE_PRIVATE);
		String entry0=preferences.getString("0", "");
		String entry1=preferences.getString("1", "");
		String entry2=preferences.getString("2", "");
		String entry3=preferences.getString("3", "");
		String entry4=preferences.getString("4", "");
		String entry5=preferences.getString("5", "");
		String entry6=preferences.getString("6", "");
		String entry7=preferences.getString("7", "");
		if(!entry0.equals(""))history.add(entry0);
		if(!entry1.equals(""))history.add(entry1);
		if(!entry2.equals(""))history.add(entry2);
		if(!entry3.equals(""))history.add(entry3);
		if(!entry4.equals(""))history.add(entry4);
		if(!entry5.equals(""))history.add(entry5);
		if(!entry6.equals(""))history.add(entry6);
		if(!entry7.equals(""))history.add(entry7);
		// The adapter wraps the same history list that the listeners change.
		historyAdapter=new HistoryAdapter(history);
		historyGrid.setAdapter(historyAdapter);
		// Row clicks are handled by listeners set in HistoryAdapter.getView.
		historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

			}
		});
	}

	/**
	 * Expects the keys sum, style, postUrl and searchData, a string holding a JSON array of
	 * name/url objects. sum sizes both arrays and must be at least the number of entries; slots
	 * past the entries stay null.
	 */
	private void parseSearchData(String searchDate) {
		try {
			JSONObject searchObj=new JSONObject(searchDate);
			int sum=Integer.parseInt(searchObj.getString("sum"));
			// The value is not kept, but a missing key still ends parsing with JSONException.
			searchObj.getString("style");
			String searchData=searchObj.getString("searchData");
			postUrl=searchObj.getString("postUrl");
			navNames=new String[sum];
			navUrls=new String[sum];
			JSONArray dataArray=new JSONArray(searchData);
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject object=dataArray.getJSONObject(i);
				navNames[i]=object.getString("name");
				navUrls[i]=object.getString("url");
			}
		} catch (JSONException e) {
			// On a JSON error the remaining steps are skipped; fields already assigned keep their
			// values.
			e.printStackTrace();
		}

	}

	/**
	 * 描述：导航栏组件创建
	 */
	private void buildNavTabs() {
		// Clearing first lets the tabs be rebuilt without duplicates.
		navGroup.removeAllViews();
		for (int i = 0; i < navNames.length; i++) {
			RadioButton button=(RadioButton)inflater.inflate(R.layout.nav_radiogroup_item, null);
			// The id equals the index, which onCheckedChanged and tabSwitchHandler rely on.
			button.setId(i);
			button.setText(navNames[i]);
			if(i==0)
				button.setChecked(true);
			button.setLayoutParams(new ViewGroup.LayoutParams(tabWidth,ViewGroup.LayoutParams.MATCH_PARENT));
			navGroup.addView(button);
		}
	}

	/**
	 * Created with the activity on the main thread, so tab indexes sent from the search callback
	 * are applied on the UI thread.
	 */
	Handler tabSwitchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			((RadioButton)navGroup.getChildAt(msg.what)).setChecked(true);
			viewPager.setCurrentItem(msg.what);
		}
	};

	@Override
	protected void onDestroy() {
		SharedPreferences  preferences=getSharedPreferences("search_histroty", Activity.MODE_PRIVATE);
		// Writes history entry i to key i and blanks the keys past the list's end.
		for (int i = 0; i < 8; i++) {
			preferences.edit().putString(""+i, i < history.size() ? history.get(i) : "").commit();
		}
		// History is saved before the activity is torn down.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from results returns to the history view; back from history closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(historyLayout.isShown()){
				finish();
			} else {
				historyLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
				historyAdapter.notifyDataSetChanged();
			}
		}
		// Returns true for every key, so no key reaches default handling.
		return true;
	}

	/**
	 * Builds one row per history entry: a text view that reruns the search and an icon that
	 * deletes the entry.
	 */
	final class HistoryAdapter extends BaseAdapter{
		List<String> historyTexts;
		public HistoryAdapter(List<String> historyTextsNew) {
			this.historyTexts=historyTextsNew;

		}

		@Override
		public int getCount() {
			return historyTexts.size();
		}

		@Override
		public Object getItem(int position) {
			return historyTexts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is built on every call; convertView is not reused.
			LinearLayout linearLayout=new LinearLayout(self);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 170));
			TextView historyTextView=new TextView(context);
			historyTextView.setSingleLine();
			historyTextView.setPadding(0, 10, 10, 10);
			historyTextView.setTextColor(Color.DKGRAY);
			historyTextView.setTextSize(24);
			historyTextView.setClickable(true);
			// The tag holds the position so the click listener can read it back.
			historyTextView.setTag(position);
			historyTextView.setText(""+historyTexts.get(position));
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weights 170 and 20 split the row between text and delete icon.
			layoutParams.weight=170;
			linearLayout.addView(historyTextView, layoutParams);
			historyTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos=Integer.valueOf(v.getTag().toString());
					historyLayout.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					// Reads from the outer history list, the same object this adapter shows.
					currentQuery=history.get(pos);
					titleEdit.setText(""+currentQuery);
					pagerAdapter.setFragments(createFragments());
				}
			});

			ImageView deleterImageView=new ImageView(context);
			Drawable drawable=resources.getDrawable(R.drawable.item_del);
			deleterImageView.setImageDrawable(drawable);
			deleterImageView.setPadding(0, 30, 30, 10);
			deleterImageView.setClickable(true);
			deleterImageView.setTag(position);
			LinearLayout.LayoutParams deleterParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			deleterParams.weight=20;
			linearLayout.addView(deleterImageView, deleterParams);
			deleterImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos=Integer.valueOf(v.getTag().toString());
					// The list shifts later entries down, but only slot pos is blanked now; all
					// eight slots are rewritten in onDestroy.
					history.remove(pos);
					SharedPreferences  preferences=getSharedPreferences("search_histroty", Activity.MODE_PRIVATE);
					preferences.edit().putString(""+pos, "").commit();
					historyAdapter.notifyDataSetChanged();

				}
			});
			return linearLayout;
		}
	}

	/**
	 * Builds one fragment per tab from its URL and currentQuery; called for the first pages and
	 * after each new query.
	 */
	final ArrayList<Fragment> createFragments(){
		ArrayList<Fragment> result=new ArrayList<Fragment>();
		for (int i = 0; i < navNames.length; i++) {
			Fragment searchFragment=new SearchFragment(this);
			Bundle bundle=new Bundle();
			// The keyword is appended to each tab's URL as one query value, encoded in UTF-8.
			String navUrl=navUrls[i]+"&keyword="+Uri.encode(currentQuery);
			Log.i(logTag, "url="+navUrl);
			// The full URL is passed to the fragment as its argument under "search_arg".
			bundle.putString("search_arg", navUrl);
			searchFragment.setArguments(bundle);
			result.add(searchFragment);
		}
		return result;	
	}

	/*请求数据*/
	private final class SearchPagerAdapter extends FragmentPagerAdapter{
		private ArrayList<Fragment> fragments;
		private FragmentManager fragmentManager;
		public SearchPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
			super(fm);
			fragmentManager = fm;
			fragments = list;
		}
		/**
		 * Makes the pager drop and rebuild every page after notifyDataSetChanged, so new fragments
		 * replace the old ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE：数据更新时重建所有页面
			return POSITION_NONE;
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void setFragments(ArrayList<Fragment> fragments) {

			// Old fragments are removed and the transaction run at once, so the FragmentManager no
			// longer holds them when the pager adds the new ones.
			if(this.fragments!=null){
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for(Fragment fragment : this.fragments){
					ft.remove(fragment);
				}
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
			this.fragments=fragments;
			notifyDataSetChanged();

			/*首先要请求数据*/
			String url=postUrl+"&keyword="+Uri.encode(currentQuery);
			Log.i(logTag, "search show url ="+url);
			new HttpTask(context, null, new HttpHelper.ResultListener() {
				@Override
				public void onComplete(Object r, Object tag) {
					Log.i(logTag, "result ="+r);
					try{
						if(r!=null){
							// The status value is used directly as the tab index sent to
							// tabSwitchHandler.
							int result=new JSONObject(r.toString()).getInt("status");
							tabSwitchHandler.sendEmptyMessage(result);
						}
					}catch(JSONException e){
						// A reply that is not valid JSON selects tab 0; a null reply changes
						// nothing.
						tabSwitchHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}).execute(new String[]{url});

		}
	
	}
}
