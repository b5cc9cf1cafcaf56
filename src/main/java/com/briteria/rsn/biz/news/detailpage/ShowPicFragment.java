/*
 * Shows one picture full screen with an optional caption and a button that saves it to external
 * storage. onCreate reads the image address, caption text and a picture-news flag from the
 * arguments. onActivityCreated then shows the full-size picture from the local image cache if it
 * can, and otherwise calls loadImage. loadImage downloads on a worker thread when a network is
 * available and reports back through mHandler by message code; offline it falls back to the cached
 * thumbnail. Tapping the picture finishes the host activity, and onDestroy clears every message
 * code.
 */
package com.briteria.rsn.biz.news.detailpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.view.ImageViewTouch;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.charset.TextUtil;
import com.briteria.util.file.FileUtil;
import com.briteria.util.file.ImageFileUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.theme.Theme;

public class ShowPicFragment extends ActionBarFragment {
    private ImageViewTouch imageView;
    private ImageView downloadButton;
    private FrameLayout picContainer;
    private View progressContainer;
    private View downloadController;
    /**
     * These start as empty strings, but onCreate may overwrite them with null from the arguments,
     * which is why they are null-checked elsewhere.
     */
    private String mDownloadimg = "";
    private String mImgUrl = "";
    private Context mContext;
    private boolean isPicNews = false;
    private TextView descView;

