// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces VDARCode, a recognised QR code or bar code.
package com.ixtanix.android.vdarsdk;

public class VDARCode {

	private final String codeData;
	private final boolean specialCode;

	VDARCode(String codeData, boolean specialCode) {
		this.codeData = codeData;
		this.specialCode = specialCode;
	}

	/** The data encoded in the code. */
	public String getCodeData() {
		return codeData;
	}

	/** Whether it is one of the SDK's own codes (e.g. switching to test servers) rather than an application code. */
	public boolean isSpecialCode() {
		return specialCode;
	}

	@Override
	public String toString() {
		return "<VDARCode " + codeData + ">";
	}
}
