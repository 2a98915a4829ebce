/*
 * Orders beacons by RSSI, strongest first: it returns 1 when the first is weaker, so -50 sorts
 * before -70.
 */
package o3.vault.MinewBeacon;

import com.minew.beaconset.MinewBeacon;

import java.util.Comparator;

public class UserRssi implements Comparator<MinewBeacon> {
    public int compare(MinewBeacon m1, MinewBeacon m2) {
        float rssi1 = m1.getRssi();
        float rssi2 = m2.getRssi();

        if (rssi1 < rssi2) {
            return 1;
        } else if (rssi1 == rssi2) {
            return 0;
        } else {
            return -1;
        }
    }
}
