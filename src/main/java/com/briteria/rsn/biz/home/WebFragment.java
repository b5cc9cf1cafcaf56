/*
 * Hosts a WebView that loads a server page and decides where each tapped link goes. The page
 * address is the update base URL from SystemInfo, then "/", then action_url. Links ending in .3gp
 * or .mp4 open a video player activity, tel: links open the dialer, and links containing the news
 * marker open a native news page. Every other link is left for the WebView to load itself. The
 * WebView is found in onCreateView and only configured in onActivityCreated, so that order must
 * hold.
 */
package com.briteria.rsn.biz.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayFragment;
import com.briteria.util.fragment.DefaultFragment;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.sys.SystemInfo;

public class WebFragment extends DefaultFragment {
	private static final String TAG = "LocalBrowser";
	private WebView mWebView;
	/**
	 * Read only when an instance's action_url field is initialised, so changing sMobile later has
	 * no effect on a fragment that already exists.
	 */
	public static String sMobile="";
	/**
	 * With sMobile left as "", this gives "home.action?mobile=".
	 */
	public String action_url = "home.action?mobile="+sMobile;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.localbrower, container, false);
		mWebView = (WebView) v.findViewById(R.id.web_view);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		WebSettings webSettings = mWebView.getSettings();

		// Saving of passwords and form data is turned off, while JavaScript is turned on for the
		// page.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebView.loadUrl(SystemInfo.getUpdateUrl(getActivity()) + "/" + action_url);
		mWebView.setWebViewClient(new WebViewClient() {
			// 重写此方法表明点入链接时不调用系统的浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// The URL is lower-cased before checking, so ".MP4" also matches. A URL with
				// anything after the extension, such as a query string, does not match.
				if(url.toLowerCase().endsWith(".3gp") || url.toLowerCase().endsWith(".mp4")){
					Bundle bundle = new Bundle();
					bundle.putString("uri", url);
					FragmentActivity activity = getActivity();
					// getActivity() is null when the fragment is detached. In that case nothing
					// opens, but the method still returns true, so the WebView does not load the
					// video either.
					if (activity != null) {
						activity.startActivity(MyFragmentManager.getFragmentIntent(activity,
								VideoPlayFragment.class.getName(), "VideoPlayFragment", bundle, null, VideoPlayActivity.class));
						Log.d(TAG, "===>" + "VideoPlayerActivity");
					}
					
				}else if (url.toLowerCase().startsWith("tel:")) {
					Log.d(TAG, "===>" + url);
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				}else if (url.indexOf("news/post!info.action?id=") < 0) {
					return false;
				}else {
					Log.d(TAG, "===>" + url);
					String doc = "news/post!info.action?id=";
					// Takes everything after the marker as the id. For example,
					// ".../news/post!info.action?id=123" gives "123".
					String id = url.substring(url.indexOf(doc)+doc.length());
					// Only the id can be taken from the URL, so the other detail fields are passed
					// as empty strings.
					String category = "";
					String date = "";
					String source = "";
					String author = "";

					startActivity(NewsPageActivity.createNewsIntentDetailed(getActivity(), id, category, date, source, author, false, ""));
				}
				// Returning true means the WebView does not navigate by itself; links without the
				// news marker stay in the page (false above).
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

		});
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
	}
}
