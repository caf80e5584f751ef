/*
 * Tests the app update check and the hand-off to the installer against a local service-broker
 * server on a free port. Each test points the servicebroker.address system property at that server
 * and puts the earlier value back afterwards, since a system property lasts for the whole JVM.
 * Status codes come back through a ResponseListener and are waited for while the main looper runs,
 * and doUpdate's result is read from the activity started on the application.
 */
package net.garvotro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.lansabex.BizAppLauncher.InstallService.AppManagerRequestKey;
import com.lansabex.BizAppLauncher.InstallService.InstallAppInfo;
import com.lansabex.ems.network.RequestBroker;
import com.lansabex.ems.network.ResponseListener;
import com.lansabex.ems.utils.UpdateApplication;
import com.lansabex.mobile.servicebrokerLib.event.ResponseEvent;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

import net.garvotro.mobile.activity.MainActivity;
import net.garvotro.stubs.ServiceBrokerServer;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private static final String ADDRESS = "servicebroker.address";
    private ServiceBrokerServer broker;
    private String previousAddress;

    @Before
    public void startBroker() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports.
        broker = ServiceBrokerServer.start(0);
        previousAddress = System.getProperty(ADDRESS);
        System.setProperty(ADDRESS, "127.0.0.1:" + broker.port());
    }

    @After
    public void stopBroker() {
        broker.stop();
        // A property that was unset before is cleared, because System.setProperty rejects a null
        // value.
        if (previousAddress == null) {
            System.clearProperty(ADDRESS);
        } else {
            System.setProperty(ADDRESS, previousAddress);
        }
    }

    @Test
    public void startOffersTheUpdateAndOkStartsTheInstaller() throws Exception {
        // The portal listens on a fixed port; a BindException from an earlier start in this JVM is
        // ignored inside startPortal.
        TestServers.startPortal();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The update dialog appears only once the check's reply has been handled, so the test
        // polls for it.
        TestServers.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available. Update now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lansabex.BizAppLauncher.InstallService.BizAppInstaller", intent.getComponent().getClassName());
    }

    @Test
    public void newerVersionIsStoredAndDoUpdateHandsItToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        // doUpdate below sends the app info this check leaves behind for the swrkm app id.
        assertEquals("C200", check("com.scic3.ciw.swrkm"));
        UpdateApplication.getInstance(app, null).doUpdate();

        Intent sent = shadowOf(app).getNextStartedActivity();
        // The intent is written to a Parcel and read back, so the extras are checked as a receiver
        // would see them, with only the parcelled fields kept.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader the InstallAppInfo list in the extras could not be
        // unparcelled.
        intent.setExtrasClassLoader(InstallAppInfo.class.getClassLoader());

        assertEquals("com.lansabex.BizAppLauncher", intent.getComponent().getPackageName());
        assertEquals("com.lansabex.BizAppLauncher.InstallService.BizAppInstaller", intent.getComponent().getClassName());
        // NEW_TASK is required here because the activity is started from the application context,
        // not from an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("UpdateApplication", intent.getStringExtra("mReturnIntentName"));
        assertTrue(intent.getBooleanExtra("externalUrl", false));
        ArrayList<InstallAppInfo> list = intent.getParcelableArrayListExtra(AppManagerRequestKey.INTENT_EXTRA_INSTALL_APP_INFO_LIST);
        assertEquals(1, list.size());
        InstallAppInfo info = list.get(0);
        assertEquals("com.scic3.ciw.swrkm", info.getAppId());
        assertEquals("Learning", info.getAppName());
        assertEquals("1.10.0", info.getVersion());
        assertEquals("18874368", info.getFileSize());
        assertEquals("com.scic3.ciw.swrkm", info.getPackageName());
        assertEquals("pass", info.getFileName());
        assertEquals("pass", info.getUrl());
        assertEquals("", info.getIsPrimaryApp());
        assertFalse(info.showPermissionInfo());
        assertFalse(info.ignoreFailure()); // not parcelled
    }

    @Test
    public void sameVersionUnknownAppAndBrokenReply() throws Exception {
        // the manifest's versionName is 1.0.0, as stored for the viewer app
        assertEquals("C201", check("com.scic3.ciw.viewer"));
        // An app id the broker does not know reports C001.
        assertEquals("C001", check("com.example.unknown"));
        int deadPort;
        // Binding port 0 and closing the socket at once leaves a free port with nothing listening
        // on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty(ADDRESS, "127.0.0.1:" + deadPort);
        // With nothing listening at the address, the check reports C002.
        assertEquals("C002", check("com.scic3.ciw.swrkm"));
        // the broker hands on the network error code, not the empty reply
        final String[] reply = new String[1];
        // RequestBroker is called directly to see the raw result data its listener gets for the
        // same dead address.
        new RequestBroker(RuntimeEnvironment.getApplication(), obj -> reply[0] = ((ResponseEvent) obj).getResultData())
                .request("learner01", "checkAppVersion", new ArrayList<NameValuePair>(), false);
        TestServers.waitFor(() -> reply[0] != null);
        // The escaped string is compared exactly, so this JSON's field order and spacing matter.
        assertEquals("{\"errorCode\":\"C000\"}", reply[0]);
    }

    @Test
    public void doUpdateWithoutInfoShowsToast() throws Exception {
        // installAppInfo is static (set is given a null target), so clearing it removes any info
        // left by an earlier check in this JVM.
        Field info = UpdateApplication.class.getDeclaredField("installAppInfo");
        info.setAccessible(true);
        info.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        UpdateApplication.getInstance(app, null).doUpdate();
        // With no info, doUpdate only shows a toast and starts no activity.
        assertEquals("No app info", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs one check through UpdateApplication and returns the status it reports. */
    private static String check(String appId) {
        // The user map passed to getInstance holds only the userId.
        HashMap<String, String> user = new HashMap<>();
        user.put("userId", "learner01");
        final String[] status = new String[1];
        // The listener receives the status code as a String; the cast fails on any other type.
        UpdateApplication.getInstance(RuntimeEnvironment.getApplication(), user).checkUpdate(appId, "UpdateCheckTest",
                new ResponseListener() {
                    @Override
                    public void receive(Object obj) {
                        status[0] = (String) obj;
                    }
                }, false);
        // Waits with the looper running until the listener has fired, or fails with an
        // AssertionError after 15 seconds.
        TestServers.waitFor(() -> status[0] != null);
        return status[0];
    }
}
