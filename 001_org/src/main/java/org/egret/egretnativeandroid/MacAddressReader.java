/*
 * Returns the wlan0 hardware address as a string, or the empty string when none is found.
 * getMacAddress first reads the sysfs address file through a shell cat. If that yields nothing, it
 * falls back to getWlan0MacAddress, which looks up the interface through NetworkInterface.
 */
package org.egret.egretnativeandroid;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

public class MacAddressReader {

  public static String getMacAddress(Context context) {
    String macSerial = "";

    try {
      Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
      InputStreamReader ir = new InputStreamReader(pp.getInputStream());
      LineNumberReader input = new LineNumberReader(ir);

      String line = "";
      // The loop reads at most one line: a non-null first line ends it, and a null first line ends
      // it on the next pass.
      do {
        if (line == null) {
          break;
        }
        line = input.readLine();
      } while (line == null);

      if (line != null) {
        macSerial = line.trim();
      }
      input.close();
      pp.destroy();
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (macSerial.isEmpty()) {
      macSerial = getWlan0MacAddress();
    }

    return macSerial;
  }

  public static String getWlan0MacAddress() {
    try {
      Iterator<NetworkInterface> iterator =
          Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

      while (iterator.hasNext()) {
        NetworkInterface intf = iterator.next();
        if (intf.getName().equalsIgnoreCase("wlan0")) {
          byte[] mac = intf.getHardwareAddress();
          // An interface without a readable address ends the search with an empty result.
          if (mac == null) {
            return "";
          }

          StringBuilder buf = new StringBuilder();
          for (byte aMac : mac) {
            // Each byte becomes two uppercase hex digits and a colon. For example, {0x0A, 0xFF}
            // gives "0A:FF:", and the trailing colon is removed below.
            buf.append(String.format("%02X:", aMac));
          }

          if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
          }

          return buf.toString();
        }
      }
    } catch (Exception e) {
      ;
    }

    return "";
  }
}
