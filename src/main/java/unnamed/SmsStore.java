/*
 * Keeps a small set of SMS syntax strings in a record store. initStore writes the given strings
 * only when the store is empty, so later calls never overwrite them. loadSms reads record n back
 * and, on any failure, returns a built-in fallback for ids 1 to 12, or null for any other id.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SmsStore {
	public static String jarUrl = "http://203.0.113.10/pi8x79/pi.jar";

	/**
	 * A missing store is ignored; other failures are only printed.
	 */
	public static final void deleteStore(final String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException ex) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * RecordStore ids start at 1, so record n holds the string initStore wrote from array index n
	 * - 1. The store is closed on both the success and the failure path.
	 */
	public static final String loadSms(final int n) {
		RecordStore open = null;
		try {
			open = RecordStore.openRecordStore("piSMSSyntax", false);
			final byte[] record = open.getRecord(n);
			open.closeRecordStore();
			Debug.log("Load SMS: " + new String(record));
			return new String(record);
		} catch (Exception ex) {
			try {
				if (open != null) {
					open.closeRecordStore();
				}
			} catch (Exception ex2) {
			}
			switch (n) {
			case 1: {
				return "9001";
			}
			case 2: {
				return "PI VIP";
			}
			case 3: {
				return "9002";
			}
			case 4: {
				return "PI NAP";
			}
			case 5: {
				return "9001";
			}
			case 6: {
				return "PI TAT";
			}
			case 7: {
				return "9001";
			}
			case 8: {
				return "PI BAT";
			}
			case 9: {
				return "9003";
			}
			case 10: {
				return "PI RP";
			}
			case 11: {
				return "9002";
			}
			case 12: {
				return "PI VIP";
			}
			default: {
				return null;
			}
			}
		}
	}

	public static final void initStore(final String[] array) {
		try {
			final RecordStore open = RecordStore.openRecordStore("piSMSSyntax",
					true);
			if (open.getNumRecords() == 0) {
				for (int i = 0; i < array.length; ++i) {
					final byte[] bytes = array[i].getBytes();
					open.addRecord(bytes, 0, bytes.length);
				}
			}
			open.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
