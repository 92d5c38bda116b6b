// Stand-in for the vendor's AR SDK (Ixtanix VDARSDK): replaces ContextNotification, a notification of a context in range.
package com.ixtanix.android.vdarsdk;

public class ContextNotification {

	private String title;
	private String message;
	private String contextID;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContextID() {
		return contextID;
	}

	public void setContextID(String contextID) {
		this.contextID = contextID;
	}
}
