// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces Identifier, a part of a beacon identity.
package com.ixtanix.vidibeacon;

import java.util.Arrays;

public class Identifier {

	private final byte[] value;

	private Identifier(byte[] value) {
		this.value = value;
	}

	/** The identifier made of bytes[start, end), read in big-endian order unless littleEndian. */
	public static Identifier fromBytes(byte[] bytes, int start, int end, boolean littleEndian) {
		byte[] value = Arrays.copyOfRange(bytes, start, end);
		if (littleEndian) {
			for (int i = 0; i < value.length / 2; i++) {
				byte b = value[i];
				value[i] = value[value.length - 1 - i];
				value[value.length - 1 - i] = b;
			}
		}
		return new Identifier(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}
}
