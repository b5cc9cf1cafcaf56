/*
 * Shows a centered, full-width notice dialog over a half-dimmed screen, filling its title and text
 * from the fragment arguments and passing button taps on to the target fragment, cast to
 * AdFragment. The "type" argument decides which buttons stay visible, and a missing type counts as
 * a non-update notice. Each toggle of the checkbox writes its state, together with the version and
 * text it was bound with, to shared preferences. A target fragment of type AdFragment must be set
 * before a button is tapped.
 */
package com.briteria.rsn.biz.ad;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.DefaultDialogFragment;
import com.briteria.util.pref.MyPreferenceManager;

public class NoticeDialogFragment extends DefaultDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the default dialog frame and the fullscreen theme removes the
        // title bar, so only the inflated layout is drawn.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar_Fullscreen);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // 点击边缘不取消
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // A dim amount of 0.5 darkens the screen behind the dialog by half, and it applies only
        // because FLAG_DIM_BEHIND is added next.
        window.getAttributes().dimAmount = 0.5f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        // The width matches the screen and the height wraps the content, while the transparent
        // background lets the layout draw its own background.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view to its window
        // itself.
        return inflater.inflate(R.layout.biz_ad_notice_layout, container, false);
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle extras = getArguments();

        // With no arguments, no text is set and no listener is attached, so every button stays
        // visible and does nothing.
        if (extras != null) {

            String app_version = extras.getString("app_version");
            String title = extras.getString("title");
            String content = extras.getString("content");
            final String type = extras.getString("type");

            TextView title_tv = (TextView) v.findViewById(R.id.version_dialog_title);

            TextView content_tv = (TextView) v.findViewById(R.id.version_dialog_content);

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.n_checkbox);

            View update = v.findViewById(R.id.n_udpate);
            View ok = v.findViewById(R.id.n_ok);
            View cancel = v.findViewById(R.id.n_cancel);

            // An update notice shows only the update button, any other notice only the ok button
            if ("update".equals(type)) {
                ok.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);

            } else {
                update.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);

            }


            title_tv.setText(title);
            content_tv.setText(content);

            // The version and content are captured now, so the stored values describe the notice
            // currently on screen.
            checkBox.setOnCheckedChangeListener(new NeverShowCheckListener(this, app_version, content));

            update.setOnClickListener(new UpdateClickListener(this));

            ok.setOnClickListener(new OkClickListener(this));
            cancel.setOnClickListener(new CancelClickListener(this));
        }
    }

    class NeverShowCheckListener implements CompoundButton.OnCheckedChangeListener {


        final NoticeDialogFragment fragment;
        final String version;
        final String content;


        NeverShowCheckListener(NoticeDialogFragment fragment, String version, String content) {
            this.fragment = fragment;
            this.version = version;
            this.content = content;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences sp = MyPreferenceManager.getSharedPreferences(fragment.getActivity());
            SharedPreferences.Editor edit = sp.edit();
            // Each change overwrites all three keys, and unchecking stores false but still
            // rewrites version and notice.
            edit.putBoolean("tip_never", isChecked);
            edit.putString("version", version);
            edit.putString("notice", content);
            // commit writes synchronously before returning, and its result is ignored.
            edit.commit();
        }
    }

    /**
     * Asks the target to start the update service and then show the downloading toast, and nothing
     * here dismisses the dialog.
     */
    class UpdateClickListener implements View.OnClickListener {


        final NoticeDialogFragment fragment;

        UpdateClickListener(NoticeDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {

            ((AdFragment) fragment.getTargetFragment()).startUpdateService();
            ((AdFragment) fragment.getTargetFragment()).showDownloadingToast();
        }
    }

    class OkClickListener implements View.OnClickListener {

        final NoticeDialogFragment fragment;

        OkClickListener(NoticeDialogFragment fragment) {
            this.fragment = fragment;
        }


        @Override
        public void onClick(View v) {
            ((AdFragment) fragment.getTargetFragment()).navigateToMain();

        }
    }
    /**
     * Performs the same navigation to main as the ok button.
     */
    class CancelClickListener implements View.OnClickListener {

        final NoticeDialogFragment fragment;

        CancelClickListener(NoticeDialogFragment fragment) {
            this.fragment = fragment;
        }


        @Override
        public void onClick(View v) {
            ((AdFragment) fragment.getTargetFragment()).navigateToMain();

        }
    }
}
