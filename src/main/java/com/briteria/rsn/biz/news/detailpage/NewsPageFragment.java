/*
 * Hosts one news article's detail page: a web view loads a local frame page, and the article
 * content is supplied to it through a JavaScript interface registered as "news". Loading starts
 * from the local cache once the activity exists and falls back to the network when the cached copy
 * is missing or older than the list's modify time; both paths end in deliverCacheData or
 * deliverNetData, which store the map in mMetaData and reload the frame. A second part of the
 * article is fetched on demand by MoreThread and merged into mMetaData.mergedContent by
 * MoreDataTask on the handler thread. The fragment also drives the action bar (collect, font size,
 * comments), the reply bar, and a right-swipe gesture that closes the activity.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseNoAnimationActivity;
import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.rsn.base.util.EventTracker;
import com.briteria.rsn.base.common.WebViewHelper;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.DropdownSpinner;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.base.view.TabletContainer;
import com.briteria.rsn.biz.comment.CommentReplyView;
import com.briteria.rsn.biz.news.detailpage.render.HtmlRenderParams;
import com.briteria.rsn.biz.news.detailpage.render.HtmlRenderer;
import com.briteria.rsn.biz.newscache.NewsListUtil;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayFragment;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.charset.TextUtil;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultData;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as its own gesture listener (fling-to-close and action bar reaction to scrolling) and as
 * the click listener for the empty view, where a tap retries the network load.
 */
public class NewsPageFragment extends ActionBarFragment implements GestureDetector.OnGestureListener, View.OnClickListener {
    private View mEmptyView;
    private View mProgressView;

    private Actionbar mActionbar;
    private NeteaseWebView neteaseWebView;

    private CommentListAdapter commentManager;

    private String mFrameHtml;

    /**
     * Overflow menu labels read from resources in setActionBar; indexed in step with
     * mOverflowItemPics, so both arrays must stay in the same order.
     */
    private String[] mOverflowItemNames;
    /**
     * Icons by overflow index: 0 is the not-collected icon, 1 the collected icon, 2 the font icon;
     * updateCollectIcon picks index 0 or 1 by collect state and always adds index 2.
     */
    private int[] mOverflowItemPics = new int[]{R.drawable.biz_news_newspage_un_collect_icon, R.drawable.biz_news_newspage_collect_icon, R.drawable.biz_news_newspage_font_icon};

    /**
     * Shared article state: ids and list fields from the arguments, the first part in content, the
     * second part in extraContent and their merge in mergedContent; the loaders, the JavaScript
     * bridge and the comment adapter all read it.
     */
    private NewsMetaData mMetaData = new NewsMetaData(this);
    private boolean isPicNews = false;
    /**
     * showBigPic2 ignores taps while this is true.
     */
    private boolean isLoading = false;
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Current visibility controller for the progress, empty and web views; swapped between
     * LoadingLoadManager and EmptyLoadManager, and onRefresh or onClear is called on whichever one
     * is current at that moment.
     */
    private DetailCallback mLoadManger = new EmptyLoadManager();
    private GestureDetector mGesture;
    /**
     * Rows of the phone overflow spinner; updateCollectIcon clears and refills this same list
     * object rather than replacing it, so the list handed to the spinner in setupActionBarItems is
     * the one being updated.
     */
    private List<Map<String, Object>> mMenuItems = new ArrayList<>();

    private CommentReplyView replyBar;
    /**
     * Always holds exactly one element, the last scroll offset recorded by onScroll; onCreate
     * seeds it with 0 so get(0) never fails.
     */
    private Vector<Integer> mScrollY = new Vector<Integer>();
    /**
     * Read from the "biz_ndprk" argument (default true) and passed to the renderer to decide
     * whether recommendations are shown.
     */
    private boolean showRecommend = true;
    /**
     * Pending font size choice inside the text size dialog; only written to preferences when the
     * dialog is confirmed with a different value.
     */
    private int mFontSize = 0;
    /**
     * Created during construction, so it runs on the looper of the thread that built the fragment;
     * MoreThread and the JavaScript bridge post their UI work through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Both callback objects are used with loader id 0, so starting one source restarts the same
     * loader slot and replaces any load still running from the other.
     */
    private LoaderManager.LoaderCallbacks cacheLoaderCallbacks = new CacheLoaderCallbacks(getActivity(), NewsPageFragment.this);
    private LoaderManager.LoaderCallbacks netLoaderCallbacks = new NetLoaderCallbacks(getActivity(), NewsPageFragment.this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCreated();
        mGesture = new GestureDetector(getActivity(), this);
        // Seeds the single scroll slot used by onScroll.
        mScrollY.add(0);
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

    }

    /**
     * Chooses which bundled frame page reloadPage loads; night mode is checked first, so a tablet
     * in night mode gets the night page.
     */
    private void setFrameHtml() {
        if (getCurrentTheme().isNightMode(getActivity())) {
            mFrameHtml = "file:///android_asset/night_newspage.html";
        } else if (SysUtil.isTablet(getActivity())) {
            mFrameHtml = "file:///android_asset/tablet_newspage.html";
        } else {
            mFrameHtml = "file:///android_asset/newspage.html";
        }
    }

    /**
     * Shows the progress view, then starts the cache loader for the current docId; readMetaData
     * must have run first, or the bundle carries a null id.
     */
    private void loadFromCache() {
        mLoadManger = new LoadingLoadManager();
        mLoadManger.onRefresh();
        resetStateA();
        resetStateB();
        Bundle bundle = new Bundle();
        bundle.putString("mDocId", this.mMetaData.docId);
        // restartLoader discards any previous loader with id 0 and forceLoad starts the new one
        // immediately instead of waiting for it to be started.
        getLoaderManager().restartLoader(0, bundle, cacheLoaderCallbacks).forceLoad();
    }

    /**
     * Same sequence as loadFromCache but with the network callbacks; its result arrives in
     * deliverNetData.
     */
    private void loadFromNet() {
        mLoadManger = new LoadingLoadManager();
        mLoadManger.onRefresh();
        resetStateA();
        resetStateB();
        Bundle bundle = new Bundle();
        bundle.putString("mDocId", this.mMetaData.docId);
        getLoaderManager().restartLoader(0, bundle, netLoaderCallbacks).forceLoad();
    }

    /**
     * Retry path for a tap on the empty view; goes through the network loader exactly as
     * loadFromNet does.
     */
    private void loadingAgain() {
        mLoadManger = new LoadingLoadManager();
        mLoadManger.onRefresh();
        resetStateA();
        resetStateB();
        Bundle bundle = new Bundle();
        bundle.putString("mDocId", this.mMetaData.docId);
        getLoaderManager().restartLoader(0, bundle, netLoaderCallbacks).forceLoad();
    }

    private void resetStateA() {
    }

    private void resetStateB() {
    }

