/*
 * A RelativeLayout counterpart of the waypoint link view that keeps its own link and pre-follow
 * listener fields instead of inheriting them. A click vibrates, runs the optional hook, and then
 * reads the view's tag. For the map link, the id of a WaypointDB tag is passed as a string extra
 * to the map activity. For the quest link, the id of a LinkLayoutTag is handed to a
 * SelectWaypointController. No connectivity check is made, and a null tag or any other link ends
 * the click after the hook.
 */
package com.caltelin.tabgame.views.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointController;

/**
 * Views that link waypoints to activities 
 */
public class RelativeWaypointLinkLayout extends RelativeLayout implements View.OnClickListener {
	private static final String LOG_TAG = RelativeWaypointLinkLayout.class.getCanonicalName();
	
	/**
	 * Only map and quest have an effect in onClick. There is no getter, so it changes only through
	 * setLink.
	 */
	private Links link;
	private IOnBeforeFollowLink beforeFollowLinkListener;

	public RelativeWaypointLinkLayout(
			Context context) {
		// This constructor does not register the view as its click listener, unlike the two XML
		// constructors.
		super(context);
	}
	
	public RelativeWaypointLinkLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.setMyOnClickListener();
	}
	
	public RelativeWaypointLinkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setMyOnClickListener();
	}
	
	public IOnBeforeFollowLink getBeforeFollowLinkListener() {
		return beforeFollowLinkListener;
	}

	public void setBeforeFollowLinkListener(
			IOnBeforeFollowLink beforeFollowLinkListener) {
		this.beforeFollowLinkListener = beforeFollowLinkListener;
	}
	
	public void setLink(Links link) {
		this.link = link;
	}
	
	private void setMyOnClickListener() {
		this.setOnClickListener(this);
	}
	
	/**
	 * Returns true when no listener is set or the hook completes. If the hook throws, onError
	 * receives the exception, and exitOnError true yields false, which blocks navigation.
	 */
	public boolean beforeFollowLink() {
		if(getBeforeFollowLinkListener() != null) {
			try {
				getBeforeFollowLinkListener().beforeFollowLink();
			} catch(Exception e) {
				getBeforeFollowLinkListener().onError(e);
				return !getBeforeFollowLinkListener().exitOnError();
			}
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Vibration happens here in onClick, before the hook, so it occurs even when navigation is
		// then blocked.
		Util.singleButtonVibration(v.getContext());
		if(beforeFollowLink()) {
			Object obj = getTag();
			if(obj == null) {
				return;
			}
			if(Links.map == link) {
				WaypointDB waypoint = (WaypointDB) obj;
				String id = String.valueOf(waypoint.getWaypointId());
				// Uses the same extra key and string form as the linear variant, so id 7 is sent
				// as "7".
				Intent intent = new Intent(v.getContext(), link.getClazz());
				intent.putExtra("waypoint_id", id);
				v.getContext().startActivity(intent);
			} else if(Links.quest == link) {
				// The controller constructor takes an Activity, and a tag of any other type is
				// skipped rather than cast.
				if(obj instanceof LinkLayoutTag && v.getContext() instanceof Activity) {
					LinkLayoutTag linkLayoutTag = (LinkLayoutTag) obj;
					Activity context = (Activity) v.getContext();
					SelectWaypointController controller;
					try {
						controller = new SelectWaypointController(context, linkLayoutTag.getWaypointId());
						controller.execute();
					} catch (UseCaseControllerException e) {
						Util.showErrorAlert(e, context);
					}
				}
			}
		}
		return;		
	}
}
