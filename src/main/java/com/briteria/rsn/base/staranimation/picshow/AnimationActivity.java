/*
 * Shows the guide images in a ViewPager whose adapter builds one full-size ImageView per page.
 * Each image sends its taps to the activity, which moves to the next page, or finishes after the
 * last one.
 */
package com.briteria.rsn.base.staranimation.picshow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briteria.rsn.R;

/**
 * The user guide opened from the settings ("fresh guide"): its pages are swiped or tapped through;
 * a tap on the last page closes it.
 */
public class AnimationActivity extends Activity implements View.OnClickListener {

    static final int[] PAGES = {R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, R.drawable.guide5};

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picshow_animation);
        pager = (ViewPager) findViewById(R.id.biz_guide_pager);
        pager.setAdapter(new GuideAdapter());
    }

    @Override
    public void onClick(View v) {
        int next = pager.getCurrentItem() + 1;
        // With four pages, a tap on index 3 gives next 4, which is not below PAGES.length, so the
        // activity finishes.
        if (next < PAGES.length) {
            pager.setCurrentItem(next);
        } else {
            finish();
        }
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(AnimationActivity.this);
            // FIT_XY stretches each image to the page bounds without keeping its aspect ratio.
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(PAGES[position]);
            page.setOnClickListener(AnimationActivity.this);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem rebuilds a page when it comes back, so the removed view is simply
            // dropped.
            container.removeView((View) object);
        }
    }
}
