/*
 * Shows the current user's name and a link to the user's details. It also binds the vibration and
 * sound switches to stored settings, so every toggle is saved immediately and survives restarts.
 */
package com.company.project.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.activity.UserInfoActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.model.LocalConfig;
import com.company.project.model.jimimodel.JiMiUser;

/**
 * The Me tab: the user's name, the way to the user's details, and the vibration and sound
 * switches, saved as the settings 震动 and 声音 ("1" on, "0" off) that MainActivity's alerts read.
 */
public class MineFragment extends Fragment {

    private TextView textUserName;

    public static MineFragment newInstance(String param1, String param2) {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        textUserName = (TextView) view.findViewById(R.id.text_user_name);
        view.findViewById(R.id.btn_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
            }
        });
        // The setting names must stay identical to those read elsewhere, or a switch saves to a
        // setting nobody reads.
        bindSwitch((CompoundButton) view.findViewById(R.id.switch_vibrate), "震动");
        bindSwitch((CompoundButton) view.findViewById(R.id.switch_sound), "声音");
        setUserName();
        return view;
    }

    private void bindSwitch(CompoundButton button, final String name) {
        // The switch starts on only when the stored value is exactly "1". Any other value,
        // including a missing setting, starts it off.
        button.setChecked("1".equals(LocalConfig.get(name)));
        // The listener is attached after setChecked, so setting the initial state does not write
        // the setting back.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Every toggle is written at once, as "1" or "0".
                LocalConfig.set(name, checked ? "1" : "0");
            }
        });
    }

    public void setUserName() {
        // Does nothing before onCreateView, so it is safe to call from outside at any time.
        if (textUserName != null) {
            JiMiUser user = JiMiUserManager.getInstance().getCurrentUser();
            // Shows an empty name when no user is signed in.
            textUserName.setText(user == null ? "" : user.getUserName());
        }
    }
}
