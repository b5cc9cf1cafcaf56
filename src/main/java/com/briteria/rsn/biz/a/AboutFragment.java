package com.briteria.rsn.biz.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.util.theme.Theme;

/**
 * Shows the version text and themed images on the about screen.
 */
public class AboutFragment extends ActionBarFragment {
    private Theme currentTheme;
    private TextView versionView;
    private ImageView logoView;
    private ImageView introductionView;
    private View wholeSpaceView;

    /**
     * Uses currentTheme, set in onActivityCreated, and the four views, which are only bound from
     * onViewCreated until onDestroyView clears them.
     */
    @Override
    protected void applyTheme(Theme theme, View rootView) {
        super.applyTheme(theme, rootView);
        currentTheme.setImageResource(logoView, R.drawable.biz_about_netease);
        currentTheme.setImageResource(introductionView, R.drawable.biz_about_logo);
        currentTheme.setTextColor(versionView, R.color.biz_setting_about_color);
        currentTheme.setBackground(wholeSpaceView, R.drawable.biz_about_bg);
    }

    @Override
    public View createContentView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle) {
        return layoutInflater.inflate(R.layout.biz_about_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentTheme = Theme.getInstance(getActivity());

        // Shown as "<versionnum> <version_build_num>", joined by one space.
        String versionName = getString(R.string.versionnum);
        String versionBuild = getString(R.string.version_build_num);
        String text = versionName + " " + versionBuild;
        versionView.setText(text);
        getActionBar().setTitle(R.string.biz_about_title);
        getActionBar().setShowBackDivider(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCreated();
    }

    /**
     * Drops the view references so the fragment keeps none of the old view hierarchy;
     * onViewCreated binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        wholeSpaceView = null;
        introductionView = null;
        logoView = null;
        versionView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        versionView = (TextView) view.findViewById(R.id.version_info);
        logoView = (ImageView) view.findViewById(R.id.netease_logo);
        introductionView = (ImageView) view.findViewById(R.id.introduction);
        wholeSpaceView = view.findViewById(R.id.whole_space);
    }
}
