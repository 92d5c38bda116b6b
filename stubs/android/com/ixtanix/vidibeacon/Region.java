// Stand-in for the vendor's AR SDK (Ixtanix VidiBeacon library): replaces Region, the beacons matching some identifiers.
package com.ixtanix.vidibeacon;

import java.util.ArrayList;
import java.util.List;

public class Region {

	private final String uniqueId;
	private final List<Identifier> identifiers;

	public Region(String uniqueId, List<Identifier> identifiers) {
		this.uniqueId = uniqueId;
		this.identifiers = new ArrayList<>(identifiers);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Region && uniqueId.equals(((Region) o).uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}

	@Override
	public String toString() {
		return "<Region " + uniqueId + " " + identifiers.size() + " identifiers>";
	}
}
