package com.company.project.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.company.project.AppTest;
import com.company.project.R;
import com.company.project.fragment.GaoDeFragment;
import com.company.project.model.LocalConfig;
import com.company.project.view.LoadDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import trackerstub.TrackerServer;

public class MainActivityTest extends AppTest {

    private static List<Marker> markers(MainActivity main) {
        return ((MapView) main.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
    }

    private static GaoDeFragment map(MainActivity main) {
        return (GaoDeFragment) main.getFragments().get(0);
    }

    private static String popup(MainActivity main) {
        return map(main).getPopWindows().isShowing() ? ((TextView) map(main).getPopWindows().getContentView()).getText().toString() : "";
    }

    private static int rows(MainActivity main, int id) {
        ListView list = main.findViewById(id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private MainActivity signedIn(String userId) {
        signIn(userId);
        return launch(MainActivity.class);
    }

    /** Signed in as the manager with an unread alarm of D001, on the messages tab once the map flashes. */
    private MainActivity alarmed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server.messages.add(TrackerServer.map("deviceId", "D001", "type", "ALARM", "read", false));
        MainActivity main = signedIn("manager");
        await(() -> shown(main, R.id.text_alarm));
        click(main, R.id.rl_message);
        return main;
    }

    @Test
    public void signedOutTheListTabOffersTheLogin() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_find_list);
        press(ShadowDialog.getLatestDialog(), "确定");
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsSwitchAndBackClosesThePopupThenConfirmsTheExit() throws Exception {
        MainActivity main = signedIn("manager");
        click(main, R.id.rl_me);
        assertTrue(main.getFragments().get(3).isVisible());
        click(main, R.id.ll);
        await(() -> markers(main).size() == 1);
        map(main).onMarkerClick(markers(main).get(0));
        main.onBackPressed();
        assertFalse(map(main).getPopWindows().isShowing());
        main.onBackPressed();
        press(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aForcedNewerReleaseShowsTheDialogThatFinishesTheApp() throws Exception {
        server.releases.add(TrackerServer.map("softType", "APP1", "releaseVersion", "2.1.", "forceFlag", "1", "releaseDate", "2026-11-01"));
        synchronized (server) { // holds the answer until the loading dialog shows
            LoadDialog.show(launch(MainActivity.class));
        }
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        server.releases.add(TrackerServer.map("softType", "APP1", "releaseVersion", "2.1.70", "forceFlag", "1",
                "remarks", "必须升级", "releaseDate", "2026-12-01", "releaseContent", "修复问题"));
        MainActivity main = launch(MainActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void devicesAreMarkedShownOnTapAndRefreshedWithoutMovingTheCamera() throws Exception {
        MainActivity main = signedIn("manager");
        assertEquals("王经理", text(main, R.id.text_account));
        await(() -> markers(main).size() == 1);
        map(main).onMarkerClick(markers(main).get(0));
        assertEquals("一号车\n2026-12-15 08:00:00", popup(main));
        MapView mapView = main.findViewById(R.id.map_view);
        LatLng camera = mapView.getMap().getCameraPosition().target;
        server.devices.get("D001").put("gpsTime", "2026-12-15 09:00:00");
        main.request(22);
        await(() -> markers(main).get(0).getSnippet().equals("2026-12-15 09:00:00"));
        assertEquals(camera, mapView.getMap().getCameraPosition().target);
    }

    @Test
    public void aUserWithoutDevicesIsToldSoAndGetsAnEmptyMap() throws Exception {
        MainActivity main = signedIn("13800000003");
        awaitToast("该账户下没有设备");
        assertTrue(markers(main).isEmpty());
    }

    @Test
    public void alarmsFlashAlertAndCountUntilTheyAreRead() throws Exception {
        LocalConfig.set("震动", "1");
        LocalConfig.set("声音", "1");
        server.messages.add(TrackerServer.map("deviceId", "D002", "type", "TZLX1", "read", false));
        MainActivity main = alarmed();
        assertTrue(vibrating());
        assertTrue(text(main, R.id.text_unread).contains("报警：1\nSOS：0\n通知一：1"));
        server.messages.forEach(message -> message.put("read", true));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.company.project.UPDATE_MESSAGE_INFO"));
        await(() -> !shown(main, R.id.text_alarm));
        assertFalse(vibrating());
        assertTrue(text(main, R.id.text_unread).contains("通知一：0"));
    }

    @Test
    public void alertsRepeatNoSoonerThanTwentySeconds() throws Exception {
        LocalConfig.set("震动", "1");
        MainActivity main = alarmed();
        assertTrue(vibrating());
        ((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        server.messages.add(TrackerServer.map("deviceId", "D001", "type", "SOS", "read", false));
        main.request(30);
        await(() -> text(main, R.id.text_unread).contains("SOS：1"));
        assertFalse(vibrating());
    }

    @Test
    public void theDeviceListSearchesAndUnbindsOnALongPress() throws Exception {
        MainActivity main = signedIn("manager");
        click(main, R.id.rl_find_list);
        await(() -> rows(main, R.id.list_device) == 2);
        ListView list = main.findViewById(R.id.list_device);
        assertEquals("二号车（D002）离线", list.getAdapter().getItem(1));
        type(main, R.id.edit_search, "二号");
        click(main, R.id.btn_search);
        await(() -> rows(main, R.id.list_device) == 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(ShadowDialog.getLatestDialog(), "确定");
        await(() -> rows(main, R.id.list_device) == 0 && main.deviceIds.equals("D001"));
    }

    @Test
    public void anEndUserSeesTheGroups() throws Exception {
        MainActivity main = signedIn("13800000003");
        click(main, R.id.rl_find_list);
        await(() -> rows(main, R.id.list_neighbor) == 1 && rows(main, R.id.list_realtime) == 1);
        assertEquals("幸福小区（2人）", ((ListView) main.findViewById(R.id.list_neighbor)).getAdapter().getItem(0));
        assertEquals("周末出行（1人）", ((ListView) main.findViewById(R.id.list_realtime)).getAdapter().getItem(0));
    }

    @Test
    public void theMessagesTabPromptsTheLoginUntilAUserSignsIn() throws Exception {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_message);
        assertTrue(shown(main, R.id.ll_login_prompt));
        signIn("manager");
        main.onActivityResult(0, 9, null);
        assertTrue(shown(main, R.id.text_unread));
        assertFalse(shown(main, R.id.ll_login_prompt));
    }

    @Test
    public void theMeTabShowsTheUserAndSavesTheAlertSwitches() throws Exception {
        MainActivity main = signedIn("manager");
        click(main, R.id.rl_me);
        assertEquals("王经理", text(main, R.id.text_user_name));
        click(main, R.id.switch_vibrate);
        click(main, R.id.switch_sound);
        click(main, R.id.switch_sound);
        assertEquals("1", LocalConfig.get("震动"));
        assertEquals("0", LocalConfig.get("声音"));
        click(main, R.id.btn_user_info);
        next(main, UserInfoActivity.class);
    }

    @Test
    public void theMapAsksForLocationAndIsReselectedWhenGranted() throws Exception {
        MainActivity main = launch(MainActivity.class);
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(permissions[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        awaitToast("授权被拒绝无法执行地图");
        click(main, R.id.rl_message);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        main.onRequestPermissionsResult(100, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> map(main).isVisible());
    }

    @Test
    public void resultsOfChildScreensShowADeviceReloadTheDevicesOrOpenTheLogin() throws Exception {
        MainActivity main = signedIn("manager");
        await(() -> markers(main).size() == 1);
        click(main, R.id.rl_message);
        main.onActivityResult(0, 4, new Intent().putExtra("deviceId", "D002"));
        idle();
        assertTrue(map(main).isVisible());
        assertEquals("二号车\n2026-12-14 18:30:00", popup(main));
        server.devices.get("D002").put("userId", "");
        main.onActivityResult(0, 20, null);
        await(() -> main.deviceIds.equals("D001"));
        main.onActivityResult(0, 17, null);
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushedMessageIsShown() throws Exception {
        MainActivity main = launch(MainActivity.class);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "设备上线").putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}"));
        awaitToast("message : 设备上线\nextras : {\"id\":1}\n");
    }
}
