/*
 * Migrates device identifiers from an IdStore into KeyStorage. update() reads the PRIMARY id and,
 * if it is non-empty, logs a decoded message and writes it to the DIRECT slot. It then reads the
 * SECONDARY id, writes it to QUEUED when non-empty, clears the IdStore and logs again. The static
 * counters are shared between update() and decode(), and their parity picks between paths that
 * perform the same storage steps.
 */
package com.solraria.kaas.core.security.storage.preferences;

import com.solraria.kaas.core.security.controller.storage.IdStore;
import com.solraria.kaas.core.security.controller.storage.KeyStorage;

import android.graphics.PointF;
import android.widget.ExpandableListView;

import com.solraria.kaas.logging.Plop;

import javax.inject.Inject;

public final class DeviceIdUpdater {


	/**
	 * Source of the PRIMARY and SECONDARY ids; it is cleared only after the primary id has been
	 * copied.
	 */
	private final IdStore idSource;
	/**
	 * Destination store: DIRECT receives the primary id and QUEUED receives the secondary id.
	 */
	private final KeyStorage store;

	@Inject
	public DeviceIdUpdater(IdStore idSource,
						   KeyStorage store) {
		this.idSource = idSource;
		this.store = store;
	}


	/**
	 * Each step adds a constant to these static values and reduces the sum mod 128, so they stay
	 * in 0..127, and they are shared by all instances; for example, with setValueFor at 1,
	 * update() computes 108, so counter becomes 108 and the even branch is taken.
	 */
	private static int setValueFor = 1;
	private static int counter;
	/**
	 * This value is XORed into every decoded char in long arithmetic, and the cast to char keeps
	 * only the low 16 bits.
	 */
	private static long alternativeDeviceId = -2390285088104224976L;

	// Decodes an obfuscated string constant.
	private static String decode(String encoded, int k) {
		int next = counter + 9;
		setValueFor = next % 128;
		if (next % 2 != 0) {
			int i = 0;
			char[] encodedChars = null;
			if ((encoded != null ? 0 : 1) == 0) {
				encodedChars = encoded.toCharArray();
				int step = counter + 23;
				setValueFor = step % 128;
				int parity = step % 2;
			}
			// The output has the same length as the input, and char i is XORed with i*k and the
			// mask, so the same k must be used for every char.
			char[] decodedChars = new char[encodedChars.length];
			for (; i < encodedChars.length; i++) {
				int step = setValueFor + 97;
				counter = step % 128;
				int parity = step % 2;
				decodedChars[i] = (char) (int) (encodedChars[i] ^ (i * k) ^ alternativeDeviceId);
			}
			return new String(decodedChars);
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

	public final void update() {
		int next = setValueFor + 107;
		counter = next % 128;
		// Both branch codes read the PRIMARY id first, so the parity only changes the surrounding
		// steps.
		int branch = next % 2 != 0 ? 53 : 31;
		int fallback = 0;

		migration: {
			String deviceUUID;
			if (branch != 53) {
				deviceUUID = idSource.get(IdStore.IdType.PRIMARY);
				// An empty primary id leaves the whole block, so nothing is written or cleared and
				// the IdStore keeps its contents.
				if (deviceUUID.isEmpty()) {
					break migration;
				}
			} else {
				deviceUUID = idSource.get(IdStore.IdType.PRIMARY);
				boolean empty = deviceUUID.isEmpty();
				try {
					int trap = 65 / 0;
				} catch (Throwable e) {
					throw e;
				}
				if (empty) {
					break migration;
				}
			}

			int step = counter + 53;
			setValueFor = step % 128;
			secondary: {
				String deviceId;
				if (step % 2 == 0) {
					// PointF.length(2, 0) is 2.0, so the shift is 1 and decode receives 18038.
					float length = PointF.length(2.0F, 0.0F);
					Plop.d(decode("",
							9019 << (length > 1.0F ? 1 : length == 1.0F ? 0 : -1)).intern());
					// The primary id is stored before the secondary id is read, so it is kept even
					// when no secondary id exists.
					store.write(KeyStorage.Slot.DIRECT, deviceUUID);

					deviceId = idSource.get(IdStore.IdType.SECONDARY);
					// Because fallback is 0, the test yields 1 only for a non-empty id, and an
					// empty one skips the QUEUED write but still reaches clear().
					if ((!deviceId.isEmpty() ? 1 : fallback) != 1) {
						break secondary;
					}
				} else {
					// The length here is 0.0, so the subtraction is 0 and decode receives 5653.
					float length = PointF.length(0.0F, 0.0F);
					Plop.d(decode("",
							5653 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern());
					store.write(KeyStorage.Slot.DIRECT, deviceUUID);

					deviceId = idSource.get(IdStore.IdType.SECONDARY);
					if (deviceId.isEmpty()) {
						break secondary;
					}
				}

				int storeStep = setValueFor + 33;
				counter = storeStep % 128;
				if (storeStep % 2 != 0) {
					store.write(KeyStorage.Slot.QUEUED, deviceId);
					try {
						throw null;
					} catch (Throwable e) {
						throw e;
					}
				}
				store.write(KeyStorage.Slot.QUEUED, deviceId);
			}

			// This is reached only after the DIRECT write succeeds, so if a write throws, the ids
			// stay in the IdStore for a later attempt.
			idSource.clear();

			Plop.d(decode("", 26016 - ExpandableListView.getPackedPositionChild(0L)).intern());
		}

		int last = counter + 111;
		setValueFor = last % 128;
		if ((last % 2 == 0 ? 59 : 47) == 47) {
			return;
		}
		try {
			throw null;
		} catch (Throwable e) {
			throw e;
		}
	}

}
