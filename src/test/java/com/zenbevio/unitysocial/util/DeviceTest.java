/*
 * Checks two things under Robolectric's application context: that DeviceInfo gates the wifi state
 * on its permission, and that DeviceIdentifier returns a stable ID, preferring ANDROID_ID once the
 * device has one.
 */
package com.zenbevio.unitysocial.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void wifiIsLeftOutUntilItsPermissionIsGranted() {
        // Before the grant the answer is null; after it, a Boolean of either value.
        assertNull(new DeviceInfo(context).isWifiConnected());

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertNotNull(new DeviceInfo(context).isWifiConnected());
    }

    @Test
    public void deviceIdIsStableAndPrefersAndroidId() {
        // Whichever source supplies the ID, two calls return the same value.
        String id = DeviceIdentifier.getId(context);
        assertNotNull(id);
        assertEquals(id, DeviceIdentifier.getId(context));

        // Once ANDROID_ID is set, it is returned instead of any stored UUID.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        assertEquals("android-id-1", DeviceIdentifier.getId(context));
    }
}
