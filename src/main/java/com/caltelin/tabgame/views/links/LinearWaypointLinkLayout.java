/*
 * Extends the generic link layout so that a click acts on the waypoint data stored in the view's
 * tag. It reuses the parent's vibration and pre-follow hook but not the parent's offline check.
 * For the map link the tag is cast to WaypointDB, and its id goes to the map activity as a string
 * extra. For the quest link the tag must be a LinkLayoutTag, and its id goes to a
 * SelectWaypointController. Any other link, or a null tag, does nothing after the hook.
 */
package com.caltelin.tabgame.views.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointController;

/**
 * Views that link waypoints to activities 
 */
public class LinearWaypointLinkLayout extends LinearLinkLayout {
	private static final String LOG_TAG = LinearWaypointLinkLayout.class.getCanonicalName();

	public LinearWaypointLinkLayout(
			Context context) {
		super(context);
	}
	
	public LinearWaypointLinkLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setMyOnClickListener(this);
	}
	
	public LinearWaypointLinkLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMyOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(beforeFollowLink()) {
			Object obj = getTag();
			Links link = getLink();
			// A missing tag ends the click silently, after the hook has already run.
			if(obj == null) {
				return;
			}
			if(Links.map == link) {
				WaypointDB waypoint = (WaypointDB) obj;
				// The id travels as a String under waypoint_id (id 42 becomes "42"), so the
				// receiving activity reads a string extra.
				String id = String.valueOf(waypoint.getWaypointId());
				Intent intent = new Intent(v.getContext(), link.getClazz());
				intent.putExtra("waypoint_id", id);
				v.getContext().startActivity(intent);
			} else if(Links.quest == link) {
				// The controller needs an Activity, and a tag of any other type is ignored here
				// rather than cast.
				if(obj instanceof LinkLayoutTag && v.getContext() instanceof Activity) {
					LinkLayoutTag linkLayoutTag = (LinkLayoutTag) obj;
					Activity context = (Activity) v.getContext();
					SelectWaypointController controller;
					try {
						controller = new SelectWaypointController(context, linkLayoutTag.getWaypointId());
						controller.execute();
					} catch (UseCaseControllerException e) {
						// Controller failures are shown as an alert on the same activity instead
						// of being rethrown.
						Util.showErrorAlert(e, context);
					}
				}
			}
		}
		return;		
	}
}
