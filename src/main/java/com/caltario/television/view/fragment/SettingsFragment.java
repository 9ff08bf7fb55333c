/*
 * Shows a switch for the notification setting. It reads the stored "notification_onoff" flag
 * through PreferenceHelper to set the switch's initial state, and writes each toggle straight back
 * under the same key.
 */
package com.caltario.television.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.caltario.television.R;
import com.caltario.television.controller.utils.PreferenceHelper;

public class SettingsFragment extends Fragment {

    private Switch notificationSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        final PreferenceHelper helper = new PreferenceHelper(getActivity());

        notificationSwitch = view.findViewById(R.id.notification);
        boolean isOn = helper.getBoolean("notification_onoff");
        // setChecked runs before the listener is attached, so setting the initial state is not
        // written back as a change.
        notificationSwitch.setChecked(isOn);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                helper.putBoolean("notification_onoff", isChecked);
            }
        });

        return view;
    }
}
