/*
 * Lets the user pick a weather city from a sectioned list that has a located-city section first,
 * an A to Z jump strip and a prefix search. onCreate puts the located section into mCityList and
 * starts LocalCityTask, whose result returns to mHandler as message 2. onActivityCreated builds
 * the views and starts loader 0; its city sections are appended after the located one, and the
 * full city list is posted as message 0 into the static cityMaps. Typing swaps the sectioned list
 * for the search list, and the filter's matches return as message 3. Every pick goes through
 * saveCity, which records a real change and then finishes the activity.
 */
package com.briteria.rsn.biz.plugin.manager;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.PagePosition;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.task.TaskExecutor;
import com.briteria.util.theme.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results from the location task, the loader's full city list and the search filter all reach the
 * adapters through mHandler messages 2, 0 and 3 rather than directly.
 */
public class SelectCityFragment extends ActionBarFragment {
   private View mRootView;
   private CityFilterAdapter mFilterAdapter;
   private PopupWindow mIndexPopupWindow;
   private TextView mIndicatorPopup;
   private LocalCityTask mLocalCityTask;
   private String mCity;
   private CityListAdapter mCityAdapter;
   /**
    * Sections shown by mCityAdapter; index 0 is the located-city section added in onCreate, and
    * deliverCities, startLocalCity and handler case 2 depend on it being there.
    */
   private List<ResultData> mCityList = new ArrayList<ResultData>();
   private String mProvince;
   private String mSearchKeyword;
   /**
    * Letters A to Z built from character codes 65 onward; indicator child i, for i of 1 or more,
    * maps to alphabet[i - 1].
    */
   private static final String[] alphabet = new String[26];
   static {
      for (int i = 0; i < alphabet.length; i++) {
         alphabet[i] = Character.toString((char) (i + 65));
      }
   }
   /**
    * Every city map from CityListManager.getAllCities, replaced on message 0; static, so all
    * instances share it, and it is the only source filterCities searches.
    */
   private static List cityMaps = new ArrayList();

   private View mProgress;
   private View mEmpty;

   private View mSearchEmpty;
   private EditText mSearchEditText;
   private LinearLayout mIndicator;
   private ListView mSearchList;
   private ListView mNormalList;

   /**
    * Location pair from the last LocalCityTask delivery, handed out by saveState.
    */
   private String[] mLocationPair;

   /**
    * Indicator child under the finger during the current drag; reset to -1 on ACTION_DOWN so the
    * first cell touched always scrolls, while an unchanged index stops repeated scrolling as the
    * finger stays inside one cell.
    */
   private int mCurrentIndex = -1;
   /**
    * Resolves the located city off the main thread and returns it through a weak reference, so a
    * fragment that has been collected is neither kept alive nor updated.
    */
   class LocalCityTask extends AsyncTask {
      private Context mAppContext;
      private WeakReference mFragmentRef;
      private String[] mLocation;

      public LocalCityTask(Context context, SelectCityFragment fragment, String[] location) {
         mAppContext = context.getApplicationContext();
         mFragmentRef = new WeakReference(fragment);
         mLocation = location;
      }

      /**
       * Uses the supplied pair when it is non-empty, otherwise asks CityListManager for the
       * located city; ss[0] and ss[1] go to getCityInfo as province and city. With no pair the
       * result holds only "ss", and handler case 2 turns a null city map into the ipquery_fail
       * entry.
       */
      protected Map loadCityInfo(Void... param) {
         String[] ss = mLocation;
         if (ss == null || ss.length == 0) {
            ss = CityListManager.getLocatedCity(mAppContext);
         }

         HashMap hashmap = new HashMap();
         hashmap.put("ss", ss);

         if (ss != null) {
            hashmap.put("map", CityListManager.getCityInfo(mAppContext, ss[0], ss[1]));
         }

         return hashmap;
      }

      /**
       * Runs on the main thread from onPostExecute; AsyncTask skips onPostExecute once a task is
       * cancelled, so the cancel calls in startLocalCity and onDestroy drop stale results.
       */
      protected void deliverResult(Map map) {
         SelectCityFragment fragment = null;
         if (mFragmentRef != null) {
            fragment = (SelectCityFragment) mFragmentRef.get();
         }

         if (fragment != null) {
            String[] pair = (String[]) MapUtils.get(map, "ss");
            Map cityMap = (Map) MapUtils.get(map, "map");
            applyLocalResult(fragment, pair, cityMap);
         }
      }

