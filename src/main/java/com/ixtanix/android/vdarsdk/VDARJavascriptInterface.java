package com.ixtanix.android.vdarsdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

/**
 * Javascript bridge for vdar web view.
 */
class VDARJavascriptInterface {
	VDARWebView mWebView;
	
    /** Instantiate the interface for the given web view */
    public VDARJavascriptInterface(VDARWebView aWebView) {
        mWebView = aWebView;
    }

	@JavascriptInterface
    public void playMovie(String aURLString)
	{
		mWebView.playMovie(aURLString);
	}
	
	@JavascriptInterface
    public void alert(final String message, final String title)
	{
		mWebView.post(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog aDialog = new AlertDialog.Builder(mWebView.getContext())
				    .setMessage(message)
				    .setNeutralButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					})
					.create();
				
				if (title != null && title.length() > 0) {
					aDialog.setTitle(title);
				}
				aDialog.setCanceledOnTouchOutside(true);
				aDialog.show();
			}
		});
	}
	
	/**
	 * Shows the message in an alert.
	 * @param aMessage
	 */
	@JavascriptInterface
    public void prompt(String aMessage)
	{
		PlatformHelper.showAlert(aMessage, "");
	}
	
	/**
	 * Get the language of the phone.
	 * @param callbackFunctionName
	 */
	@JavascriptInterface
    public void getPhoneLanguageCallbackString(String callbackFunctionName)
	{
		String aScript = 
		        "var c = "+callbackFunctionName+"; "+
		        "c('"+PlatformHelper.getPhoneLanguage()+"')";
		mWebView.executeJS(aScript);
	}
	
	/**
	 * Get the localization of the phone.
	 * @param callbackFunctionName
	 */
	@JavascriptInterface
    public void getUserLocalizationCallbackString(String callbackFunctionName)
	{
		String aScript = 
			       callbackFunctionName+"("+PlatformHelper.getDeviceLatitude()+","+PlatformHelper.getDeviceLongitude()+")";
		mWebView.executeJS(aScript);
	}
	
	/**
	 * Javascript call to send a JS line to evaluate in the context of the annotation content.
	 * @param js
	 */
	@JavascriptInterface
    public void evalAnnotationJS(String js)
	{
		mWebView.evalAnnotationJS(js);
	}
	
	@JavascriptInterface
    public void closeBrowser()
	{
		mWebView.closeBrowser();
	}
	
	/**
	 * JS call to open a page in the annotation.
	 * @param filePathWithoutSlash a path relative to the model path.
	 */
	@JavascriptInterface
	public void openInternalURL(String filePathWithoutSlash) {
		mWebView.openInternalURL(filePathWithoutSlash);
	}
	
	/**
	 * Get the version of the API.
	 * @return the API version
	 */
	@JavascriptInterface
	public int getAPIVersion() {
		return 4;
	}
}
