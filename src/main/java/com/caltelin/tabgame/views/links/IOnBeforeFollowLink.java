package com.caltelin.tabgame.views.links;

public interface IOnBeforeFollowLink {

	/**
	 * called before a link is followed
	 * @throws Exception if the link should not be followed
	 */
	public void beforeFollowLink() throws Exception;
	
	/**
	 * exit if follow link ended up in error
	 * @return true if should exit, false otherwise
	 */
	public boolean exitOnError();
	
	/**
	 * call if follow link ended up in error
	 * @param e the error thrown by {@link #beforeFollowLink()}
	 */
	public void onError(Exception e);
}