    /**
     * Builds the action bar: on tablets a collect button with id 2 whose icon reflects the current
     * state, on phones an overflow spinner with id 100003; the comment toolbar button with id 1 is
     * added only when the activity is not already showing comments.
     */
    private void setActionBar() {
        this.mOverflowItemNames = getResources().getStringArray(R.array.biz_news_detailpage_overflow_items);
        Actionbar actionBar = getActionBar();
        if (SysUtil.isTablet(getActivity())) {
            if (isFavorite()) {
                actionBar.addActionButton(2, null, R.drawable.biz_news_newspage_collect_icon);
            } else {
                actionBar.addActionButton(2, null, R.drawable.biz_news_newspage_un_collect_icon);
            }
            // Buttons 2, 3 and 4 get the same horizontal padding, except that the last one, id 4,
            // uses the separate right padding on its right edge.
            int padding = getResources().getDimensionPixelSize(R.dimen.base_action_bar_item_padding);
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.base_action_bar_item_padding_right);
            View actionItem2 = actionBar.getActionButton(2);
            if (actionItem2 != null) {
                actionItem2.setPadding(padding, 0, padding, 0);
            }
            View actionItem3 = actionBar.getActionButton(3);
            if (actionItem3 != null) {
                actionItem3.setPadding(padding, 0, padding, 0);
            }
            View actionItem4 = actionBar.getActionButton(4);
            if (actionItem4 != null) {
                actionItem4.setPadding(padding, 0, paddingRight, 0);
            }
        }
        // The cast assumes the host activity is NewsPageActivity; any other host throws here.
        if (!((NewsPageActivity) getActivity()).shouldShowComment()) {
            actionBar.addActionButton(1, Actionbar.createToolBar(actionBar, R.layout.biz_news_detailpage_action_view));
        }
        actionBar.setBackgroundRes(R.drawable.biz_news_detaila_action_bar_bg);
        actionBar.setbackFragment(R.drawable.biz_news_detail_back);
        actionBar.setShowIcon(false);
        // Phones have no separate collect button, so collect and font size go into the overflow
        // spinner instead.
        if (!SysUtil.isTablet(getActivity())) {
            setupActionBarItems(actionBar);
        }
    }

    /**
     * On tablets swaps the icon of button 2; on phones rebuilds the two overflow rows. Example:
     * collected gives rows (names[1], collected icon) and (names[2], font icon); not collected
     * gives (names[0], un-collect icon) and (names[2], font icon). Either way row 0 is collect and
     * row 1 is font size, which handleOverflowItem relies on.
     */
    private void updateCollectIcon(boolean collectFlag) {
        if (SysUtil.isTablet(getActivity())) {
            View collectView = getActionBar().getActionButton(2);
            if (collectView != null) {
                // Button 2 is assumed to be an ImageView, as added by setActionBar.
                if (!collectFlag) {
                    ((ImageView) collectView).setImageResource(R.drawable.biz_news_newspage_un_collect_icon);
                } else {
                    ((ImageView) collectView).setImageResource(R.drawable.biz_news_newspage_collect_icon);
                }
            }
        } else if (collectFlag) {
            // Loop of two rows: i 0 takes item 1 (collected), i 1 takes item 2 (font); the final
            // else branch is never reached because i stays below 2.
            this.mMenuItems.clear();
            int i = 0;
            while (i < 2) {
                Map<String, Object> newSpinnerItem;
                if (i == 0) {
                    newSpinnerItem = Actionbar.newSpinnerItem(this.mOverflowItemNames[1], this.mOverflowItemPics[1]);
                } else if (i == 1) {
                    newSpinnerItem = Actionbar.newSpinnerItem(this.mOverflowItemNames[2], this.mOverflowItemPics[2]);
                } else {
                    newSpinnerItem = Actionbar.newSpinnerItem(this.mOverflowItemNames[i], this.mOverflowItemPics[i]);
                }
                this.mMenuItems.add(newSpinnerItem);
                i++;
            }
        } else {
            this.mMenuItems.clear();
            int index = 0;
            while (index < 2) {
                Map<String, Object> spinnerItem;
                // index 0 keeps item 0 (not collected) and index 1 is redirected to item 2 (font),
                // skipping the collected entry at 1.
                if (index == 1) {
                    spinnerItem = Actionbar.newSpinnerItem(this.mOverflowItemNames[2], this.mOverflowItemPics[2]);
                } else {
                    spinnerItem = Actionbar.newSpinnerItem(this.mOverflowItemNames[index], this.mOverflowItemPics[index]);
                }
                this.mMenuItems.add(spinnerItem);
                index++;
            }
        }
    }

    /**
     * Prepares the article web view: clears its cache, turns on JavaScript, sets the theme
     * background colour, attaches the chrome client, and exposes this fragment to page scripts as
     * the object "news".
     */
    private void initWebView(WebView webView) {
        webView.clearCache(true);
        webView.setFocusable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(2);
        webView.setScrollBarStyle(0);
        webView.refreshDrawableState();
        if (getCurrentTheme().isNightMode(this.mContext)) {
            webView.setBackgroundColor(this.mContext.getResources().getColor(R.color.night_base_main_bg_color));
        } else {
            webView.setBackgroundColor(this.mContext.getResources().getColor(R.color.base_main_bg_color));
        }
        webView.setWebChromeClient(new NewsChromeClient(this));
        // Registers the bridge under the name "news"; every public method of JavaScriptInterface
        // can then be called from the page, so page scripts and these method names must stay in
        // agreement.
        webView.addJavascriptInterface(new JavaScriptInterface(), "news");
        // On API level 13 and below a long press calls emulateShiftHeld, the older WebView hook
        // for starting text selection, and consumes the event.
        if (SysUtil.getSDKINT() <= 13) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ((WebView) view).emulateShiftHeld();
                    return true;
                }
            });
        }
    }

    /**
     * Fills mMenuItems for the current collect state before the spinner is created with that list.
     */
    private void setupActionBarItems(Actionbar actionBar) {
        updateCollectIcon(isFavorite());
        actionBar.addSpinnerButton(100003, null, R.drawable.base_action_bar_action_more, this.mMenuItems);
    }

    /**
     * Opens the media at a page-supplied index. The index runs over one combined list in this
     * order: first-part images, first-part videos, second-part images, second-part videos.
     * Example: two first-part images and one first-part video means index 2 is that video and
     * index 3 is the first image of the second part.
     */
    private void showBigPic2(int position, HashMap content, HashMap extraContent) {
        if (!this.isLoading) {
            Boolean isPicNew = isPicNews;

            List<Map> list = new ArrayList<>();
            if (content != null && content.get("img") != null) {
                list.addAll((List) content.get("img"));
            }
            if (content != null && content.get("video") != null) {
                list.addAll((List) content.get("video"));
            }
            if (extraContent != null && extraContent.get("img") != null) {
                list.addAll((List) extraContent.get("img"));
            }
            if (extraContent != null && extraContent.get("video") != null) {
                list.addAll((List) extraContent.get("video"));
            }
            // An index at or past the end of the combined list does nothing.
            if (position < list.size()) {
                Map map = list.get(position);
                // Entries whose media_type is "media_video" are played; everything else, including
                // entries without a type, opens as a photo.
                if ("media_video".equals((String) map.get("media_type"))) {
                    playVideo(map);
                } else {
                    showPhotoSet(map, isPicNew);
                }
            }
        }
    }

    /**
     * Shows a network error toast instead of playing when no network is available; nothing happens
     * once the fragment is detached.
     */
    private void playVideo(Map map) {
        if (isAdded()) {
            if (!NetworkUtil.isNetworkAvailable(this.mContext)) {
                MyToast.getToast(this.mContext, getString(R.string.net_err), Toast.LENGTH_SHORT).show();
            } else {
                playVideoUrl(map);
            }
        }
    }

    /**
     * Needs a non-empty "url_mp4"; "broadcast" defaults to "in", and any other value, compared
     * without case, sends the video to an outside player.
     */
    private void playVideoUrl(Map map) {
        String url = (String) map.get("url_mp4");
        if (!TextUtils.isEmpty(url)) {
            boolean playInApp = true;
            String broadcast = "in";
            if (map.get("broadcast") != null) {
                broadcast = (String) map.get("broadcast");
            }
            if (!"in".equalsIgnoreCase(broadcast)) {
                playInApp = false;
            }
            openUrl(url, playInApp);
        }
    }

    /**
     * In-app playback starts the video fragment inside VideoPlayActivity with the URL under "uri";
     * otherwise an ACTION_VIEW intent is sent with a MIME type guessed from the URL's file
     * extension.
     */
    private void openUrl(String url, boolean playInApp) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (playInApp) {
                Bundle bundle = new Bundle();
                bundle.putString("uri", url);
                activity.startActivity(MyFragmentManager.getFragmentIntent(activity, VideoPlayFragment.class.getName(), "VideoPlayFragment", bundle, null, VideoPlayActivity.class));
                return;
            }
            // Both branches do nothing if the fragment is no longer attached to an activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW");
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
            intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl));
            activity.startActivity(intent);
        }
    }

    /**
     * An image with a "photosetID" opens the matching special page; any other image opens the
     * single-picture viewer with its source, alt text and the pic-news flag.
     */
    private void showPhotoSet(Map map, Boolean isPicNews) {
        Bundle bundle;
        StringBuilder src = new StringBuilder((String) map.get("src"));
        String photosetId = (String) map.get("photosetID");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (!TextUtils.isEmpty(photosetId)) {
                bundle = new Bundle();
                // The id is split at its first "|": for example "news|123" gives channel "news"
                // and set id "123". The bundle filled here is not passed on; openSpecialPage
                // receives only the channel, the set id and the activity.
                String channel = photosetId.substring(0, photosetId.indexOf("|"));
                String setId = photosetId.substring(photosetId.indexOf("|") + 1);
                String cover = src.toString();
                bundle.putString("setid", setId);
                bundle.putString("channel", channel);
                bundle.putString("imgsum", "0");
                bundle.putString("clientcover", cover);
                NewsListUtil.openSpecialPage(channel, setId, activity);
            } else {
                // Missing "src" or "alt" values become empty strings in the viewer's arguments.
                bundle = new Bundle();
                bundle.putString("downloadimg", TextUtils.isEmpty(src) ? "" : src.toString());
                bundle.putString("alt", map.get("alt") == null ? "" : map.get("alt").toString());
                bundle.putBoolean("picnews", isPicNews);
                activity.startActivity(MyFragmentManager.getFragmentIntent(activity, ShowPicFragment.class.getName(), "ShowPicFragment", bundle, null, BaseNoAnimationActivity.class));
            }
        }
    }

    /**
     * Builds a standalone HTML page: centred title, publish time and source, then the body with
     * image placeholders resolved by replaceImages, followed by a link whose target and text are
     * the literal "%%www%%" marker.
     */
    private String buildArticleHtml(Map map, boolean showImages) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(2131492940)).append("<html><head></head><body style=\"margin:0px; padding:0px;\">").append("<center><div style=\"color:#464646;font-size:18px;font-weight:bold;\" >").append(MapUtils.getString(map, "title")).append("</div>").append("<div style=\"color:#949494;font-size:12px\" >").append(MapUtils.getString(map, "ptime")).append("</div>").append("<div style=\"color:#949494;font-size:12px\" >").append("来源： ").append(MapUtils.getString(map, "source")).append("</div>").append("</center><div style=\"color:#5c5c5c;font-size:16px;\" > ").append("<p>").append(getString(2131492940)).append(replaceImages(showImages)).append("</div>").append("原文链接：<a href='").append("%%www%%").append("'>").append("%%www%%").append("</a>").append("</body></html>");
        return stringBuilder.toString();
    }

    /**
     * Renders the first part (isMore false) or the second part (isMore true) of the article to
     * HTML for the page. For the second part, media, link and relative counts of the first part
     * are passed as offsets so numbering continues across both parts.
     */
    private String buildContent(boolean isMore, HashMap content, HashMap extraContent, WebView webView) {
        HashMap source;
        if (isMore) {
            source = extraContent;
        } else {
            source = content;
        }
        int relativeCount;
        int linkCount;
        int mediaCount;
        if (isMore) {
            // offsets taken from the first part of the article
            int imgCount;
            if (content.get("img") != null) {
                imgCount = ((List) content.get("img")).size();
            } else {
                imgCount = 0;
            }
            if (content.get("video") != null) {
                imgCount += ((List) content.get("video")).size();
            }
            Object links = content.get("link");
            int contentLinkCount = 0;
            if (links != null) {
                contentLinkCount = ((List) content.get("link")).size();
            }
            // Example: a first part with three images, one video, two links and four relatives
            // gives mediaCount 4, linkCount 2 and relativeCount 4 for rendering the second part.
            if (content.get("relative") != null) {
                relativeCount = ((List) content.get("relative")).size();
                linkCount = contentLinkCount;
                mediaCount = imgCount;
            } else {
                linkCount = contentLinkCount;
                mediaCount = imgCount;
                relativeCount = 0;
            }
        } else {
            mediaCount = 0;
            linkCount = 0;
            relativeCount = 0;
        }
        int screenWidth = SysUtil.getScreenWidth(mContext);
        // In picture articles, video covers are requested at full screen width: the thumbnail size
        // token in each cover URL is replaced by "(width minus 10)x(width)", so a 720 pixel screen
        // gives "710x720". The change is written back into the source map.
        if (isPicNews) {
            List videos = (List) source.get("video");
            if (videos != null && videos.size() > 0) {
                String coverSizeToken = NewsDetailParser.getThumbSizeString(mContext);
                int size = videos.size();
                for (int index = 0; index < size; index++) {
                    Map video = (Map) videos.get(index);
                    String cover = (String) video.get("cover");
                    if (!TextUtils.isEmpty(cover)) {
                        video.put("cover", cover.replace(coverSizeToken, screenWidth - 10 + "x" + screenWidth));
                    }
                }
            }
        }
        // A missing "hasNext" counts as false, meaning this part is the last one.
        Object hasNextValue = MapUtils.get(source, "hasNext");
        boolean hasNext;
        if (hasNextValue == null) {
            hasNext = false;
        } else {
            hasNext = (Boolean) hasNextValue;
        }
        ArrayList relatives = new ArrayList<>();
        // Relative items from both parts are gathered only for the last part of a non-picture
        // article, so they appear once, at the end of the article.
        if (!hasNext && !isPicNews) {
            relatives = new ArrayList<>();
            List contentRelatives = (List) content.get("relative");
            // extraContent is read without a null check, so this path needs it to be set.
            List extraRelatives = (List) extraContent.get("relative");
            if (contentRelatives != null && contentRelatives.size() > 0) {
                relatives.addAll(contentRelatives);
            }
            if (extraRelatives != null && extraRelatives.size() > 0) {
                relatives.addAll(extraRelatives);
            }
        }
        String html = new HtmlRenderer(new HtmlRenderParams(mContext, webView, source, isMore, hasNext,
                relatives, mediaCount, linkCount, relativeCount, true, screenWidth)).render(showRecommend);
        // After each render a task is posted that starts the page's comment loading once the
        // current message finishes.
        mHandler.post(new ScrollToCommentTask());
        return html;
    }

    /**
     * Replaces each image placeholder in the first part's body with an img tag, or with a plain
     * link to the image when showImages is false. Returns an empty string when there is no body,
     * and the body unchanged when there is no image list.
     */
    private String replaceImages(boolean showImages) {
        String bodyStr;
        if (this.mMetaData.content != null && this.mMetaData.content.get("body") != null) {
            bodyStr = this.mMetaData.content.get("body").toString();
            if (this.mMetaData.content.get("img") != null) {
                List list = (List) this.mMetaData.content.get("img");
                int imgPos = 0;
                for (int index = 0; index < list.size(); index++) {
                    Map map = (Map) list.get(index);
                    String ref = map.get("ref").toString();
                    StringBuilder sbSrc = new StringBuilder(map.get("src").toString());
                    // The search for each placeholder starts where the previous one was found, so
                    // placeholders are expected in list order; once one is not found (-1), later
                    // images are left as they are.
                    if (imgPos >= 0) {
                        imgPos = bodyStr.indexOf(ref, imgPos);
                    }
                    if (imgPos != -1) {
                        String placeholder = bodyStr.substring(imgPos, imgPos + ref.length());
                        String replacement;
                        if (showImages) {
                            replacement = "<p><img src=\"" + sbSrc.toString() + "\" /></p>";
                        } else {
                            replacement = "<p><a href=\"" + sbSrc.toString() + "\">" + sbSrc.toString() + "</a></p>";
                        }
                        // replace substitutes every occurrence of the placeholder text, not only
                        // the one found at imgPos.
                        bodyStr = bodyStr.replace(placeholder, replacement);
                    }
                }
                return bodyStr;
            }
        } else {
            bodyStr = "";
        }
        return bodyStr;
    }

    /**
     * Selection follows the overflow row order built by updateCollectIcon: 0 toggles collect, 1
     * opens the text size dialog, anything else is ignored.
     */
    private void handleOverflowItem(int selection) {
        switch (selection) {
            case 0:
                toggleCollect();
                break;
            case 1:
                showTextSizeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Public entry point for toggling the collect state from outside the fragment.
     */
    public void pingToSoucang() {
        toggleCollect();
    }

    /**
     * Single-choice dialog preselected with the stored text size; choosing an item only updates
     * mFontSize, and confirming writes it and reloads the page if it differs from the stored
     * value.
     */
    private void showTextSizeDialog() {
        int textSizePref = NewsDetailUtils.getTextSizePref(getActivity());
        this.mFontSize = textSizePref;
        String[] stringArray = getResources().getStringArray(R.array.biz_setting_textsize_array);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.biz_setting_news_textsize_dlg_title));
        builder.setSingleChoiceItems(stringArray, textSizePref, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewsPageFragment.this.mFontSize = i;
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Default 2 matches the default used by the bridge's getTextSize, so an unset
                // preference compares as the same size.
                int readInt = MyPreferenceManager.readInt(NewsPageFragment.this.getActivity(), "pref_text_size_key", 2);
                if (readInt != NewsPageFragment.this.mFontSize) {
                    NewsDetailUtils.setTextSizePref(NewsPageFragment.this.getActivity(), NewsPageFragment.this.mFontSize);
                    NewsPageFragment.this.reloadPage(NewsPageFragment.this.neteaseWebView);
                }
            }
        });
        builder.show();
    }

    /**
     * Recomputes the pic-news flag from the loaded content and reloads the frame page; the page
     * receives the article text through the bridge's getBody and related getters.
     */
    private void reloadPage(WebView webView) {
        isPicNews = mMetaData.content != null && Boolean.TRUE.equals(mMetaData.content.get("picnews"));
        WebViewHelper.loadUrl(neteaseWebView, mFrameHtml);
    }

    private void releaseResources() {

    }

    /**
     * Loaders are created by the two callback classes below, not by the fragment itself.
     */
    @Override
    public Loader createLoader(Bundle bundle) {
        return null;
    }

    /**
     * Routes an untyped result to the Map overload, which only stores it as the current content
     * without re-rendering.
     */
    public void deliverResult(Loader loader, Object data) {
        deliverResult(loader, (Map) data);
    }

    @Override
    public View getActionbarView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected TabletContainer createTabContainer(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public Actionbar getActionBar() {
        return mActionbar;
    }

    /**
     * Delegates to onDataLoaded, which does nothing; results of the fragment's own loaders are
     * handled in the callback classes.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onDataLoaded(loader, (Map) data);
    }

    public void deliverResult(Loader loader, Map data) {
        this.mMetaData.content = (HashMap) data;
    }

    @Override
    public void onDataLoaded(Loader loader, Map map) {

    }

    /**
     * Handles the cache loader result once the view exists. An empty or missing cache, or a cached
     * copy that is older than the list's modify time, switches to a network load; otherwise the
     * page is rendered from the cache and the action bar, collect icon and reply bar are updated.
     */
    private void deliverCacheData(Map map) {
        if (getView() != null) {
            this.mMetaData.content = (HashMap) map;
            boolean needReload = false;
            if (this.mMetaData.content == null || this.mMetaData.content.isEmpty()) {
                this.mLoadManger = new LoadingLoadManager();
                this.mLoadManger.onRefresh();
                loadFromNet();
                return;
            }
            // reload from the net when the cached copy is older than the list's modify time
            if (!TextUtils.isEmpty(this.mMetaData.lmodify)) {
                String cachedModify = MapUtils.getString(this.mMetaData.content, "lmodify");
                if (TextUtils.isEmpty(cachedModify)) {
                    needReload = true;
                } else if (this.mMetaData.lmodify.compareTo(cachedModify) > 0) {
                    needReload = true;
                }
            }
            if (needReload) {
                this.mLoadManger = new LoadingLoadManager();
                this.mLoadManger.onRefresh();
                loadFromNet();
                return;
            }
            // The page reload is started before onClear makes the web view visible, so the frame
            // begins loading while the progress view is still being hidden.
            reloadPage(neteaseWebView);
            this.mLoadManger.onClear();
            updateCommentLabel();
            ConfigChecker.check(this.mContext, this.mMetaData.tid, this.mMetaData.docId);
            updateCollectIcon(isFavorite());
            // On phones the overflow spinner is closed, assuming the view at id 100003 is the
            // DropdownSpinner added by setupActionBarItems.
            if (!SysUtil.isTablet(getActivity())) {
                ((DropdownSpinner) getActionBar().getActionButton(100003)).dismiss();
            }
            // Binds the reply bar to the fixed board key "3g_bbs" and this article's docId and
            // keeps it from hiding itself.
            replyBar.bind("3g_bbs", this.mMetaData.docId);
            replyBar.setAutoHide(false);
        }
    }

    /**
     * Handles the network loader result. An empty result leaves the empty view showing with an
     * error toast; a real result is rendered and then saved to the cache together with the list's
     * modify time, which is what deliverCacheData later compares against.
     */
    private void deliverNetData(Map data) {
        if (getView() != null) {
            if (data == null || data.isEmpty()) {
                // onClear on the loading controller runs first, then the empty controller's
                // onRefresh runs last, so the empty view ends up visible and the web and progress
                // views hidden.
                this.mLoadManger.onClear();
                this.mLoadManger = new EmptyLoadManager();
                this.mLoadManger.onRefresh();
                MyToast.getToast(this.mContext, R.string.net_err, Toast.LENGTH_LONG).show();
                return;
            }
            this.mMetaData.content = (HashMap) data;
            reloadPage(neteaseWebView);
            this.mLoadManger.onClear();
            updateCommentLabel();
            NewsDetailUtils.saveCacheAsync(this.mContext, this.mMetaData.content, this.mMetaData.tid, this.mMetaData.docId, this.mMetaData.lmodify);
            ConfigChecker.check(this.mContext, this.mMetaData.tid, this.mMetaData.docId);
            updateCollectIcon(isFavorite());
            if (!SysUtil.isTablet(getActivity())) {
                ((DropdownSpinner) getActionBar().getActionButton(100003)).dismiss();
            }
            replyBar.bind("3g_bbs", this.mMetaData.docId);
            replyBar.setAutoHide(false);
        }
    }

    /**
     * Copies the launch arguments into mMetaData and logs a page view under the topic name; does
     * nothing when there are no arguments.
     */
    private void readMetaData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mMetaData.docId = arguments.getString("docid");
            this.mMetaData.tid = arguments.getString("tid");
            this.mMetaData.tname = arguments.getString("tname");
            this.mMetaData.lmodify = arguments.getString("lmodify");
            this.mMetaData.desc = arguments.getString("desc");
            this.showRecommend = arguments.getBoolean("biz_ndprk", true);
            EventTracker.trackEvent(this.mContext, "PV", this.mMetaData.tname);
            this.mMetaData.url = arguments.getString("url");
            String replyCount = arguments.getString("replyCount");
            // A reply count that contains the two-character label loses its last two characters,
            // for example "12跟贴" becomes "12"; any other non-null value is kept as given.
            if (replyCount != null && replyCount.contains("跟贴")) {
                this.mMetaData.replyCount = replyCount.substring(0, replyCount.length() - 2);
            } else if (replyCount != null) {
                this.mMetaData.replyCount = replyCount;
            }
            this.mMetaData.title = arguments.getString("title");
        }
    }

    /**
     * Button 1 opens comments; the tablet collect button (2) and the phone overflow spinner
     * (100003) both need loaded content, and button 2 maps to overflow row 0, collect.
     */
    @Override
    public void clickActionBarButtons(int id, int position) {
        switch (id) {
            case 1:
                openCommentPage();
                return;
            case 2:
            case 100003:
                if (this.mMetaData.content == null || this.mMetaData.content.isEmpty()) {
                    MyToast.toastStringId(this.mContext, R.string.biz_news_detailpage_overflow_forbidden);
                    return;
                } else {
                    handleOverflowItem(id == 2 ? 0 : position);
                    return;
                }
            default:
                super.clickActionBarButtons(id, position);
                return;
        }
    }

    /**
     * Applies theme colours and images to the empty view, the loading icon, the back button and
     * the reply bar; mProgressView and mEmptyView must already be set by initLoadView.
     */
    @Override
    protected void applyTheme(Theme theme, View view) {
        super.applyTheme(theme, view);
        theme.setBackgroundColor(view.findViewById(R.id.empty), R.color.base_main_bg_color);
        theme.setImageResource((ImageView) mProgressView.findViewById(R.id.base_loading_icon), R.drawable.base_light_netease_bg);
        theme.setImageResource((ImageView) view.findViewById(R.id.base_action_bar_back), R.drawable.biz_news_detail_back_normal);
        theme.setBackgroundColor(mProgressView, R.color.base_main_bg_color);
        theme.setImageResource((ImageView) mEmptyView, R.drawable.base_empty_view);
        if (replyBar != null) {
            replyBar.applyTheme(theme);
        }
    }

    /**
     * Themes the comment toolbar button (id 1) and the overflow button (id 100003) when present;
     * nothing is done before the action bar has been created.
     */
    @Override
    protected void applyActionBarTheme(Theme theme, Actionbar actionBar) {
        if (this.mActionbar != null) {
            this.mActionbar.applyTheme(theme);
            View actionItem = actionBar.getActionButton(1);
            if (actionItem != null) {
                theme.setImageResource((ImageView) actionItem.findViewById(R.id.base_action_bar_back), R.drawable.base_action_bar_back);
                theme.setBackground(actionItem.findViewById(R.id.text), R.drawable.biz_news_detailpage_comment);
                theme.setTextColor((TextView) actionItem.findViewById(R.id.text), R.color.biz_news_detailpage_action_comment_text);
            }
            View actionItem2 = actionBar.getActionButton(100003);
            if (actionItem2 != null) {
                theme.setBackground(actionItem2, R.drawable.base_action_bar_action_more);
            }
        }
    }

    /**
     * Asks the host activity to show comments for this article on the fixed board, titled with the
     * loaded article title.
     */
    void openCommentPage() {
        ((NewsPageActivity) getActivity()).showCommentFragment("3g_bbs", this.mMetaData.docId, MapUtils.getString(this.mMetaData.content, "title"));
    }

    /**
     * Opens the item at position in a relative or link list. Items of type "doc" open another
     * article page in the same topic; other items open their "href" with ACTION_VIEW, carrying the
     * URL and an HTML-stripped title as extras.
     */
    public void openLink(List list, int position) {
        if (list != null && list.size() > 0) {
            Map map = (Map) list.get(position);
            String type = (String) map.get("type");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if ("doc".equals(type)) {
                    activity.startActivity(NewsPageActivity.createNewsIntentDetailed(activity, (String) map.get("id"), this.mMetaData.tid, this.mMetaData.tname, null, null, false, this.mMetaData.desc));
                    return;
                }
                String href = (String) map.get("href");
                String title = (String) map.get("title");
                if (!TextUtils.isEmpty(href)) {
                    boolean isLive;
                    // A link under the update host's "/3g/livelog/" path carries an id between
                    // that prefix and the next "/"; if the id parses to a positive number the link
                    // counts as live and nothing is opened here, and if it does not parse the
                    // method returns without opening anything.
                    if (href.startsWith(SystemInfo.getUpdateUrl(activity) + "/3g/livelog/")) {
                        String prefix = SystemInfo.getUpdateUrl(activity) + "/3g/livelog/";
                        int length = prefix.length();
                        String liveId = href.substring(length, href.indexOf("/", length));
                        try {
                            isLive = CharsetUtils.toInt(liveId) > 0;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        isLive = false;
                    }
                    if (!isLive) {
                        Bundle bundle = new Bundle();
                        bundle.putString("param_url", href);
                        bundle.putString("param_title", (TextUtils.isEmpty(title) ? "" : Html.fromHtml(title)).toString());
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)).putExtras(bundle));
                    }
                }
            }
        }
    }

    /**
     * A tap on the action bar scrolls the article back to the top.
     */
    @Override
    public void clickActionBar() {
        if (neteaseWebView != null) {
            neteaseWebView.scrollTo(0, 0);
        }
    }

    /**
     * Hides the reply bar before the default back handling.
     */
    @Override
    public void clickActionBarBackButton() {
        replyBar.hide();
        super.clickActionBarBackButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back while the reply input is showing and focused only closes the reply bar and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && replyBar != null && replyBar.isShowing() && replyBar.isInputFocused()) {
            replyBar.hide();
            return true;
        }
        // The action bar gets the key first; only if it does not consume it does the default
        // handling run.
        return mActionbar != null && mActionbar.onKeyDown(keyCode, keyEvent) || super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds a probe record from the article URL and docId with type 1; the article counts as
     * collected when the record store finds a matching id.
     */
    private boolean isFavorite() {
        if (this.mMetaData != null) {
            CollectRecordFactory collectRecordFactory = new CollectRecordFactory(this.mContext);
            CollectRecord newRecord = CollectRecordFactory.newRecord();
            newRecord.url = this.mMetaData.url;
            newRecord.docId = this.mMetaData.docId;
            newRecord.type = 1;
            if (collectRecordFactory.findId(newRecord) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uncollects by setting the found record's state to 1, or collects by inserting a new record
     * with title, short description and reply count; each outcome updates the icon or menu and
     * shows a toast, and on phones the overflow spinner is closed afterwards.
     */
    private void toggleCollect() {
        CollectRecordFactory collectRecordFactory = new CollectRecordFactory(getActivity().getApplicationContext());
        CollectRecord newRecord = CollectRecordFactory.newRecord();
        newRecord.url = this.mMetaData.url;
        newRecord.docId = this.mMetaData.docId;
        newRecord.type = 1;
        int findIndex = collectRecordFactory.findId(newRecord);
        if (findIndex != -1) {
            updateCollectIcon(false);
            collectRecordFactory.setRecordState(findIndex, 1);
            MyToast.getToast(getActivity(), getString(R.string.biz_news_detaipage_collect_cancel), Toast.LENGTH_SHORT).show();
        } else {
            // Collecting reads title and reply count from the loaded content, which
            // clickActionBarButtons checks is present before getting here.
            String title = (String) this.mMetaData.content.get("title");
            CollectRecord newRecord2 = CollectRecordFactory.newRecord();
            newRecord2.title = (String) this.mMetaData.content.get("title");
            newRecord2.url = this.mMetaData.url;
            newRecord2.docId = this.mMetaData.docId;
            newRecord2.type = 1;
            newRecord2.desc = getShareDesc();
            newRecord2.replyCount = CharsetUtils.toInt((String) this.mMetaData.content.get("replyCount"));
            // A null result from insertRecord is treated as a failed insert and leaves the icon
            // unchanged.
            if (collectRecordFactory.insertRecord(newRecord2) == null) {
                MyToast.getToast(getActivity(), getString(R.string.biz_news_detaipage_collect_failed), Toast.LENGTH_SHORT).show();
            } else {
                updateCollectIcon(true);
                MyToast.getToast(getActivity(), getString(R.string.biz_news_detaipage_collect_successfully), Toast.LENGTH_SHORT).show();
            }
        }
        if (!SysUtil.isTablet(getActivity())) {
            ((DropdownSpinner) getActionBar().getActionButton(100003)).dismiss();
        }
    }

    /**
     * Sets the label of the comment toolbar button when that button exists.
     */
    private void updateCommentLabel() {
        Actionbar actionBar = getActionBar();
        if (actionBar != null) {
            View actionItem = actionBar.getActionButton(1);
            if (actionItem != null) {
                ((TextView) actionItem.findViewById(R.id.text)).setText("查看留言");
            }
        }
    }

    /**
     * Strips HTML from the list description and shortens it: text longer than 28 characters
     * becomes its first 26 characters plus "...", so a 40-character description yields 29
     * characters.
     */
    private String getShareDesc() {
        String desc = "" + this.mMetaData.desc;
        if (!TextUtils.isEmpty(desc)) {
            desc = TextUtil.clearHtmlFlag(desc.trim());
            if (desc.length() > 28) {
                desc = desc.substring(0, 26) + "...";
            }
        }
        return desc;
    }

    /**
     * Runs after onViewCreated, so the web view already exists for the comment adapter.
     * readMetaData must come before loadFromCache because the loader bundle is built from
     * mMetaData.docId.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mPrefs = MyPreferenceManager.getSharedPreferences(getActivity());
        commentManager = new CommentListAdapter(getActivity(), this.neteaseWebView, this.mMetaData);
        setActionBar();
        setFrameHtml();
        readMetaData();
        loadFromCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Detaches the web view from its parent, turns off its JavaScript and destroys it; the
     * fragment's references to the reply bar and action bar are dropped here too.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.replyBar = null;
        this.mActionbar = null;
        resetStateA();
        resetStateB();
        if (this.neteaseWebView != null) {
            ViewGroup viewGroup = (ViewGroup) this.neteaseWebView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.neteaseWebView);
            }
            this.neteaseWebView.removeAllViews();
            this.neteaseWebView.getSettings().setJavaScriptEnabled(false);
            this.neteaseWebView.destroyDrawingCache();
            this.neteaseWebView.destroy();
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    /**
     * A fling closes the activity only when it moves more than 256 pixels to the right, its
     * horizontal speed exceeds its vertical speed, and the horizontal speed is above 80; a left
     * swipe or a mostly vertical one returns false.
     */
    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (motionEvent2.getX() - motionEvent.getX() <= 256.0f || Math.abs(velocityX) <= Math.abs(velocityY) || Math.abs(velocityX) <= 80.0f) {
            return false;
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Tracks crossing between the top of the page and a scrolled position. When the stored offset
     * is 0 and the page is now scrolled, or it was scrolled and is now back at 0, the action bar
     * background is reset and the stored offset is replaced; every other case leaves the state
     * alone. Always returns false so the gesture is not consumed.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float x, float y) {
        int scrollY = this.neteaseWebView.getScrollY();
        if (this.mScrollY.get(0) <= 0 || scrollY <= 0) {
            if (this.mScrollY.get(0) == 0 && scrollY > 0) {
                try {
                    this.mActionbar.setBackgroundRes(R.drawable.biz_news_detaila_action_bar_bg);
                    this.mScrollY.remove(0);
                    this.mScrollY.add(scrollY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.mScrollY.get(0) == 0 && scrollY == 0) {
            } else {
                if (this.mScrollY.get(0) > 0 && scrollY == 0) {
                    this.mActionbar.setBackgroundRes(R.drawable.biz_news_detaila_action_bar_bg);
                    this.mScrollY.remove(0);
                    this.mScrollY.add(scrollY);
                }
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wires the loading and empty views, prepares the web view and creates the reply bar inside
     * the reply container; this must run before onActivityCreated, which hands the web view to the
     * comment adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoadView(view);
        neteaseWebView = (NeteaseWebView) view.findViewById(R.id.webView);
        initWebView(neteaseWebView);
        view.findViewById(R.id.reply_container).setVisibility(View.VISIBLE);
        ViewGroup replyContainer = (ViewGroup) view.findViewById(R.id.reply_container);
        // The cast requires the host activity to be the utility FragmentActivity subclass expected
        // by CommentReplyView.
        this.replyBar = new CommentReplyView((com.briteria.util.fragment.FragmentActivity) getActivity(), replyContainer);
        this.replyBar.setAutoHide(false);
    }

    /**
     * Only the empty view is registered with this listener; tapping it retries the network load.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.empty:
                loadingAgain();
                return;
            default:
                return;
        }
    }

    /**
     * Inflates the page layout and builds the fragment's own action bar from the view inside it,
     * with this fragment receiving its button callbacks.
     */
    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.biz_news_detailpage_main, container, false);
        View actionBarView = inflate.findViewById(R.id.base_action_bar);
        this.mActionbar = new Actionbar(getActivity(), actionBarView);
        this.mActionbar.setOperationListener(this);
        return inflate;
    }

    /**
     * Must run before any load controller is used, since both controllers change these views'
     * visibility.
     */
    private void initLoadView(View view) {
        mProgressView = view.findViewById(R.id.progressContainer);
        mEmptyView = view.findViewById(R.id.empty);
        mEmptyView.setOnClickListener(this);
    }

    public Loader createSecondaryLoader(Bundle bundle) {
        return null;
    }

    /**
     * Loads the article's "tail" part away from the UI thread, then posts the merge back through
     * the fragment's handler.
     */
    class MoreThread extends Thread {
        MoreThread() {
        }

        @Override
        public void run() {
            NewsCacheEntry newsCacheEntry = new NewsCacheEntry();
            newsCacheEntry.setContent(NewsDetailParser.loadDetail(NewsPageFragment.this.mContext, NewsPageFragment.this.mMetaData.docId, "tail"));
            MoreDataTask moreDataTask = new MoreDataTask(newsCacheEntry);
            NewsPageFragment.this.mHandler.post(moreDataTask);
        }
    }

    /**
     * Merges the loaded second part into mMetaData.mergedContent on the handler thread,
     * renumbering its images and links after those of the first part, then tells the page to fetch
     * it and caches the merged article.
     */
    class MoreDataTask implements Runnable {
        NewsCacheEntry task;

        public MoreDataTask(NewsCacheEntry newsCacheEntry) {
            this.task = newsCacheEntry;
        }

        @Override
        public void run() {
            int contentImgCount = 0;
            // The old second part is cleared before being replaced, and is left cleared when the
            // new load returned nothing.
            if (NewsPageFragment.this.mMetaData.extraContent != null) {
                NewsPageFragment.this.mMetaData.extraContent.clear();
            }
            if (this.task != null && this.task.getContent() != null) {
                NewsPageFragment.this.mMetaData.extraContent = this.task.getContent();
            }
            ArrayList imgList = null;
            List extraImgList = null;
            ArrayList extraImgItems = null;
            String extraBody = "";
            // Header fields are copied only when both parts are present; otherwise imgList stays
            // null and the code below that uses it cannot run normally.
            if (NewsPageFragment.this.mMetaData.content != null && !NewsPageFragment.this.mMetaData.content.isEmpty() && NewsPageFragment.this.mMetaData.extraContent != null) {
                NewsPageFragment.this.mMetaData.mergedContent.clear();
                NewsPageFragment.this.mMetaData.mergedContent.put("title", NewsPageFragment.this.mMetaData.content.get("title") != null ? NewsPageFragment.this.mMetaData.content.get("title").toString() : "");
                NewsPageFragment.this.mMetaData.mergedContent.put("replyCount", NewsPageFragment.this.mMetaData.content.get("replyCount") != null ? NewsPageFragment.this.mMetaData.content.get("replyCount").toString() : "");
                NewsPageFragment.this.mMetaData.mergedContent.put("ptime", NewsPageFragment.this.mMetaData.content.get("ptime") != null ? NewsPageFragment.this.mMetaData.content.get("ptime").toString() : "");
                NewsPageFragment.this.mMetaData.mergedContent.put("source", NewsPageFragment.this.mMetaData.content.get("source") != null ? NewsPageFragment.this.mMetaData.content.get("source").toString() : "");
                NewsPageFragment.this.mMetaData.mergedContent.put("replyBoard", NewsPageFragment.this.mMetaData.content.get("replyBoard") != null ? NewsPageFragment.this.mMetaData.content.get("replyBoard").toString() : "");
                // The merged article is always marked as having no further part.
                NewsPageFragment.this.mMetaData.mergedContent.put("hasNext", false);
                NewsPageFragment.this.mMetaData.mergedContent.put("picnews", NewsPageFragment.this.mMetaData.content.get("picnews") != null ? NewsPageFragment.this.mMetaData.content.get("picnews") : false);
                NewsPageFragment.this.mMetaData.mergedContent.put("template", NewsPageFragment.this.mMetaData.content.get("template") != null ? NewsPageFragment.this.mMetaData.content.get("template") : false);
                imgList = new ArrayList();
                List contentImgList = (List) NewsPageFragment.this.mMetaData.content.get("img");
                if (contentImgList == null) {
                    contentImgList = new ArrayList();
                }
                extraImgList = (List) NewsPageFragment.this.mMetaData.extraContent.get("img");
                extraImgItems = new ArrayList();
                imgList.addAll(contentImgList);
                if (NewsPageFragment.this.mMetaData.extraContent.get("body") != null) {
                    extraBody = (String) NewsPageFragment.this.mMetaData.extraContent.get("body");
                }
                contentImgCount = contentImgList.size();
            }
            // images of the second part are numbered after those of the first part
            String body = extraBody;
            if (extraImgList != null) {
                for (int i = 0; i < extraImgList.size(); i++) {
                    String ref;
                    if (((Map) extraImgList.get(i)).get("ref") != null) {
                        ref = (String) ((Map) extraImgList.get(i)).get("ref");
                    } else {
                        ref = "";
                    }
                    String alt;
                    if (((Map) extraImgList.get(i)).get("alt") != null) {
                        alt = (String) ((Map) extraImgList.get(i)).get("alt");
                    } else {
                        alt = "";
                    }
                    String src;
                    if (((Map) extraImgList.get(i)).get("src") != null) {
                        src = (String) ((Map) extraImgList.get(i)).get("src");
                    } else {
                        src = "";
                    }
                    String replaced;
                    if (ref.equals("")) {
                        replaced = body;
                    } else {
                        // Each second-part placeholder is first rewritten to a temporary MORE-IMG
                        // marker numbered after the first part's images, for example with three
                        // first-part images the second part's images become 3, 4 and so on; a
                        // later replace therefore cannot match a marker already written in this
                        // loop.
                        replaced = body.replace(ref, "<!--MORE-IMG#" + (contentImgCount + i) + "-->");
                    }
                    HashMap imgItem = new HashMap();
                    imgItem.put("ref", "<!--IMG#" + (contentImgCount + i) + "-->");
                    imgItem.put("alt", alt);
                    imgItem.put("src", src);
                    extraImgItems.add(imgItem);
                    body = replaced;
                }
            }
            // All temporary markers become the normal IMG markers in one pass once every image has
            // been renumbered.
            String imgBody = body.replace("<!--MORE-IMG#", "<!--IMG#");
            imgList.addAll(extraImgItems);
            NewsPageFragment.this.mMetaData.mergedContent.put("img", imgList);

            ArrayList linkList = new ArrayList();
            List contentLinkList = (List) NewsPageFragment.this.mMetaData.content.get("link");
            if (contentLinkList == null) {
                contentLinkList = new ArrayList();
            }
            linkList.addAll(contentLinkList);
            List extraLinkList = (List) NewsPageFragment.this.mMetaData.extraContent.get("link");
            ArrayList extraLinkItems = new ArrayList();
            String linkBody = imgBody;
            // Links are renumbered after the first part's links in the same way. The loop stops at
            // the first item without a ref, and the inner check stops it at the first ref without
            // a closing "-->".
            for (int i = 0; extraLinkList != null && i < extraLinkList.size() && ((Map) extraLinkList.get(i)).get("ref") != null; i++) {
                String linkRef = (String) ((Map) extraLinkList.get(i)).get("ref");
                int end = linkRef.indexOf("-->");
                if (end == -1) {
                    break;
                }
                // The text after "-->" is kept and re-attached after the new numbered marker, so
                // the visible link text stays the same.
                String linkText = linkRef.substring(end + 3);
                if (!linkRef.equals("")) {
                    linkBody = linkBody.replace(linkRef, "<!--link" + (contentLinkList.size() + i) + "-->" + linkText);
                }
                HashMap linkItem = new HashMap();
                linkItem.put("ref", "<!--link" + (contentLinkList.size() + i) + "-->" + linkText);
                linkItem.put("href", ((Map) extraLinkList.get(i)).get("href"));
                linkItem.put("title", ((Map) extraLinkList.get(i)).get("title"));
                extraLinkItems.add(linkItem);
            }
            linkList.addAll(extraLinkItems);
            NewsPageFragment.this.mMetaData.mergedContent.put("link", linkList);
            // Relative items come only from the second part; the first part's relative list is not
            // copied into the merged content.
            if (NewsPageFragment.this.mMetaData.extraContent.get("relative") != null) {
                NewsPageFragment.this.mMetaData.mergedContent.put("relative", NewsPageFragment.this.mMetaData.extraContent.get("relative"));
            }
            // Video markers are merged by the shared utility, which returns the rewritten
            // second-part body in data and the combined video list in value.
            ResultData mergeContent = NewsDetailUtils.mergeContent(linkBody, "video", NewsPageFragment.this.mMetaData.content, NewsPageFragment.this.mMetaData.extraContent);
            String mergedBody = (String) mergeContent.data;
            NewsPageFragment.this.mMetaData.mergedContent.put("video", mergeContent.value);
            String fullBody;
            if (NewsPageFragment.this.mMetaData.content.get("body") != null) {
                // The merged body is the first part's body followed by the rewritten second part,
                // or empty when the first part has no body.
                fullBody = ((String) NewsPageFragment.this.mMetaData.content.get("body")) + mergedBody;
            } else {
                fullBody = "";
            }
            NewsPageFragment.this.mMetaData.mergedContent.put("body", fullBody);
            // Signals the page that the second part is ready; it then reads it back through the
            // bridge.
            WebViewHelper.loadUrl(neteaseWebView, "javascript:getMore()");
            // The merged article is cached only while external storage is mounted.
            if (SysUtil.isSDCardMounted()) {
                NewsDetailUtils.saveCacheAsync(NewsPageFragment.this.mContext, NewsPageFragment.this.mMetaData.mergedContent, NewsPageFragment.this.mMetaData.tid, NewsPageFragment.this.mMetaData.docId, NewsPageFragment.this.mMetaData.lmodify);
            }
        }
    }

    /**
     * Creates the network loader for the requested docId and hands its result to deliverNetData;
     * the fragment is held weakly, so delivery is skipped once it has been collected.
     */
    class NetLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Context context;
        private WeakReference<NewsPageFragment> mNewsFragment;

        public NetLoaderCallbacks(Context context, NewsPageFragment newsFragment) {
            this.context = context;
            this.mNewsFragment = new WeakReference<NewsPageFragment>(newsFragment);
        }

        public void deliverResult(Loader loader, Map map) {
            NewsPageFragment newsPageFragment = null;
            if (this.mNewsFragment != null) {
                newsPageFragment = mNewsFragment.get();
            }
            if (newsPageFragment != null) {
                newsPageFragment.deliverNetData(map);
            }
        }

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            // The docId is read from the bundle built by loadFromNet or loadingAgain.
            String docId = bundle.getString("mDocId");
            return new ReadDocDataFromNet(NewsPageFragment.this.getActivity(), docId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            this.deliverResult(loader, (Map) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Cache counterpart of NetLoaderCallbacks; results go to deliverCacheData, which may in turn
     * start the network loader.
     */
    class CacheLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Context context;
        private WeakReference<NewsPageFragment> mNewsFragment;

        public CacheLoaderCallbacks(Context context, NewsPageFragment newsFragment) {
            this.context = context;
            this.mNewsFragment = new WeakReference<NewsPageFragment>(newsFragment);
        }

        public void deliverResult(Loader loader, Map map) {
            NewsPageFragment newsPageFragment = null;
            if (this.mNewsFragment != null) {
                newsPageFragment = mNewsFragment.get();
            }
            if (newsPageFragment != null) {
                newsPageFragment.deliverCacheData(map);
            }
        }

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            String docId = bundle.getString("mDocId");
            return new ReadDocDataFromCache(NewsPageFragment.this.getActivity(), docId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Map) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Controller for a running load: onRefresh shows only the progress view and onClear shows only
     * the web view.
     */
    class LoadingLoadManager implements DetailCallback {
        LoadingLoadManager() {
        }

        @Override
        public void onRefresh() {
            mEmptyView.setVisibility(View.GONE);
            neteaseWebView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClear() {
            mEmptyView.setVisibility(View.GONE);
            neteaseWebView.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Controller for a failed or initial state: onRefresh shows only the empty view; onClear does
     * nothing, so switching away from it relies on the next controller's onRefresh.
     */
    class EmptyLoadManager implements DetailCallback {
        EmptyLoadManager() {
        }

        @Override
        public void onRefresh() {
            NewsPageFragment.this.mEmptyView.setVisibility(View.VISIBLE);
            NewsPageFragment.this.neteaseWebView.setVisibility(View.GONE);
            NewsPageFragment.this.mProgressView.setVisibility(View.GONE);
        }

        @Override
        public void onClear() {
        }
    }

    /**
     * Methods the page calls through the "news" object; they read mMetaData and the comment
     * adapter and return plain strings and ints the page script can use.
     */
    class JavaScriptInterface {
        public JavaScriptInterface() {
        }

        public String getBody() {
            // Renders the first part of the article with the current content.
            return NewsPageFragment.this.buildContent(false, NewsPageFragment.this.mMetaData.content, NewsPageFragment.this.mMetaData.extraContent, NewsPageFragment.this.neteaseWebView);
        }

        public String getMoreBody() {
            // Renders the second part, using the first part's counts as numbering offsets.
            return NewsPageFragment.this.buildContent(true, NewsPageFragment.this.mMetaData.content, NewsPageFragment.this.mMetaData.extraContent, NewsPageFragment.this.neteaseWebView);
        }

        /**
         * The comment getters below each pass straight through to one CommentListAdapter method;
         * the page's names and the adapter's names differ, so the mapping is kept here.
         */
        public String getHotCommentBuilding(int position) {
            return commentManager.getHotCommentJson(position);
        }

        public int getHotNonValue(int position) {
            return commentManager.getOffset(position);
        }

        public String getLatestCommentBuilding(int position) {
            return commentManager.getItemTitle(position);
        }

        public int getLatestNonValue(int position) {
            return commentManager.getItemViewType(position);
        }

        public int getReplyCount() {
            // Returns -1 when no content or no reply count has been loaded.
            return NewsPageFragment.this.mMetaData.content != null && NewsPageFragment.this.mMetaData.content.get("replyCount") != null ? CharsetUtils.toInt((String) NewsPageFragment.this.mMetaData.content.get("replyCount")) : -1;
        }

        public int getPtCount() {
            return commentManager.getItemCountStart();
        }

        public int getPrCount() {
            return commentManager.getFooterCount();
        }

        public int getCommentBottomHideNum() {
            return commentManager.getViewTypeCount();
        }

        public int getCommentHideConditionNum() {
            return commentManager.getPageSize();
        }

        public int getCommentTopHideNum() {
            return commentManager.getHeaderCount();
        }

        public int getTextSize() {
            // Uses the same preference key and default as the text size dialog.
            return MyPreferenceManager.readInt(NewsPageFragment.this.mContext, "pref_text_size_key", 2);
        }

        public String getSource() {
            String source;
            String str = "";
            if (!(NewsPageFragment.this.mMetaData.content == null || NewsPageFragment.this.mMetaData.content.get("source") == null)) {
                source = NewsPageFragment.this.mMetaData.content.get("source").toString();
                // Non-picture articles get a source prefix and are cut at 15 characters: a result
                // longer than 15 keeps its first 13 characters and adds "..". Picture articles
                // return the bare source with no limit.
                StringBuilder append = new StringBuilder().append(isPicNews ? "" : "来源:");
                if (source == null) {
                    source = "";
                }
                str = append.append(source).toString();
                if (!isPicNews && str.length() > 15) {
                    str = str.substring(0, 13) + "..";
                }
            }
            return str;
        }

        public String getTime() {
            String str = "";
            if (!(NewsPageFragment.this.mMetaData.content == null || NewsPageFragment.this.mMetaData.content.get("ptime") == null)) {
                str = (String) NewsPageFragment.this.mMetaData.content.get("ptime");
            }
            return str;
        }

        public String getReplyBoard() {
            String str = "";
            if (!(NewsPageFragment.this.mMetaData.content == null || NewsPageFragment.this.mMetaData.content.get("replyBoard") == null)) {
                str = NewsPageFragment.this.mMetaData.content.get("replyBoard").toString();
            }
            return str;
        }

        public String getTitle() {
            String str = "";
            if (!(NewsPageFragment.this.mMetaData.content == null || NewsPageFragment.this.mMetaData.content.get("title") == null)) {
                str = NewsPageFragment.this.mMetaData.content.get("title").toString();
            }
            return str;
        }

        public String getTitlePre() {
            return "";
        }

        public void subscribeTopic(int position) {
        }

        /**
         * Combines relative items of both parts in the same order used when rendering, so a page
         * index refers to the same item; extraContent must be set here.
         */
        public void toRelative(int position) {
            List arrayList = new ArrayList();
            List list = (List) NewsPageFragment.this.mMetaData.content.get("relative");
            List extraList = (List) NewsPageFragment.this.mMetaData.extraContent.get("relative");
            if (list != null) {
                arrayList.addAll(list);
            }
            if (extraList != null) {
                arrayList.addAll(extraList);
            }
            NewsPageFragment.this.openLink(arrayList, position);
        }

        /**
         * Same as toRelative for inline links; the combined order matches the link renumbering
         * done in MoreDataTask.
         */
        public void toLink(int position) {
            List arrayList = new ArrayList();
            List list = (List) NewsPageFragment.this.mMetaData.content.get("link");
            List extraList = (List) NewsPageFragment.this.mMetaData.extraContent.get("link");
            if (list != null) {
                arrayList.addAll(list);
            }
            if (extraList != null) {
                arrayList.addAll(extraList);
            }
            NewsPageFragment.this.openLink(arrayList, position);
        }

        public void toTopic(int idx) {
            NewsPageFragment.this.getActivity();
        }

        /**
         * Returns 2 for picture articles, 1 when the first part reports a further part, and 0
         * otherwise.
         */
        public int hasNext() {
            int i = 0;
            if (NewsPageFragment.this.isPicNews) {
                i = 2;
            } else if (!(NewsPageFragment.this.mMetaData.content == null || NewsPageFragment.this.mMetaData.content.get("hasNext") == null || !((Boolean) NewsPageFragment.this.mMetaData.content.get("hasNext")).booleanValue())) {
                i = 1;
            }
            return i;
        }

        public void showBigPic(int idx) {
            // Uses the same combined media order as showBigPic2.
            NewsPageFragment.this.showBigPic2(idx, NewsPageFragment.this.mMetaData.content, NewsPageFragment.this.mMetaData.extraContent);
        }

        public void print(String message) {
        }

        /**
         * Starts the second-part load on a new thread; the result comes back to the page through
         * getMore() once it has been merged.
         */
        public void getMore() {
            Thread moreThread = new MoreThread();
            moreThread.start();
        }

        /**
         * Comment loading calls from the page are passed straight to the comment adapter.
         */
        public void startCommentTask(int size) {
            commentManager.loadHotComments(size);
        }

        public void startCommentMoreTask() {
            commentManager.refresh();
        }

        public void startWholeCommentTask(String array) {
            commentManager.requestComments(array);
        }

        public void showToolBar(String first, String last) {
            commentManager.onCommentsLoaded(first, last);
        }

        public void goMoreTie() {
            // Bridge calls may arrive off the UI thread, so opening comments is posted to the
            // fragment's handler.
            NewsPageFragment.this.mHandler.post(new GoMoreTieTask());
        }

        public void goToCaipiaoBet(String url) {
            NewsPageFragment.this.getActivity();
        }

        public void goToCaipiaoClientDownload() {
            NewsPageFragment.this.getActivity();
        }

        class GoMoreTieTask implements Runnable {
            GoMoreTieTask() {
            }

            @Override
            public void run() {
                // When the activity already shows comments, this acts as a back press instead of
                // opening them again.
                NewsPageActivity newsPageActivity = (NewsPageActivity) NewsPageFragment.this.getActivity();
                if (newsPageActivity != null) {
                    if (!newsPageActivity.shouldShowComment()) {
                        newsPageActivity.showCommentFragment("3g_bbs", NewsPageFragment.this.mMetaData.docId, MapUtils.getString(NewsPageFragment.this.mMetaData.content, "title"));
                    } else {
                        NewsPageFragment.this.clickActionBarBackButton();
                    }
                }
            }
        }
    }

    /**
     * Starts the page's comment loading, but only while the web view and the fragment's view still
     * exist.
     */
    class ScrollToCommentTask implements Runnable {
        ScrollToCommentTask() {
        }

        @Override
        public void run() {
            if (neteaseWebView != null && NewsPageFragment.this.getView() != null) {
                neteaseWebView.loadUrl("javascript:startCommentTask(1002)");
            }
        }
    }

    /**
     * Static, so each new fragment replaces the handler and only the most recently constructed
     * fragment receives these messages.
     */
    public static Handler mHandler1;

    /**
     * Creating the handler here binds it to the looper of the thread that constructs the fragment.
     */
    public NewsPageFragment() {
        // message 1 toggles the collect state of the current article
        mHandler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        NewsPageFragment.this.toggleCollect();
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
