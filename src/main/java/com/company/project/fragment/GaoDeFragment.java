/*
 * Shows device locations as map markers, shows a popup with name and time on marker taps, shows
 * the account name, and blinks an alarm label. addOverlay rebuilds every marker and indexes them
 * by device id. moveToDevice and onMarkerClick then use that index to center the map and fill the
 * shared popup. The MapView's lifecycle is forwarded from the fragment's own callbacks, which the
 * map requires. On creation it asks for the fine-location permission if it is missing.
 */
package com.company.project.fragment;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.company.project.R;
import com.company.project.global.JiMiUserManager;
import com.company.project.model.jimimodel.JiMiUser;
import com.company.project.model.jimimodel.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The map tab: a marker for each device, whose name and time a tap shows in a popup, the signed-in
 * user's name, and a blinking alarm mark while the server reports alarms.
 */
public class GaoDeFragment extends Fragment implements AMap.OnMarkerClickListener {

    private MapView mapView;
    private AMap aMap;
    private TextView textAccount;
    private TextView textAlarm;
    private TextView popupText;
    private PopupWindow popupWindow;
    /**
     * Device id to marker. A duplicate id in one list keeps only the last marker here, although
     * both stay on the map.
     */
    private final Map<String, Marker> markers = new HashMap<String, Marker>();

    public static GaoDeFragment newInstance(String param1, String param2) {
        return new GaoDeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gaode, container, false);
        mapView = (MapView) view.findViewById(R.id.map_view);
        // The map needs its own onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        textAccount = (TextView) view.findViewById(R.id.text_account);
        textAlarm = (TextView) view.findViewById(R.id.text_alarm);
        // One TextView and PopupWindow are reused for every marker, so only one popup is ever
        // shown at a time.
        popupText = new TextView(getActivity());
        popupText.setBackgroundColor(Color.WHITE);
        popupText.setPadding(24, 24, 24, 24);
        popupWindow = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAccountName();
        if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(getActivity(), "地图需要定位权限", 100, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map's own resume, pause, save and destroy calls must follow the fragment's, or the
        // map stops drawing or leaks.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is closed before the map is destroyed, so it does not outlive its anchor view.
        popupWindow.dismiss();
        mapView.onDestroy();
    }

    public void addOverlay(List<Location> locations) {
        addOverlay(locations, true);
    }

    /** Puts a marker on each device in place of the old ones; moveCamera centres the first. */
    public void addOverlay(List<Location> locations, boolean moveCamera) {
        // Clears every overlay and the index, so markers from earlier calls are replaced rather
        // than added to.
        aMap.clear();
        markers.clear();
        for (Location location : locations) {
            markers.put(location.getDeviceId(), aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLat(), location.getLng()))
                    .title(location.getDeviceName())
                    .snippet(location.getGpsTime())));
        }
        if (moveCamera && !locations.isEmpty()) {
            // Centers on the first location's marker at zoom 12. If a later entry has the same
            // device id, the index holds that later marker, so the camera goes to its position. An
            // empty list leaves the camera where it is.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(locations.get(0).getDeviceId()).getPosition(), 12));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        popupText.setText(marker.getTitle() + "\n" + marker.getSnippet());
        popupWindow.showAtLocation(mapView, Gravity.CENTER, 0, 0);
        // Returning true marks the click as handled, so the map's own response to the tap does not
        // also run.
        return true;
    }

    /** Centres the map on the device and shows its popup. */
    public void moveToDevice(String deviceId) {
        // An unknown device id does nothing: no camera move and no popup.
        Marker marker = markers.get(deviceId);
        if (marker != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            onMarkerClick(marker);
        }
    }

    public PopupWindow getPopWindows() {
        return popupWindow;
    }

    public void setAccountName() {
        JiMiUser user = JiMiUserManager.getInstance().getCurrentUser();
        // Shows 未登录 when no user is signed in.
        textAccount.setText(user == null ? "未登录" : user.getUserName());
    }

    public void startFlick() {
        // The visibility guard keeps repeated calls from restarting the blink while it is already
        // running.
        if (textAlarm.getVisibility() != View.VISIBLE) {
            textAlarm.setVisibility(View.VISIBLE);
            // Alpha goes from 1 to 0 over 500 ms and then reverses without end, so the label fades
            // out and back in once a second.
            AlphaAnimation blink = new AlphaAnimation(1, 0);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            textAlarm.startAnimation(blink);
        }
    }

    public void stopFlick() {
        // Clearing the animation first stops the blink before the label is hidden.
        textAlarm.clearAnimation();
        textAlarm.setVisibility(View.GONE);
    }
}