    /**
     * Receives results from the loading thread on the thread that created the fragment: 0 carries
     * a Bitmap to show and 1 reports a failed load. Codes 2 to 4 show save and storage messages
     * and are not sent anywhere in this class.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showContent();
                    Bitmap b = (Bitmap) msg.obj;
                    ShowPicFragment.this.imageView.setImageBitmapResetBase(b, true);
                    // The caption is shown only when alt text was supplied; the picture container
                    // is revealed either way.
                    if (mImgUrl != null && !mImgUrl.equals("")) {
                        descView.setVisibility(View.VISIBLE);
                        String url = mImgUrl;
                        descView.setText(url);
                    }
                    picContainer.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    showContent();
                    MyToast.getToast(mContext, "打开图片失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showContent();
                    MyToast.getToast(mContext, "成功下载到相册！", Toast.LENGTH_SHORT).show();
                    // Broadcasting media mounted for the external storage root asks the media
                    // scanner to rescan it, so a saved picture shows up in the gallery.
                    getActivity().sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://"
                                    + Environment.getExternalStorageDirectory())));
                    break;
                case 3:
                    MyToast.getToast(mContext, "下载图片失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    MyToast.getToast(mContext, "没有SDCARD，不能查看原图！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void applyTheme(Theme t, View content) {
        super.applyTheme(t, content);
        t.setTextColor((TextView) content.findViewById(R.id.bigpic_desc), R.color.biz_pic_title_text);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching; the layout must contain every id that bindViews looks up.
        return inflater.inflate(R.layout.biz_news_showpic_layout, parent, false);
    }

    @Override
    public View getActionbarView(LayoutInflater arg0, ViewGroup arg1,
                                 Bundle arg2) {
        // Returning null gives this screen no action bar view.
        return null;
    }

    private void bindViews(View content) {
        progressContainer = content.findViewById(R.id.progressContainer);
        downloadController = content.findViewById(R.id.download_controller);
        imageView = (ImageViewTouch) content.findViewById(R.id.bigpic);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // getActivity is null once the fragment is detached, so a late tap does nothing.
                if (getActivity() != null) getActivity().finish();
            }
        });
        descView = (TextView) content.findViewById(R.id.bigpic_desc);
        downloadButton = (ImageView) content.findViewById(R.id.download_button);
        picContainer = (FrameLayout) content.findViewById(R.id.bigpic_linearlayout);
    }

    private void showContent() {
        // showContent and showLoading swap the progress indicator and the download controls so
        // that only one of them is visible.
        progressContainer.setVisibility(View.GONE);
        downloadController.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        downloadController.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
    }

    private void loadImage() {
        // The network is checked here and again inside the thread, because it may drop before the
        // thread runs.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(this.getActivity());
        if (networkAvailable) {
            new Thread() {
                @Override
                public void run() {
                    boolean bol = NetworkUtil.isNetworkAvailable(mContext);
                    Bitmap bitmap = null;
                    if (bol) {
                        ImageLoader2 imageLoader = ImageLoader2.getInstance(mContext, (Bitmap) null);
                        // A blocking load, so it runs off the main thread; the result crosses back
                        // only through mHandler.
                        bitmap = imageLoader.loadImage(mContext, mDownloadimg,
                                isPicNews);
                    }
                    if (bitmap != null) {
                        Message msg = mHandler.obtainMessage(0);
                        msg.obj = bitmap;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } else {
            // Offline, only the cached thumbnail built from mDownloadimg can be shown. A null or
            // empty thumbnail address, or a cache miss, sends failure code 1.
            String url = NewsDetailUtils.buildThumbUrl(mContext, mDownloadimg);
            if(url!=null && !"".equals(url)) {
                if (ImageFileUtil.isCached(getActivity(), url)) {
                    showContent();
                    Bitmap b = ImageFileUtil.loadCachedImage(getActivity(), url);
                    imageView.setImageBitmapResetBase(b, true);
                    if (mImgUrl != null && !mImgUrl.equals("")) {
                        descView.setVisibility(View.VISIBLE);
                        url = mImgUrl;
                        descView.setText(url);
                    }
                    picContainer.setVisibility(View.VISIBLE);
                    return;
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }else{
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    private void bindDownloadButton() {
        downloadButton.setOnClickListener(downloadClickListener);
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Nothing happens when there is no image address.
            String url = mDownloadimg;
            if (url != null && !url.equals("")) {
                // The file name is everything after the last slash of mDownloadimg; for a/b/c.jpg
                // it is c.jpg. If a file of that name is already in the download folder, no second
                // save is made.
                boolean exists = FileUtil.exists(Environment.getExternalStorageDirectory() + "/briteria/rsn/rsn_down_pic//"
                        + mDownloadimg.substring(mDownloadimg.lastIndexOf("/") + 1, mDownloadimg.length()));
                if (!exists) {
                    boolean saved = false;
                    Bitmap bitmap = null;
                    // Saves the bitmap currently displayed instead of downloading it again. If the
                    // view holds no BitmapDrawable, nothing is saved and the failure toast shows.
                    Drawable d = imageView.getDrawable();
                    if (d instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) d).getBitmap();
                    } else {
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        saved = FileUtil.saveBitmap(Environment.getExternalStorageDirectory() + "/briteria/rsn/rsn_down_pic/",
                                mDownloadimg.substring(mDownloadimg.lastIndexOf("/") + 1, mDownloadimg.length()), bitmap);
                    }
                    if (saved) {
                        MyToast.getToast(getActivity(), "成功下载到相册！", Toast.LENGTH_SHORT).show();
                        // This scanner broadcast names the single saved file so that it gets
                        // indexed.
                        getActivity().sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://"
                                        + Environment.getExternalStorageDirectory() + "/briteria/rsn/rsn_down_pic/" + mDownloadimg.substring(mDownloadimg.lastIndexOf("/") + 1))));
                    } else {
                        MyToast.getToast(getActivity(), "保存图片失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyToast.getToast(getActivity(), "图片已下载！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty address leaves the views as inflated, with no loading state.
        if (this.mDownloadimg != null && !this.mDownloadimg.equals("")) {
            this.showLoading();
            String url = NewsDetailUtils.buildThumbUrl(mContext, mDownloadimg);
            // Removing _small turns the thumbnail address into the full-size one, so x_small.jpg
            // becomes x.jpg; only that full-size cache entry counts here.
            url = url.replace("_small", "");
            boolean isCached = ImageFileUtil.isCached(this.getActivity(), url);
            if (!isCached) {
                loadImage();
            } else {
                Bitmap b = ImageFileUtil.loadCachedImage(this.getActivity(), url);
                // A cache entry that decodes to null falls back to loadImage.
                if (b != null) {
                    this.showContent();
                    this.imageView.setImageBitmapResetBase(b, true);
                    if (mImgUrl != null && !mImgUrl.equals("")) {
                        descView.setVisibility(View.VISIBLE);
                        url = mImgUrl;
                        descView.setText(url);
                    }
                    this.picContainer.setVisibility(View.VISIBLE);
                } else {
                    loadImage();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holding the application context instead of the activity lets the loading thread and the
        // handler still use it after the activity is gone.
        mContext = this.getActivity().getApplicationContext();
        setCreated();
        Bundle arg = this.getArguments();
        if (arg != null) {
            mDownloadimg = arg.getString("downloadimg");
            mImgUrl = arg.getString("alt");
            // If replaceUrlText throws, the error is printed and mImgUrl keeps the raw alt text.
            try {
                mImgUrl = TextUtil.replaceUrlText(mImgUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isPicNews = arg.getBoolean("picnews", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing all five codes stops a late result from touching views or showing a toast after
        // destruction; the worker thread itself is not stopped.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound here, before onActivityCreated, which depends on them.
        bindViews(view);
        bindDownloadButton();
    }
}
