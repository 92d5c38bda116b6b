/*
 * Shows the logged-in user's event list and lets them pick an event by tapping a row or scanning a
 * QR code, then opens the Player screen. onCreate loads the list only when already logged in, and
 * onResume wires the header buttons and runs init, after a login dialog if needed. A scan result
 * reaches qrCodeObject through onActivityResult, which Android calls before onResume, so init sees
 * it. If the scanned code yields no event, the field is cleared and the list is reloaded instead.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.ixtanix.models.DorvarioQR;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.listadapter.EventsAdapter;
import com.caltelin.tabgame.model.Event;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventListResponse;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;
import java.util.List;

public class Events extends DefaultBackgroundActivity implements View.OnClickListener {
    private static final String LOG_TAG = "Events";
    public static final String KEY_MAIN_EVENT_ID = "KEY_MAIN_EVENT_ID";
    public static final String KEY_COMING_FROM_EASY_EVENT_SELECTION = "KEY_COMING_FROM_EASY_EVENT_SELECTION";

    private ListView listView;
    private View reload_button;
    private View qr_button;
    private EventsAdapter eventsAdapter;
    /**
     * Recomputed from the starting intent on every resume by validateHomeButton.
     */
    private boolean comingFromEasyEventSelection = false;

    /**
     * An empty string means no scan is pending; init does nothing in that case.
     */
    private String qrCodeObject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events);
        reload_button = findViewById(R.id.header_reload);
        qr_button = findViewById(R.id.header_qr);
        listView = findViewById(R.id.events_listview);



        // When logged out, nothing is loaded here; onResume shows the login prompt instead.
        if (SettingsPreference.isLoggedIn()) {
            loadEventsWithCallback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        validateHomeButton();
        // Listeners are attached on every resume and removed in onPause, so header clicks only
        // reach this activity while it is in the foreground.
        reload_button.setVisibility(View.VISIBLE);
        reload_button.setOnClickListener(this);
        qr_button.setVisibility(View.VISIBLE);
        qr_button.setOnClickListener(this);

        if(!SettingsPreference.isLoggedIn()) {
            // init runs only from the dialog callback, so a pending QR code is not processed until
            // login completes.
            showLoginDialog(new Callback() {
                @Override
                public void call() {
                    init();
                }
            });
        } else {
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        reload_button.setOnClickListener(null);
        qr_button.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter and list references so a late list response cannot attach to a
        // destroyed screen.
        if(eventsAdapter != null) {
            eventsAdapter.clear();
            eventsAdapter = null;
        }
        listView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keeps the scanner's result until the following onResume passes it to init.
        qrCodeObject = EventsUtil.Companion.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        Util.singleButtonVibration(view.getContext());
        // The login dialog gets no callback here, so the tapped action is not retried after login.
        if(!SettingsPreference.isLoggedIn()) {
            showLoginDialog(null);
        } else {
            if (view.getId() == R.id.header_qr) {
                startQRScanner();
            } else if (view.getId() == R.id.header_reload) {
                loadEventsWithCallback();
            }
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_title_events);
    }

    private void init() {
        if (!qrCodeObject.isEmpty()) {
            DorvarioQR dorvarioQR = new DorvarioQR(this, qrCodeObject);
            EventsUtil.Companion.readNewEventQRCode(this, dorvarioQR, true, new CallbackResponse<EventResponse>() {
                @Override
                public void call(EventResponse response) {
                    // A non-null response means the scanned event was accepted. CLEAR_TOP brings
                    // an existing Player to the front, and finishing this activity keeps back
                    // navigation from returning to it.
                    if(response != null) {
                        Intent myIntent = new Intent(Events.this, Player.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                        Events.this.finish();
                    } else {
                        // Clearing the code stops the same scan from being processed again on the
                        // next resume.
                        qrCodeObject = ""; // reset QR-code
                        loadEventsWithCallback();
                    }
                }
            });
        }
    }

    private void loadEventsWithCallback() {
        loadEvents(new CallbackResponse<EventListResponse>() {
            @Override
            public void call(EventListResponse response) {
                loadEventsPostCallback(response);
            }
        });
    }

    private void loadEventsPostCallback(EventListResponse response) {
        // A failed or empty load shows the last stored list instead of nothing.
        if(response == null) {
            //no response, fall back to the stored event list
            response = EventListPreference.getInstance().getEventListResponse(this);
        }
        List<EventResponse> responses = response.getEvents();
        ArrayList<Event> translatedEvents = new ArrayList<Event>();
        // Builds translatedEvents in the same order as responses, so row i of the adapter pairs
        // Event i with EventResponse i.
        for(EventResponse tempEventResponse : responses) {
            Event translatedEvent = new Event();
            translatedEvent.setTitle(tempEventResponse.getName());
            // The start combines the event date with its start time, and the end combines the end
            // date with the end time.
            translatedEvent.setStart(Util.getFormattedTime(tempEventResponse.getEvdatum(), tempEventResponse.getEvstart(), tempEventResponse.getEvstart()));
            translatedEvent.setEnd(Util.getFormattedTime(tempEventResponse.getEvenddatum(), tempEventResponse.getEvende(), tempEventResponse.getEvende()));
            translatedEvent.setDescription(Util.removeHtmlTags(tempEventResponse.getEvcommentdt()));
            translatedEvents.add(translatedEvent);
        }

        // Each load creates a new adapter that replaces the old one, and row taps are forwarded to
        // newEventSelected.
        eventsAdapter = new EventsAdapter(Events.this, R.layout.listitem_events, translatedEvents, responses, new CallbackResponse<EventResponse>() {
            @Override
            public void call(EventResponse eventResponse) {
                newEventSelected(eventResponse);
            }
        });
        // listView is null after onDestroy, so a response arriving afterwards is not attached.
        if(listView != null) {
            listView.setAdapter(eventsAdapter);
        }
    }

    private void newEventSelected(EventResponse eventResponse) {
        // The event is recorded before Player starts. Unlike the QR path, this activity is not
        // finished and stays on the back stack.
        EventsUtil.Companion.chooseEvent(eventResponse);

        Intent myIntent = new Intent(Events.this, Player.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
    }

    private void validateHomeButton() {
        comingFromEasyEventSelection = false;

        Bundle extras = getIntent().getExtras();
        // Without extras the flag stays false and the home button is shown.
        if(extras != null) {
            comingFromEasyEventSelection = extras.getBoolean(KEY_COMING_FROM_EASY_EVENT_SELECTION, false);
        }

        // INVISIBLE hides the home button but keeps its space in the header layout.
        if(comingFromEasyEventSelection) {
            ((View) findViewById(R.id.header_home)).setVisibility(View.INVISIBLE);
        } else {
            ((View) findViewById(R.id.header_home)).setVisibility(View.VISIBLE);
        }
    }

    private void startQRScanner() {
        EventsUtil.Companion.startQRScanner(this);
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        return View.INVISIBLE;
    }
}
