/*
 * Maps each link kind to the activity class a click starts. The class for home comes from
 * HeaderClickListener when the enum is initialized.
 */
package com.caltelin.tabgame.views.links;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.TGMap;
import com.caltelin.tabgame.listeners.HeaderClickListener;

public enum Links {
	map(TGMap.class), quest(Quest.class), home(HeaderClickListener.getHomeClass());
	
	Class<?> clazz;
	
	Links() {
		this(Quest.class);
	}
	
	Links(Class<?>clazz) {
		this.clazz = clazz;
	}
	
	public Class<?> getClazz() {
		return clazz;
	}
}
