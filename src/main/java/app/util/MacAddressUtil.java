/*
 * Reads the device's Ethernet and Wi-Fi hardware addresses by running cat on their sysfs address
 * files, and getMacAddress picks one, preferring Ethernet. Each reader returns the all-zero
 * address string when the file can't be read or prints nothing, and getMacAddress compares against
 * that exact string to decide whether to fall back. encodeBase64 is a separate helper that turns
 * text into Base64.
 */
package app.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class MacAddressUtil {
    public static String encodeBase64(String input) {
        Log.d("zzl", "encodeBase64() called with param: " + input);
        // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output and
        // ends it with a newline, so the returned text carries trailing line-break characters.
        byte[] encrypt = input.getBytes();
        return new String(Base64.encode(encrypt, Base64.DEFAULT));
    }


    public static String getEthernetMac() {
        Log.d("zzl", "getEthernetMac() method started - getting eth0 MAC");

        try {

            Log.d("zzl", "Using Runtime.exec to get eth0 MAC");
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line of output is read; it is null when the command printed nothing
            // to stdout, e.g. when the interface does not exist.
            String macAddress = reader.readLine();
            process.waitFor();
            inputStream.close();
            reader.close();

            if (macAddress != null && !macAddress.trim().isEmpty()) {
                Log.d("zzl", "Returning eth0 MAC from file: " + macAddress.trim());
                // Trimming drops the trailing newline and any spaces, so the value matches other
                // address strings exactly.
                return macAddress.trim();
            }

        } catch (Exception e) {
            Log.e("zzl", "Exception in getEthernetMac(): " + e.getMessage());
            e.getMessage();


        }

        Log.d("zzl", "Could not get eth0 MAC, returning default MAC");
        return "00:00:00:00:00:00";
    }

    public static String getMacAddress() {
        Log.d("zzl", "getMacAddress() method started - combining MAC addresses");

        // Both reads always run, Wi-Fi first, and each starts its own process, even though the
        // Ethernet value wins whenever it is present.
        String macWlan = getWifiMac();
        Log.d("zzl", "WLAN MAC: " + macWlan);

        String macEthernet = getEthernetMac();
        Log.d("zzl", "Ethernet MAC: " + macEthernet);

        // Ethernet is chosen whenever it differs from the zero string; otherwise the Wi-Fi value
        // is returned, and that is itself the zero string when both reads failed.
        if (macEthernet.equals("00:00:00:00:00:00")) {
            if (macWlan.equals("00:00:00:00:00:00")) {
                Log.d("zzl", "Using default MAC address");
                return "00:00:00:00:00:00";
            } else {
                Log.d("zzl", "Using WLAN MAC address");
                return macWlan;
            }
        } else {
            Log.d("zzl", "Using Ethernet MAC address");
            return macEthernet;
        }
    }

    public static String getWifiMac() {
        Log.d("zzl", "getWifiMac() method started - getting wlan0 MAC");

        try {

            Log.d("zzl", "Using Runtime.exec to get wlan0 MAC");
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStream inputStream = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String macAddress = reader.readLine();
            process.waitFor();
            inputStream.close();
            reader.close();

            if (macAddress != null && !macAddress.trim().isEmpty()) {
                Log.d("zzl", "Returning wlan0 MAC from file: " + macAddress.trim());
                return macAddress.trim();
            }

        } catch (Exception e) {
            Log.e("zzl", "Exception in getWifiMac(): " + e.getMessage());
            e.getMessage();


        }

        Log.d("zzl", "Could not get wlan0 MAC, returning default MAC");
        return "00:00:00:00:00:00";
    }
}
