/*
 * Reads device and app facts from the Android framework through one Context and the PackageManager
 * taken from it. Package info is looked up again on each version call, not cached. The
 * permission-gated facts check the grant before touching a service and return null without it, so
 * those callers see three states: true, false or unknown.
 */
package com.zenbevio.unitysocial.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the device and the app, read from the Android framework. A method returns null where
 * its fact can't be had: no such service, a permission not granted, or no package info.
 */
public class DeviceInfo {
    /**
     * Kept for resources, system services and permission checks; the PackageManager below is
     * fetched once in the constructor and reused by every feature and package lookup.
     */
    private final Context context;
    private final PackageManager packageManager;

    public DeviceInfo(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public Integer getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        // The int versionCode is boxed to Integer; null comes only from a failed package lookup.
        return info == null ? null : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for the basic PackageInfo with no optional sections;
            // NameNotFoundException is the only failure caught and becomes null.
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException exception) {
            return null;
        }
    }

    public Boolean hasNfc() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public Boolean hasTelephony() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The network operator's name, or null without a telephony service or a known operator.
     */
    public String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        String carrier = telephonyManager.getNetworkOperatorName();
        // An empty operator name is turned into null, so callers see a single value for unknown.
        return carrier == null || carrier.isEmpty() ? null : carrier;
    }

    public Boolean isWifiConnected() {
        // Without ACCESS_NETWORK_STATE the answer is null, meaning unknown, not false; DeviceTest
        // checks this.
        if (!isGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing wifi NetworkInfo counts as not connected, so past the two checks above the
        // result is never null.
        return wifiInfo != null && wifiInfo.isConnected();
    }

    public Boolean isBluetoothEnabled() {
        // Null here covers three cases: no BLUETOOTH permission, no BluetoothManager, or no
        // adapter; otherwise the result is the adapter's on/off state.
        if (!isGranted(Manifest.permission.BLUETOOTH)) {
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return adapter == null ? null : adapter.isEnabled();
    }

    /**
     * "ble" for Bluetooth Low Energy, "classic" for Bluetooth without it, "none" without Bluetooth.
     */
    public String getBluetoothVersion() {
        // Checked before FEATURE_BLUETOOTH, so a device reporting both features is labelled "ble".
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return "ble";
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            return "classic";
        }
        return "none";
    }

    private boolean isGranted(String permission) {
        // Passes when either the calling process or this app holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
