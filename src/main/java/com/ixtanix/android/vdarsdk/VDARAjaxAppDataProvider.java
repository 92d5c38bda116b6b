package com.ixtanix.android.vdarsdk;

/**
 * Interface for an object that is able to produce data when receiving a GET/POST request
 */
public interface VDARAjaxAppDataProvider {

    /** 
     * Method that is called when an HTTP GET or POST request is received
     * @param urlPath HTTP path of the request
     * @param postData Data received by the POST request or null for a GET request
     * @return Response (the format depends on what you're sending back)
     */
    public String produceDataForAppAjaxRequest(String urlPath, String postData);
}
