/*
 * Lets a developer view and replace the server address. The field is filled from
 * SystemInfo.getUpdateUrl when the view is made. The save button writes or removes the server_url
 * preference, confirms the address now in effect and closes the host activity.
 */
package com.briteria.rsn.biz.pc.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

/**
 * Developer options (reached by the hidden entry of the person centre): shows and changes the
 * server the app talks to (the "server_url" setting); an empty entry returns to the default.
 */
public class NetChangeFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated and read only on save, so onClick relies on the view having been
     * created.
     */
    private EditText urlEdit;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.biz_plugin_net_change_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBar().setTitle(R.string.biz_plugin_netchange_title);
        getActionBar().setShowBackDivider(true);
        urlEdit = (EditText) view.findViewById(R.id.biz_plugin_net_url);
        urlEdit.setText(SystemInfo.getUpdateUrl(getActivity()));
        view.findViewById(R.id.biz_plugin_net_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed first, so input of only spaces counts as empty and removes the preference.
        String url = urlEdit.getText().toString().trim();
        if (url.length() == 0) {
            MyPreferenceManager.remove(getActivity(), SystemInfo.PREF_SERVER_URL);
        } else {
            MyPreferenceManager.writeString(getActivity(), SystemInfo.PREF_SERVER_URL, url);
        }
        // Read back after the write, so the toast shows the address getUpdateUrl now yields,
        // including the default after a removal.
        MyToast.toastString(getActivity(), getString(R.string.biz_plugin_net_saved, SystemInfo.getUpdateUrl(getActivity())));
        getActivity().finish();
    }
}
