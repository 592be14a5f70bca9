/*
 * Lists the user's devices and filters them by search text. A long press on a device opens a
 * confirmation dialog, and a confirmed dialog unbinds that device. Every server call goes through
 * the host MainActivity: request 68 with the keyword, and request 12 with a device id. Results
 * come back through loadDataNew.
 */
package com.company.project.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.company.project.R;
import com.company.project.activity.MainActivity;
import com.company.project.model.DeviceStatus;
import com.company.project.model.jimimodel.Device;
import com.company.project.utils.OrdinaryDialog;

import java.util.ArrayList;
import java.util.List;

/** The devices of a user who manages them: search by id or name, and a long press unbinds one. */
public class ListFragment extends Fragment {

    private EditText editSearch;
    private ListView listDevice;
    /**
     * Kept in the same order as the adapter rows, so a long-press position indexes the matching
     * device.
     */
    private List<Device> devices = new ArrayList<Device>();

    public static ListFragment newInstance() {
        return new ListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        editSearch = (EditText) view.findViewById(R.id.edit_search);
        listDevice = (ListView) view.findViewById(R.id.list_device);
        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestList();
            }
        });
        listDevice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
                confirmUnbind(devices.get(position));
                return true;
            }
        });
        // Asks for the list as soon as the view exists, using the search text, which starts empty.
        requestList();
        return view;
    }

    /** Asks MainActivity for the devices that match the search box (request 68). */
    public void requestList() {
        // editSearch is null before the view is built, so early calls are ignored. The host must
        // be a MainActivity, because of the cast.
        if (editSearch != null) {
            ((MainActivity) getActivity()).request(68, editSearch.getText().toString());
        }
    }

    public void loadDataNew(DeviceStatus deviceStatus, String keyword) {
        // Replaces the list held for long presses before the rows are rebuilt, keeping the two
        // aligned.
        devices = deviceStatus.getDevices();
        List<String> rows = new ArrayList<String>();
        for (Device device : devices) {
            // Each row reads name（id）status. For example, device "A" with id "123" that is online
            // shows as "A（123）在线".
            rows.add(device.getDeviceName() + "（" + device.getDeviceId() + "）" + (device.isOnline() ? "在线" : "离线"));
        }
        listDevice.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    private void confirmUnbind(final Device device) {
        OrdinaryDialog dialog = new OrdinaryDialog(getActivity(), new OrdinaryDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                // Only a confirmation dismisses the dialog and sends the unbind request.
                if (confirm) {
                    // Request 12 carries the device id as its parameter.
                    dialog.dismiss();
                    ((MainActivity) getActivity()).request(12, device.getDeviceId());
                }
            }
        });
        dialog.setContent("确定解绑设备" + device.getDeviceName() + "吗？");
        dialog.setShowCancel(true);
        dialog.show();
    }

    /**
     * Reads editSearch, so it must only be called after the view exists.
     */
    public void hideSoftInput(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }
}
