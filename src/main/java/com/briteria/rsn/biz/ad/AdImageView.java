package com.briteria.rsn.biz.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.briteria.rsn.R;
import com.briteria.util.file.FileUtil;

/**
 * Shows an ad image read from a local file, stretched to fill its bounds (FIT_XY).
 */
public class AdImageView extends ImageView {

    /**
     * True until the first onMeasure; the image is scaled to the measured size, so it cannot load
     * any earlier.
     */
    private boolean pendingLoad = true;

    private String imgName;

    public AdImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public AdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    private void loadImage() {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(imgName)) {
            Bitmap tmp = FileUtil.loadBitmap(getContext(), imgName);
            if (tmp != null) {
                bm = FileUtil.scaleBitmap(tmp, getMeasuredWidth(), getMeasuredHeight());
                // The unscaled bitmap is recycled at once; only the scaled copy is shown.
                tmp.recycle();
            }
        }
        // A missing file clears the image, but the fade-in still runs.
        setImageBitmap(bm);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.biz_ad_fade_in_fast));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 首次测量后才知道尺寸，此时加载图片
        if (pendingLoad) {
            pendingLoad = false;
            loadImage();
        }
    }

    /**
     * An empty name is ignored and the old image stays. Before the first measure the name is only
     * stored, and onMeasure loads it.
     */
    public void setImageName(String imgName) {
        if (!TextUtils.isEmpty(imgName)) {
            this.imgName = imgName;
            this.imgName = FileUtil.toFileName(this.imgName, getContext());
            if (!pendingLoad) {
                loadImage();
            }
        }
    }
}