      @Override
      protected Object doInBackground(Object[] objs) {
         return loadCityInfo();
      }

      @Override
      protected void onPostExecute(Object result) {
         deliverResult((Map) result);
      }
   }

   /**
    * Drives loader 0, which loads the alphabetical city sections; the progress and empty views are
    * null-checked because onDestroyView clears them while a load can still report.
    */
   private LoaderManager.LoaderCallbacks mLoaderCallbacks = new LoaderManager.LoaderCallbacks() {
      @Override
      public Loader onCreateLoader(int id, Bundle bundle) {
         if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
         }

         return new LocalCityLoader(getActivity());
      }

      @Override
      public void onLoadFinished(Loader loader, Object obj) {
         deliverCities(loader, (List) obj);
      }

      @Override
      public void onLoaderReset(Loader loader) {
         if (mCityAdapter != null) {
            mCityAdapter.clearData();
         }
         if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
         }
         if (mEmpty != null) {
            mEmpty.setVisibility(View.GONE);
         }
      }

      // An empty or null result shows the empty view, whose click restarts the loader; otherwise
      // mCityList is rebuilt as the existing located section followed by the loaded sections, so a
      // reload never loses the located entry.
      void deliverCities(Loader loader, List cities) {
         if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
         }

         if (cities == null || cities.size() == 0) {
            if (mEmpty != null) {
               mEmpty.setVisibility(View.VISIBLE);
            }
         } else {
            // keep the located-city section at the top
            ResultData rd = mCityList.get(0);
            mCityList.clear();
            mCityList.add(rd);
            mCityList.addAll(cities);
            mCityAdapter.notifyDataSetChanged();
            // Message 0 fills cityMaps, so search finds nothing until a load has succeeded.
            mHandler.obtainMessage(0, CityListManager.getAllCities()).sendToTarget();
         }
      }
   };

   /**
    * Wires the search box, both lists, the empty view and the index strip; it attaches
    * mFilterAdapter and mCityAdapter, so it must run after onCreate has created them.
    */
   private void initViews(final View rootView) {
      mProgress = rootView.findViewById(R.id.progressContainer);
      mEmpty = rootView.findViewById(android.R.id.empty);
      mEmpty.setVisibility(View.GONE);

      mSearchEmpty = rootView.findViewById(R.id.search_empty);

      mNormalList = (ListView) rootView.findViewById(android.R.id.list);

      mSearchEditText = (EditText) rootView.findViewById(R.id.search_edit);
      mSearchEditText.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
            // Drops search results still queued for an earlier keyword before deciding what to
            // show.
            mHandler.removeMessages(3);
            String str = editable == null ? "" : editable.toString();
            // Non-empty text hides the sectioned list and index strip and runs the prefix filter;
            // clearing the text restores them and hides the no-match view.
            if (!TextUtils.isEmpty(str)) {
               mNormalList.setVisibility(View.GONE);
               mIndicator.setVisibility(View.GONE);

               mSearchList.setVisibility(View.VISIBLE);
               mSearchKeyword = str;

               // The filter reads mSearchKeyword when it runs, and its matches come back through
               // publishResults as message 3.
               new Thread(new Runnable() {
                  @Override
                  public void run() {
                     mFilterAdapter.getFilter().filter(mSearchKeyword);
                  }
               }).start();
            } else {
               mNormalList.setVisibility(View.VISIBLE);
               mIndicator.setVisibility(View.VISIBLE);

               mSearchList.setVisibility(View.GONE);

               mSearchEmpty.setVisibility(View.GONE);
            }
         }
      });

      mSearchList = (ListView) rootView.findViewById(R.id.search_list);
      mSearchList.setAdapter(mFilterAdapter);
      mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView adapterView, View view, int i, long id) {
            Map cityInfo = (Map) mFilterAdapter.getItem(i);
            // select_count is stored as a string and parsed here; saveCity stores it plus one, so
            // "4" becomes 5.
            saveCity((String) cityInfo.get("province"), (String) cityInfo.get("city"), Integer.valueOf((String) cityInfo.get("select_count")));
         }
      });

      mSearchList.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               mSearchList.requestFocus();
            }
            return false;
         }
      });

      mNormalList.setAdapter(mCityAdapter);
      mNormalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView adapterView, View view, int i, long id) {
            // Header rows are subtracted so i counts the adapter's own rows, which resolvePosition
            // splits into a section and a position inside it.
            i -= mNormalList.getHeaderViewsCount();
            PagePosition pp = new PagePosition();
            mCityAdapter.resolvePosition(pp, i);
            Map cityInfo = (Map) mCityAdapter.getSectionItem(pp.section, pp.position);
            // In the located section an ipquery entry means a lookup is still running, so the tap
            // is ignored; an ipquery_fail entry restarts the lookup instead of saving a city.
            if (pp.section == 0) {
               if (Boolean.TRUE.equals(cityInfo.get("ipquery"))) {
                  return;
               } else if (Boolean.TRUE.equals(cityInfo.get("ipquery_fail"))) {
                  startLocalCity();
                  return;
               }
            }
            String province = (String) cityInfo.get("province");
            String city = (String) cityInfo.get("city");
            int count = Integer.valueOf((String) cityInfo.get("select_count"));
            saveCity(province, city, count);
         }
      });

      mNormalList.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               mNormalList.requestFocus();
            }
            return false;
         }
      });

      mEmpty.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // restartLoader discards the previous load, and forceLoad starts the new one at once.
            getLoaderManager().restartLoader(0, null, mLoaderCallbacks).forceLoad();
            mEmpty.setVisibility(View.GONE);
         }
      });

      mIndicator = (LinearLayout) rootView.findViewById(R.id.indicator);

      initIndicator();
   }

   /**
    * Each label gets weight 1, so the 27 labels share the strip equally.
    */
   private void addStringToIndicator(String text) {
      TextView textView = new TextView(getActivity());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      params.weight = 1.0f;
      textView.setTextAppearance(getActivity(), R.style.biz_plugin_weather_list_indicator_style);
      textView.setText(text);
      mIndicator.addView(textView, params);
   }

   /**
    * Child 0 is "#" and children 1 to 26 are A to Z; the touch handler below relies on this order.
    */
   private void initIndicator() {
      addStringToIndicator("#");
      for (int i = 0; i < alphabet.length; i++) {
         addStringToIndicator(alphabet[i]);
      }

      View indicatorView = LayoutInflater.from(getActivity()).inflate(R.layout.biz_plugin_weather_indicator_popup, null);
      mIndicatorPopup = (TextView) indicatorView.findViewById(R.id.indicator_popup);
      mIndexPopupWindow = new PopupWindow(indicatorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
      // The popup is 80 dp square, so at density 2.0 it is 160 px.
      int size = (int) (80 * getResources().getDisplayMetrics().density);
      mIndexPopupWindow.setWidth(size);
      mIndexPopupWindow.setHeight(size);
      mIndexPopupWindow.setAnimationStyle(R.style.biz_plugin_weather_IndicatorAnimation);

      mIndicator.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            // Moves are ignored while the adapter is empty, yet the handler always returns true so
            // the strip keeps receiving the whole gesture.
            if (mCityAdapter.getCount() > 0) {
               switch (event.getAction()) {
                  case MotionEvent.ACTION_DOWN:
                     mCurrentIndex = -1;
                     break;
                  case MotionEvent.ACTION_UP:
                  case MotionEvent.ACTION_CANCEL:
                     mIndexPopupWindow.dismiss();
                     break;
                  case MotionEvent.ACTION_MOVE:
                     int top = (int) event.getY();
                     Rect rect = new Rect();
                     final int count = mIndicator.getChildCount();
                     for (int i = 0; i < count; i++) {
                        mIndicator.getChildAt(i).getHitRect(rect);
                        // Only the vertical position picks a cell, because the child's own centre
                        // x is tested. Example: a finger over child 3 selects alphabet[2], "C",
                        // and jumps to the C section if the adapter has one; a letter with no
                        // section leaves the list where it is.
                        if (rect.contains(rect.centerX(), top) && mCurrentIndex != i) {
                           mCurrentIndex = i;
                           // child 0 is "#", the others follow the alphabet
                           if (mCurrentIndex == 0) {
                              // Jumps to the first row of the list.
                              mNormalList.setSelection(0);
                              mIndexPopupWindow.dismiss();
                              break;
                           } else {
                              String text = alphabet[i - 1];
                              int position = mCityAdapter.getSectionIndex(text);
                              if (position != -1) {
                                 mIndicatorPopup.setText(text);

                                 // getSectionStart counts adapter rows, so the header count is
                                 // added back to get a list position.
                                 mNormalList.setSelection(mCityAdapter.getSectionStart(position) + mNormalList.getHeaderViewsCount());

                                 if (!mIndexPopupWindow.isShowing()) {
                                    // Shown centred over the list once; later moves only change
                                    // its text until the finger lifts.
                                    mIndexPopupWindow.showAtLocation(mNormalList, Gravity.CENTER, 0, 0);
                                    break;
                                 }
                              }
                           }
                        }
                     }

                     break;
               }
            }
            return true;
         }
      });
   }

   /**
    * Only a change from the province or city in effect on entry is stored and tracked, and the
    * select count rises only when setCurrentCity reports success. The activity finishes in every
    * case, including when the current city is picked again.
    */
   private void saveCity(String province, String city, int selectCount) {
      if (!mCity.equals(city) || !mProvince.equals(province)) {
         if (CityListManager.setCurrentCity(getActivity(), province, city)) {
            CityListManager.setSelectCount(getActivity(), province, city, selectCount + 1);
         }

         EventTracker.trackEvent(getActivity(), "CHANGE_CITY", "切换城市");
      }
      getActivity().finish();
   }

   /**
    * Built with the looper of the thread that constructs the fragment; what 0 replaces cityMaps, 3
    * replaces the search results and 2 replaces the located-city entry.
    */
   private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
            case 0:
               List citys = (List) msg.obj;
               cityMaps.clear();
               cityMaps.addAll(citys);
               break;
            case 3:
               //search filter
               List results = mFilterAdapter.getDataList();
               results.clear();
               List contentList = (List) msg.obj;
               // Only a non-empty result reaches the adapter; otherwise the no-match view is
               // shown.
               if (contentList != null && !contentList.isEmpty()) {
                  results.addAll(contentList);
                  mSearchEmpty.setVisibility(View.GONE);
                  mFilterAdapter.notifyDataSetChanged();
                  mSearchList.setAdapter(mFilterAdapter);
               } else {
                  mSearchEmpty.setVisibility(View.VISIBLE);
               }

               break;
            case 2:
               Map cityMap = (Map) msg.obj;
               // A null map means the lookup found nothing; it becomes an ipquery_fail entry,
               // which the list click turns into a retry.
               if (cityMap == null) {
                  cityMap = new HashMap();
                  cityMap.put("ipquery_fail", true);
               }

               // Section 0 holds one entry, which is replaced here.
               if (mCityList.size() > 0) {
                  ResultData rd = mCityList.get(0);
                  List cityResult = (List) rd.value;
                  cityResult.clear();
                  cityResult.add(cityMap);
               }

               mCityAdapter.notifyDataSetChanged();

               break;
            default:
               break;
         }
      }
   };

   /**
    * Sending message 2 instead of updating directly keeps every change to the located section
    * inside the handler.
    */
   private void setLocalResult(String[] locationPair, Map result) {
      mLocationPair = locationPair;
      Message msg = mHandler.obtainMessage(2);
      msg.obj = result;
      mHandler.sendMessage(msg);
   }

   /**
    * Filter behind mFilterAdapter; performFiltering runs on the filter's worker thread, and
    * publishResults forwards the matches to mHandler as message 3.
    */
   private Filter mFilter = new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
         List results = filterCities((String) constraint);

         FilterResults filterResults = new FilterResults();
         filterResults.values = results;

         return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
         Message msg = mHandler.obtainMessage(3);
         msg.obj = results.values;
         mHandler.sendMessage(msg);
      }
   };

   /**
    * Case-sensitive prefix match on each map's city name, kept in cityMaps order; each map needs a
    * non-null "city" string. Example: "Ha" keeps "Hangzhou" and "Harbin" but not "Shanghai".
    */
   private List filterCities(String keyword) {
      ArrayList results = new ArrayList();
      int size = cityMaps.size();

      for (int i = 0; i < size; i++) {
         Map map = (Map) cityMaps.get(i);
         String cityName = (String) map.get("city");
         if (cityName.startsWith(keyword)) {
            results.add(map);
         }
      }

      return results;
   }

   private void startLocalCity() {
      // show the "locating" entry while the lookup runs
      ResultData rd = mCityList.get(0);
      List cityResult = (List) rd.value;
      cityResult.clear();
      HashMap progress = new HashMap();
      progress.put("ipquery", true);
      cityResult.add(progress);
      mCityAdapter.notifyDataSetChanged();

      // A non-empty pair here makes the task skip locating the device and fetch city info for that
      // pair directly.
      mLocationPair = (String[]) getSavedState();

      if (mLocalCityTask != null) {
         mLocalCityTask.cancel(true);
      }

      mLocalCityTask = new LocalCityTask(getActivity(), this, mLocationPair);
      TaskExecutor.getInstance().execute(mLocalCityTask);
   }

   /**
    * Lets LocalCityTask hand its result to the fragment it recovered from the weak reference.
    */
   static void applyLocalResult(SelectCityFragment fragment, String[] pair, Map cityMap) {
      fragment.setLocalResult(pair, cityMap);
   }

   @Override
   protected void applyTheme(Theme theme, View container) {
      super.applyTheme(theme, container);

      theme.setBackground((View) container.findViewById(R.id.select_city_layout), R.color.base_main_bg_color);

      theme.setImageResource((ImageView) container.findViewById(R.id.base_loading_icon), R.drawable.base_light_netease_bg);

      theme.setListSelector((ListView)container.findViewById(android.R.id.list), R.drawable.base_list_selector);
      theme.setListSelector((ListView)container.findViewById(R.id.search_list), R.drawable.base_list_selector);
   }

   @Override
   public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mRootView = inflater.inflate(R.layout.biz_plugin_weather_select_city, container, false);
      return mRootView;
   }

   @Override
   public Object saveState() {
      // Null until the first LocalCityTask result arrives.
      return mLocationPair;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // Keeps the keyboard hidden on entry and pans rather than resizes when it opens.
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      super.onActivityCreated(savedInstanceState);

      Actionbar actionBar = getActionBar();
      actionBar.setTitle(R.string.biz_plugin_weather_selectcity_title);
      actionBar.setShowBackDivider(true);

      initViews(mRootView);

      mNormalList.setAdapter(mCityAdapter);

      // forceLoad starts loader 0 at once; the location lookup is already running from onCreate.
      getLoaderManager().initLoader(0, null, mLoaderCallbacks).forceLoad();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setCreated();
      // The province and city in effect on entry; saveCity compares picks against them.
      String[] pair = CityListManager.getProvinceAndCity(getActivity(), false);
      mProvince = pair[0];
      mCity = pair[1];
      mFilterAdapter = new CityFilterAdapter(getActivity(), mFilter);

      List<Map<String, Object>> localList = new ArrayList<Map<String, Object>>();
      // Added first so it stays at index 0; its list starts empty and startLocalCity fills it.
      mCityList.add(ResultData.create(getString(R.string.biz_plugin_weather_ip_query_city), localList));
      mCityAdapter = new CityListAdapter(getActivity(), mCityList);

      startLocalCity();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Dismissed so the popup does not outlive the fragment.
      if (mIndexPopupWindow != null && mIndexPopupWindow.isShowing()) {
         mIndexPopupWindow.dismiss();
      }

      // Cancelled so its result is not delivered after destruction.
      if (mLocalCityTask != null) {
         mLocalCityTask.cancel(true);
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();

      // Only the root and status views are released; the list, search and indicator fields keep
      // the old views until initViews runs again.
      mRootView = null;

      mProgress = null;
      mEmpty = null;
      mSearchEmpty = null;
   }
}
