/*
 * Shows a list of events and lets the user switch the active event by tapping a row. getView binds
 * each Event together with the EventResponse at the same position in a parallel list, and
 * highlights the row whose event id matches the one stored in EventPreference. A tap vibrates,
 * then checks connectivity. When RequestClient still has queued requests, a confirmation showing
 * the queue size is asked for before chooseEvent hands the response to EventsUtil and then to the
 * constructor's callback.
 */
package com.caltelin.tabgame.listadapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.Event;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends ArrayAdapter<Event> {
    private static final String LOG_TAG = EventsAdapter.class.getName();
    /**
     * Parallel to the adapter's items: index i must describe the same event as getItem(i), and the
     * list must be at least as long as the items, or get(position) throws.
     */
    private List<EventResponse> eventResponseList;
    private CallbackResponse<EventResponse> mCallback;
    private Activity context;
    private int viewResourceId;
    /**
     * Read once from resources; when true, the time section of each newly inflated row is hidden.
     */
    private boolean hideEventTime = false;

    public EventsAdapter(Activity context, int viewResourceId, ArrayList<Event> items,
                         List<EventResponse> eventResponses, CallbackResponse<EventResponse> callbackResponse) {
        super(context, viewResourceId, items);
        this.context = context;
        this.viewResourceId = viewResourceId;
        this.eventResponseList = eventResponses;
        this.mCallback = callbackResponse;
        this.hideEventTime = context.getResources().getBoolean(R.bool.hide_event_time_in_info);
    }

    /**
     * Caches a row's child views on its tag so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        View background;
        TextView eventTitle;
        View eventTime;
        TextView eventStart;
        TextView  eventEnd;
        TextView  eventDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final Event event = getItem(position);
        final EventResponse eventResponse = eventResponseList.get(position);

        // A missing event or response returns convertView as it is, without binding anything.
        if ((event == null)  || (eventResponse == null)) {
            return convertView;
        }
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(getContext()).inflate(viewResourceId, null);
            holder.background = view.findViewById(R.id.eventlist_listitem);
            holder.eventTitle = (TextView) view.findViewById(R.id.eventlist_item_title);
            holder.eventTime = (View) view.findViewById(R.id.eventlist_item_time);
            holder.eventStart = (TextView) view.findViewById(R.id.eventlist_item_start);
            holder.eventEnd = (TextView) view.findViewById(R.id.eventlist_item_end);
            holder.eventDescription= (TextView) view.findViewById(R.id.eventlist_item_description);
            view.setTag(holder);
            // Hiding is done only at inflation; recycled rows keep this state because the flag
            // never changes after construction.
            if (hideEventTime) {
                holder.eventTime.setVisibility(View.GONE);
            }
        } else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        holder.eventTitle.setText(event.getTitle());
        holder.eventStart.setText(event.getStart());
        holder.eventEnd.setText(event.getEnd());
        holder.eventDescription.setText(Util.removeHtmlTags(event.getDescription()));
        EventResponse serverEvent = EventPreference.getInstance().getEventResponse( );
        // The background is set only when an event is stored; otherwise a recycled row keeps the
        // background of its previous item. Ids are compared ignoring case.
        if (serverEvent != null) {
            if (eventResponse.getEventId().equalsIgnoreCase(EventPreference.getInstance().getEventResponse().getEventId())) {
                holder.background.setBackgroundResource( R.drawable.tg_gradient_transparentgrey_grey);
            }
            else {
                holder.background.setBackgroundResource( R.drawable.tg_gradient_transparent_grey);
            }
        }
        // A new listener is attached on each bind so that the click uses this position's event and
        // response, not those of the row the view was recycled from.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.singleButtonVibration(context);
                chooseEventDialog( event, eventResponse );
            }
        });
        return view;
    }

    @Override
    public void add(Event object) {
        super.add(object);
    }

    /**
     * When offline, a dialog is shown and nothing is chosen. With, say, 3 queued requests, the
     * message is formatted with 3 and chooseEvent runs only from the dialog's callback; with an
     * empty queue it runs at once.
     */
    private void chooseEventDialog( final Event event, final EventResponse eventResponse ) {
        if( !Util.isOnline(getContext()) ) {
            Util.showNotOnlineDialog(context, null );
            return;
        }

        int requestClientQueueSize = RequestClient.INSTANCE.queueGetSize();
        if(  requestClientQueueSize > 0 ) {
            Util.showAlertOkay(
                    getContext(),
                    String.format(
                            getContext().getString( R.string.dialog_new_event_message ),
                            requestClientQueueSize
                    ),
                    getContext().getString( R.string.dialog_new_event_title ),
                    new Callback() {
                        @Override
                        public void call() {
                            chooseEvent(event, eventResponse);
                        }
                    },
                    true
            );
        }
        else {
            chooseEvent( event, eventResponse );
        }
    }

    /**
     * EventsUtil is told first, then the callback; the callback given to the constructor is used
     * without a null check.
     */
    private void chooseEvent( final Event event, EventResponse eventResponse ) {
        EventsUtil.Companion.chooseEvent(eventResponse);
        Log.d(LOG_TAG, "New event selected: " + event.getTitle() );
        mCallback.call(eventResponse);
    }
}
