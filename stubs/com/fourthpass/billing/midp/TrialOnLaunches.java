/*
 * Stand-in for the billing SDK's launch-counted trial, which can't be had here. It counts
 * launches in a record store of its own and answers expired once LAUNCHES launches are used up,
 * showing a plain Alert. It knows no purchase: nothing lets a launch past the limit.
 */
package com.fourthpass.billing.midp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class TrialOnLaunches {

	public static final int LAUNCHES = 10;

	static final String STORE = "trial";

	private static boolean checked = false;

	/**
	 * Counts this launch, once a run, and answers true when the trial's launches are used up.
	 * Any failure of the store counts as used up.
	 */
	public static boolean expirationOnLaunches(MIDlet midlet) {
		if (checked) {
			return false;
		}
		int used = LAUNCHES;
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			if (rs.getNumRecords() == 0) {
				used = 0;
			} else {
				used = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
			}
			if (used < LAUNCHES) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				new DataOutputStream(baos).writeInt(used + 1);
				byte[] data = baos.toByteArray();
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			used = LAUNCHES;
		}
		if (used >= LAUNCHES) {
			Alert alert = new Alert("Trial", "The trial has ended.", null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(midlet).setCurrent(alert);
			return true;
		}
		return false;
	}

	public static void setIsCheckedExpiration() {
		checked = true;
	}
}
