/*
 * List of places the user can open or ignore, shown inside an AlertDialog. refresh builds
 * ContextNotification entries from nearby beacons or pending notifications, depending on the mode,
 * adds geo points near the given location, and installs a fresh swipe adapter. A spinner footer
 * appears when the location is 0,0, and a "No content" footer appears when the list is empty.
 * Tapping a closed row activates its context, and a row's Ignore button ignores the context on the
 * rendering thread. Both paths dismiss the shared dialog.
 */
package com.ixtanix.android.vdarsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanix.android.vdarsdk.geopoint.GeoPointManager;
import com.ixtanix.android.vdarsdk.geopoint.GpsPoint;
import com.ixtanix.android.vdarsdk.geopoint.VDARGPSPoint;
import com.ixtanix.android.vdarsdk.jni.ContextController;
import com.ixtanix.android.vdarsdk.swipe.SwipeLayout;
import com.ixtanix.android.vdarsdk.swipe.adapters.ArraySwipeAdapter;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * List of notifications
 */
class NotificationListView extends ListView {

    /**
     * NEARBY lists beacon context IDs, PENDING_NOTIFICATIONS takes the controller's pending list,
     * and NONE shows only geo points.
     */
    public static enum NotificationListBeaconMode {
        NEARBY,
        PENDING_NOTIFICATIONS,
        NONE
    }

    private static final String TAG = "NotificationListView";

    private final NotificationListBeaconMode mBeaconMode;
    /**
     * The footers are removed and re-added on each refresh so that repeated refreshes never stack
     * them.
     */
    private final ProgressBar mFooterView;
    private final LinearLayout mEmptyView;

    /**
     * refresh runs inside the constructor, so the mode, dialog and both footers must be set before
     * it is called.
     */
    NotificationListView(android.content.Context context, final AlertDialog notificationListDialog, NotificationListBeaconMode beaconMode, GpsPoint lastCaptureLocation) {
        super(context);

        this.dialog = notificationListDialog;
        mBeaconMode = beaconMode;

        mFooterView = new ProgressBar(getContext());
        mFooterView.setIndeterminate(true);

        mEmptyView = new LinearLayout(getContext());
        TextView emptyView = new TextView(getContext());
        mEmptyView.addView(emptyView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 16 dp top margin is converted to pixels for the current screen density.
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()), 0, 0);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setGravity(Gravity.CENTER);

        emptyView.setText(Translator.translate("No content in range."));

