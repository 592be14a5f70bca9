/*
 * Shows unread message counts by type when a user is signed in, or a login prompt otherwise. The
 * last counts are cached, so a later switchContainer call redraws them. Both public methods are
 * safe to call before the view exists: they keep the data and skip the drawing.
 */
package com.company.project.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.project.R;
import com.company.project.activity.LoginActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.model.jimimodel.AlarmMsg;

/** The messages tab: the unread count of each type when signed in, else a prompt to log in. */
public class CommunicationFragment extends Fragment {

    private TextView textUnread;
    private View loginPrompt;
    /**
     * Keeps the last counts passed in, so they survive a view rebuild and a sign-in change.
     */
    private AlarmMsg alarmMsg;

    /**
     * Both parameters are ignored; the fragment takes no arguments.
     */
    public static CommunicationFragment newInstance(String param1, String param2) {
        return new CommunicationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication, container, false);
        textUnread = (TextView) view.findViewById(R.id.text_unread);
        loginPrompt = view.findViewById(R.id.ll_login_prompt);
        view.findViewById(R.id.btn_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        // Draws the initial state, including any counts received before the view existed.
        switchContainer();
        return view;
    }

    /** Shows the unread counts when a user is signed in, else the prompt to log in. */
    public void switchContainer() {
        // textUnread is null until onCreateView, so calls made before then do nothing.
        if (textUnread != null) {
            boolean signedIn = JiMiUserManager.getInstance().getCurrentUser() != null;
            textUnread.setVisibility(signedIn ? View.VISIBLE : View.GONE);
            loginPrompt.setVisibility(signedIn ? View.GONE : View.VISIBLE);
            updateUnReadInfo(alarmMsg);
        }
    }

    public void updateUnReadInfo(AlarmMsg alarmMsg) {
        // Stored before the view check, so counts that arrive early are shown once the view is
        // built.
        this.alarmMsg = alarmMsg;
        if (textUnread != null) {
            // A null message is drawn as a blank AlarmMsg, and count turns its missing values into
            // 0. For example, ALARM 3 with SOS null shows "报警：3" and "SOS：0".
            AlarmMsg msg = alarmMsg == null ? new AlarmMsg() : alarmMsg;
            textUnread.setText("报警：" + count(msg.getALARM()) + "\nSOS：" + count(msg.getSOS())
                    + "\n通知一：" + count(msg.getTZLX1()) + "\n通知二：" + count(msg.getTZLX2())
                    + "\n通知三：" + count(msg.getTZLX3()));
        }
    }

    /**
     * Unboxes safely: null becomes 0, so a missing count never throws.
     */
    private static int count(Integer number) {
        return number == null ? 0 : number;
    }
}
