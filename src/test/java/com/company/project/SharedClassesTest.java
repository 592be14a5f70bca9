package com.company.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.company.project.base.BaseActivity;
import com.company.project.global.JiMiUserManager;
import com.company.project.global.ResultJson;
import com.company.project.global.ResultListJson;
import com.company.project.model.jimimodel.Device;
import com.company.project.model.jimimodel.JiMiUser;
import com.company.project.model.jimimodel.Location;
import com.company.project.server.RequestManager;
import com.orm.SugarRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class SharedClassesTest extends AppTest {

    /** A screen whose request 1 fails and whose request 2 answers "done". */
    public static class ProbeActivity extends BaseActivity {
        Thread successThread;

        @Override
        public Object doInBackground(int requestCode, String param) throws Exception {
            if (requestCode == 1) {
                throw new IOException("down");
            }
            return "done";
        }

        @Override
        public void onSuccess(int requestCode, Object result) {
            super.onSuccess(requestCode, result);
            successThread = Thread.currentThread();
        }
    }

    @Test
    public void aFailedRequestToastsTheErrorAndSkipsOnSuccess() throws Exception {
        ProbeActivity probe = launch(ProbeActivity.class);
        probe.request(1);
        awaitToast("请求失败：java.io.IOException: down");
        assertNull(probe.successThread);
    }

    @Test
    public void aRequestFromAnotherThreadReportsOnTheMainThread() throws Exception {
        ProbeActivity probe = launch(ProbeActivity.class);
        Thread timer = new Thread(() -> probe.request(2));
        timer.start();
        timer.join();
        await(() -> probe.successThread != null);
        assertSame(Looper.getMainLooper().getThread(), probe.successThread);
    }

    @Test
    public void theRequestManagerReadsTypedDataAndThrowsWhenTheServerIsDown() throws Exception {
        RequestManager manager = new RequestManager();
        ResultJson login = manager.getResultSync("LocationService/api.Servlet?method=Login&userId=manager&userPwd=Track2026", JiMiUser.class);
        assertEquals(0, login.getCode());
        assertEquals("13800000001", ((JiMiUser) login.getData()).getPhoneNo());
        ResultJson wrong = manager.getResultSync("LocationService/api.Servlet?method=Login&userId=manager&userPwd=x", JiMiUser.class);
        assertEquals("用户名或密码错误", wrong.getMessage());
        ResultListJson devices = manager.getResultListSync("LocationService/api.Servlet?method=GetDevices&userId=manager", Device.class);
        assertEquals("D002", ((Device) devices.getData().get(1)).getDeviceId());
        ResultListJson locations = manager.postResultListSync("LocationService/api.Servlet?method=GetFinalLocations",
                "{\"deviceIds\":\"D002\"}", Location.class);
        assertEquals(31.2304, ((Location) locations.getData().get(0)).getLat(), 1e-9);
        server.stop();
        assertThrows(IOException.class, () -> manager.getResultSync("LocationService/api.Servlet?method=GetDevices", Device.class));
    }

    @Test
    public void signingOutForgetsTheUserAndRemoveUsersDeletesTheSavedOnes() {
        signIn("manager");
        assertEquals("manager", JiMiUserManager.getInstance().getCurrentUseUserId());
        JiMiUserManager.getInstance().signOut();
        assertNull(JiMiUserManager.getInstance().getCurrentUser());
        assertEquals(1, SugarRecord.count(JiMiUser.class));
        JiMiUserManager.getInstance().removeUsers();
        assertEquals(0, SugarRecord.count(JiMiUser.class));
    }
}
