/*
 * Gives the same strongest-first ordering for the scanning SDK's beacon type, reading each RSSI as
 * a float through the RSSI value index. For example, -40 sorts before -80.
 */
package o3.vault.MinewBeacon;

import com.minew.beacon.BeaconValueIndex;

import java.util.Comparator;

public class UserRssiScan implements Comparator<com.minew.beacon.MinewBeacon> {
	public int compare(com.minew.beacon.MinewBeacon m1, com.minew.beacon.MinewBeacon m2) {
		float rssi1 = m1.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getFloatValue();
		float rssi2 = m2.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_RSSI).getFloatValue();

		if (rssi1 < rssi2) {
			return 1;
		} else if (rssi1 == rssi2) {
			return 0;
		} else {
			return -1;
		}
	}
}