        refresh(lastCaptureLocation);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click only counts when the swipe row is closed; a row swiped open to show
                // Ignore does not activate the context.
                if (view instanceof SwipeLayout) {
                    if (((SwipeLayout) view).getOpenStatus() == SwipeLayout.Status.Close) {
                        // Called when the user clicks
                        NotificationHelper.activateContext(((ContextNotification) parent.getAdapter().getItem(position)).getContextID());
                        dialog.dismiss();
                    }
                }
            }
        });
    }



    /**
     * Can be called again with a newer location; each call replaces the adapter with a new list.
     */
    public void refresh(GpsPoint lastCaptureLocation) {
        removeFooterView(mFooterView);
        removeFooterView(mEmptyView);

        List<ContextNotification> notifications = new LinkedList<ContextNotification>();

        if (mBeaconMode == NotificationListBeaconMode.NEARBY) {
            // First get the nearby beacons from the SDK
            List<String> nearbyBeacons = VDARSDKController.getInstance().getNearbyBeacons();
            for (String contextid : nearbyBeacons) {
                ContextNotification notif = new ContextNotification();
                // A null title marks a beacon entry; fillValues later replaces it with the context
                // name, or "Beacon" when the context is unknown.
                notif.setTitle(null);
                notif.setMessage("< 20 m");
                notif.setContextID(contextid);

                notifications.add(notif);
            }
        } else if (mBeaconMode == NotificationListBeaconMode.PENDING_NOTIFICATIONS) {
            // Geo entries below are appended to this returned list.
            notifications = VDARSDKController.getInstance().getPendingNotifications();
        }

        // Then add the notifications for the geopoints contexts
        boolean unknownPosition = false;
        if (lastCaptureLocation != null) {
            float latitude = (float) lastCaptureLocation.getLatitude();
            float longitude = (float) lastCaptureLocation.getLongitude();

            // A location of exactly 0,0 counts as unknown, so no geo points are added and the
            // spinner footer is shown. Beacon or pending entries are still listed.
            if (latitude == 0 && longitude == 0) {
                unknownPosition = true;
            } else {
                List<VDARGPSPoint> nearbyGPSPoints = GeoPointManager.getNearbyGPSPoints(latitude, longitude);

                for (VDARGPSPoint nearbyGPSPoint : nearbyGPSPoints) {
                    ContextNotification notif = new ContextNotification();
                    notif.setTitle(nearbyGPSPoint.getLabel());
                    notif.setContextID(nearbyGPSPoint.getContextID());
                    notif.setMessage(formatDistance(nearbyGPSPoint.getDistanceFromCurrentPos()));

                    notifications.add(notif);
                }
            }
        }

        // The spinner takes precedence, so the empty footer appears only when the position is
        // known or absent and the list is empty.
        if (unknownPosition) {
            addFooterView(mFooterView);
        } else if (notifications.isEmpty()) {
            addFooterView(mEmptyView);
        }

        VDARSDKController.log(Log.INFO, TAG, "Displaying notification list view with " + notifications.size() + " notifications.");
        setAdapter(new NotificationListViewAdapter(getContext(), notifications));
    }

    /**
     * Distances below 1000 are truncated to whole metres, so 523.8 gives "523 m". Larger ones
     * become kilometres with one decimal and grouping, so 1534 gives "1.5 km" and 12345 gives
     * "12.3 km", using the locale's separators.
     */
    private String formatDistance(float dist) {
        if (dist < 1000) {
            return ((int) dist) + " m";
        }

        DecimalFormat format = new DecimalFormat("###,###.0");
        return format.format(dist / 1000.0) + " km";
    }

    private class NotificationListViewAdapter extends ArraySwipeAdapter<ContextNotification> {

        private final Context mContext;

        public NotificationListViewAdapter(Context context, List<ContextNotification> values) {
            // The resource ID is -1 because generateView inflates each row itself.
            super(context, -1, values);
            mContext = context;
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            // Tells the swipe adapter which child of the inflated row is the swipe layout.
            return R.id.vdarNotificationListSwipeLayout;
        }

        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.notification_list, viewGroup, false);

            ((Button) rowView.findViewById(R.id.vdarNotificationListDeleteButton)).setText(Translator.translate("Ignore"));
            return rowView;
        }

        @Override
        public void fillValues(final int position, final View convertView) {
        	final ViewHolder finalHolder;
        	ViewHolder holder;
        	
        	// The holder is built on a row's first fill and cached in its tag, so recycled rows
        	// skip the findViewById lookups.
        	if (convertView.getTag() == null) {
        		holder = new ViewHolder(); 
                holder.titleTextView = (TextView) convertView.findViewById(R.id.vdarNotificationListTitleTextView);
                holder.messageTextView = (TextView) convertView.findViewById(R.id.vdarNotificationListMessageTextView);
                holder.ignoreButton = (Button) convertView.findViewById(R.id.vdarNotificationListDeleteButton);
                holder.imageView = (ImageView) convertView.findViewById(R.id.vdarNotificationListImageView);
                
                convertView.setTag(holder);
                
                // The copy is final so that the thumbnail observer and the button listener can
                // capture it.
                finalHolder = holder;
        	} else {
        		holder = (ViewHolder) convertView.getTag();
        		finalHolder = holder;
        	}

            final ContextNotification notif = super.getItem(position);
            // This can be null for a context that is not known. In that case the row gets no
            // thumbnail and a beacon row shows "Beacon".
            VDARContext context = VDARSDKController.getInstance().getContext(notif.getContextID());

            if (notif.getTitle() == null) {
                // Beacon notification
                if (context == null) {
                	holder.titleTextView.setText("Beacon");
                } else {
                	holder.titleTextView.setText(context.getName());
                }
            } else {
            	holder.titleTextView.setText(notif.getTitle());
            }
            holder.messageTextView.setText(notif.getMessage());
            // Clearing the image first keeps a recycled row from showing the previous thumbnail.
            // Because the observer only sets a bitmap while the drawable is empty, the first
            // thumbnail to arrive wins.
            holder.imageView.setImageDrawable(null);

            if (context != null) {
                context.getContextImageThumbnailAsynchronously(new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                    	if (data == null) return; // No thumbnail available
                    	if (finalHolder.imageView.getDrawable() != null) return; // Drawable already set
                        
                        Bitmap bitmap = (Bitmap)data;
                        finalHolder.imageView.setImageBitmap(bitmap);
                    }
                });

            }

            // Handle buttons
            finalHolder.ignoreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String ctxId = notif.getContextID();

                    // The context is loaded and ignored on the rendering thread only when the
                    // controller returns it; the dialog is dismissed either way.
                    if (VDARSDKController.getInstance().getContext(ctxId) != null) {
                        // Context already loaded
                        VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
                            @Override
                            public void run() {
                                // Load it so we can ignore it
                                ContextController.getInstance().loadContext(ctxId);

                                // Then really ignore it
                                ContextController.getInstance().getContext(ctxId).ignore();
                            }
                        });
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Caches a row's child views in its tag so fillValues can reuse them.
     */
    static class ViewHolder {
    	private TextView titleTextView;
        private TextView messageTextView;
        private Button ignoreButton;
        private ImageView imageView;
    }

    /**
     * Dismissed both when a row is activated and when Ignore is pressed.
     */
    private AlertDialog dialog;
}
