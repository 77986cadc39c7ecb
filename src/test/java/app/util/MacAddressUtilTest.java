/*
 * Compares MacAddressUtil with the address files the test reads itself under /sys/class/net, so
 * the expected values follow the machine running the tests.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MacAddressUtilTest {
    /**
     * The value the test expects for a device whose address file does not exist.
     */
    private static final String NONE = "00:00:00:00:00:00";

    private static String addressOf(String device) throws Exception {
        File file = new File("/sys/class/net/" + device + "/address");
        // trim drops the line break that ends the file's content before comparing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim() : NONE;
    }

    @Test
    public void macIsEthernetsElseWifisElseZeros() throws Exception {
        String ethernet = addressOf("eth0");
        String wifi = addressOf("wlan0");
        assertEquals(ethernet, MacAddressUtil.getEthernetMac());
        assertEquals(wifi, MacAddressUtil.getWifiMac());
        // The Ethernet address wins unless it equals NONE; then the Wi-Fi address is expected,
        // even if that is NONE too.
        assertEquals(NONE.equals(ethernet) ? wifi : ethernet, MacAddressUtil.getMacAddress());
    }

    @Test
    public void encodesBase64AsAndroidsDefault() {
        // The expected text ends in a line break, and empty input gives an empty string.
        assertEquals("MDI6ZmM6MDA6MDA6MDA6MDE=\n", MacAddressUtil.encodeBase64("02:fc:00:00:00:01"));
        assertEquals("", MacAddressUtil.encodeBase64(""));
    }
}
