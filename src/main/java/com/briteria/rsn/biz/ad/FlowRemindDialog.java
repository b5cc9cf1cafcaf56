package com.briteria.rsn.biz.ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.DefaultDialogFragment;
import com.briteria.util.pref.MyPreferenceManager;

public class FlowRemindDialog extends DefaultDialogFragment {

    /**
     * Confirm handler: saves the checkbox under "flowremind", so a ticked box stops AdFragment
     * asking again on mobile networks, then resumes the splash countdown.
     */
    class FlowRemindClickListener implements DialogInterface.OnClickListener {

        final FlowRemindDialog owner;

        final CheckBox checkBox;

        FlowRemindClickListener(FlowRemindDialog owner, CheckBox checkBox) {
            this.owner = owner;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i) {
            MyPreferenceManager.writeBoolean(owner.getActivity(), "flowremind",
                    checkBox.isChecked());
            // The target must be an AdFragment set through setTargetFragment, as
            // AdFragment.showFlowRemindDialog does; any other target fails the cast.
            AdFragment fragment = (AdFragment) owner.getTargetFragment();
            fragment.startCountdown();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getActivity()).inflate(
                R.layout.biz_ad_flowremind_dialog_layout, null);
        CheckBox checkBox = (CheckBox) mView
                .findViewById(R.id.biz_ad_flowremind_checkbox);
        // Exit and cancel both finish the activity, so the splash only continues through the
        // confirm button.
        return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(getResources().getString(R.string.biz_ad_flowremind_title))
                .setView(mView)
                .setPositiveButton(R.string.biz_ad_flowremind_exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                getActivity().finish();
                            }
                        })
                .setNegativeButton(R.string.biz_ad_flowremind_ok,
                        new FlowRemindClickListener(this, checkBox))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                }).create();

    }

}
