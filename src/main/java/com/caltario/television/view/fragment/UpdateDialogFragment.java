/*
 * Shows a non-cancelable update prompt built from an AppUpdateInfo that offers to update now,
 * dismiss, or postpone. onCreateDialog inflates and wires the layout. A stored force_update flag
 * of 1 hides the postpone button. Updating clears every stored preference, opens the info's URL in
 * whatever app handles it, and finishes the host activity. Postponing records ignore_update and
 * moves on to HomeActivity.
 */
package com.caltario.television.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUpdateInfo;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.caltario.television.view.HomeActivity;

public class UpdateDialogFragment extends DialogFragment {

    private Button btnCancel;
    private Button btnUpdate;
    private Button btnLater;
    private TextView oldVersion;
    private TextView newVersion;
    private TextView updateDesc;
    /**
     * Supplied through the constructor and read in onCreateDialog for the new version, the
     * description and the URL.
     */
    private AppUpdateInfo mInfo;

    public UpdateDialogFragment(AppUpdateInfo info){
        mInfo = info;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_update_dialog, null);
        oldVersion = v.findViewById(R.id.old_version);
        newVersion = v.findViewById(R.id.new_version);
        updateDesc = v.findViewById(R.id.update_desc);
        btnCancel = v.findViewById(R.id.btn_cancel_splash);
        btnUpdate = v.findViewById(R.id.btn_search_archive);
        btnLater = v.findViewById(R.id.btn_update_later);
        PreferenceHelper prefs = new PreferenceHelper(getActivity());
        // Defaults to 0 when unset, so the postpone button stays visible unless the flag is
        // exactly 1.
        int force = prefs.getInt("force_update", 0);
        if (force == 1){
            btnLater.setVisibility(View.INVISIBLE);
        }
        oldVersion.setText("1.1");
        newVersion.setText(mInfo.getNewVersion());
        updateDesc.setText(mInfo.getUpdateDesc());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; the host activity keeps running.
                dismiss();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Preferences are cleared before the URL is opened, so stored flags such as
                    // ignore_update are already gone if the launch throws.
                    prefs.clearAll();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mInfo.getUrl()));
                    startActivity(i);
                    getActivity().finish();
                } catch (Exception e){

                }
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    prefs.putBoolean("ignore_update", true);
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                    getActivity().finish();
                    // Runs after finish, so the activity leaves with the enter and exit animations
                    // instead of the default transition.
                    getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
                } catch (Exception e){

                }
            }
        });



        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        // With cancel disabled, back presses and outside touches leave the dialog open, so one of
        // the three buttons has to close it.
        setCancelable(false);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
