/*
 * Shows the waypoints of the selected event in a RecyclerView and keeps them in step with the
 * shared QuestListPreference store. onResume registers this activity as the retrieval callback and
 * click listener, then asks the store for the list. Retrieval results, location updates, group
 * countdowns, solved combat spots and sort header clicks all end in updateWaypointList. That
 * method gives the adapter a new list only when the store's update stamp differs from the one last
 * seen, and it always redraws. The QR, AR and password header buttons start waypoint selection,
 * each gated by isEventActive. onPause detaches the listeners so taps are not handled while
 * paused.
 */
package com.caltelin.tabgame;

import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.ixtanix.UtilsIxtanix;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.enums.SortingColumns;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.listadapter.QuestListItemAdapter;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointByAR;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointByPassword;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointByQRCodeController;

/**
 * <h1>{@link QuestList}</h1>
 * List of all waypoints of an event.<br>
 * Displaying all waypoints belonging to the current selected log event in a listadapter.
 */
public class QuestList extends DefaultBackgroundActivity implements View.OnClickListener, IWaypointResponseCallback {

  private static final String LOG_TAG = "QuestList";

  //data
  private QuestListItemAdapter questListItemAdapter = new QuestListItemAdapter();

  //references
  private RecyclerView recyclerView;
  private TextView headerPoints;
  /**
   * Stamp of the store's waypoint update that was last handed to the adapter. Setting it to 0
   * makes the next updateWaypointList re-read the list from the store, unless the store's own
   * stamp is also 0.
   */
  private long lastWaypointUpdate = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize view elements
    setContentView(R.layout.questlist);
    headerPoints = findViewById(R.id.questlist_header_points);
    recyclerView = findViewById(R.id.questlist_list);
    recyclerView.setAdapter(questListItemAdapter);
  }

  // --------------------------------------------------------------------------------
  // LIFECYCLE
  // --------------------------------------------------------------------------------

  @Override
  protected void onResume() {
    super.onResume();
    headerPoints.setText(EventPreference.getInstance().getPointsName(this));
    setWaypointListResponseClb(this);
    setListeners(this);

    // LoadListIfEmpty reuses a list the store already holds. Either way the answer arrives through
    // onWaypointListRetrieved or errorRetrievingWaypointList, since this activity is passed as the
    // callback.
    QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty, this);

    // The header column and its separator line are only ever hidden here, never shown again, so
    // they keep the layout's visibility for GPS events.
    if (EventPreference.getInstance().isGPSDisabled()) {
      // Hide distance for event types without GPS usage
      findViewById(R.id.questlist_header_distance).setVisibility(View.GONE);
      findViewById(R.id.questlist_header_distance_line).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Detaches the listener from all nine header views that onResume wired up.
    setListeners(null);
  }

  // --------------------------------------------------------------------------------
  // DEFAULT CONTENT VIEW
  // --------------------------------------------------------------------------------

  @Override
  public void onClick(View view) {
    Util.singleButtonVibration(view.getContext());

    // Handle event if it was the list header for the list entry sorting
    if (view.getId() == R.id.questlist_header_distance) {
      QuestListPreference.INSTANCE.sortWaypointListBy(SortingColumns.distance);
      lastWaypointUpdate = 0;
      updateWaypointList();

    } else if (view.getId() == R.id.questlist_header_number) {
      QuestListPreference.INSTANCE.sortWaypointListBy(SortingColumns.number);
      lastWaypointUpdate = 0;
      updateWaypointList();

    } else if (view.getId() == R.id.questlist_header_name) {
      QuestListPreference.INSTANCE.sortWaypointListBy(SortingColumns.name);
      lastWaypointUpdate = 0;
      updateWaypointList();

    } else if (view.getId() == R.id.questlist_header_points) {
      QuestListPreference.INSTANCE.sortWaypointListBy(SortingColumns.points);
      lastWaypointUpdate = 0;
      updateWaypointList();

    } else if (view.getId() == R.id.questlist_header_type) {
      QuestListPreference.INSTANCE.sortWaypointListBy(SortingColumns.icon);
      lastWaypointUpdate = 0;
      updateWaypointList();
    }

    // A separate chain handles the action buttons. A tap can therefore be checked against both
    // chains, but only ids listed there trigger an action.
    if (view.getId() == R.id.header_reload) {
      // Refresh event button
      reloadQuestList();

    } else if (view.getId() == R.id.header_qr) {
      // If the event is inactive, isEventActive has already shown an alert, so nothing more
      // happens here. A controller that fails to start is reported through an error alert.
      if (isEventActive()) {
        // Show QR
        try {
          new SelectWaypointByQRCodeController(this).execute();
        } catch (UseCaseControllerException e) {
          Util.showErrorAlert(e);
        }
      }

    } else if (view.getId() == R.id.header_ar) {
      goToARView();

    } else if (view.getId() == R.id.header_pw) {
      if (isEventActive()) {
        // Show password view
        try {
          new SelectWaypointByPassword(this).execute();
        } catch (UseCaseControllerException e) {
          Util.showErrorAlert(e);
        }
      }
    }
  }

  @Override
  public void onWaypointListRetrieved() {
    updateWaypointList();
  }

  @Override
  public void errorRetrievingWaypointList(ErrorResponse error) {
    // Even on failure the adapter is refreshed from whatever the store holds, and initView resets
    // the button visibility.
    updateWaypointList();
  }

  // --------------------------------------------------------------------------------
  // LOCATION / DISTANCE
  // --------------------------------------------------------------------------------

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    super.onServiceConnected(name, binder);
    // Applies the current location as soon as the location service binds, rather than waiting for
    // the first distance callback.
    updateListToLocation(getCurrentLocation());
  }

 @Override
  public void onUpdateDistance(Location newLocation) {
    super.onUpdateDistance(newLocation);
    updateListToLocation(newLocation);
  }

  @Override
  public void onGroupActionCountDown() {
    super.onGroupActionCountDown();

    // The countdown callback may arrive off the main thread. Adapter notification and view changes
    // must run on the UI thread, so the refresh is posted there.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateWaypointList();
      }
    });
  }

  @Override
  public void scanIntervalStopped() {
    // Sends a null location down the same path as a real update, so the adapter receives null
    // unless the main-event reload branch is taken.
    onUpdateDistance(null);
  }

  @Override
  protected String getActivityTitle() {
    return EventPreference.getInstance().getCustomTasks(this, EventPreference.getInstance().getEventResponse());
  }

  @Override
  public void combatSpotHasBeenSolvedBySomeone() {
    updateWaypointList();
  }

  @Override
  public int getVisibilityOfFooterForDefaultBranding() {
    return View.INVISIBLE;
  }

  /**
   * The list reference changes only when the stamp differs; notifyDataSetChanged runs every time.
   * This way location or countdown changes still redraw rows that hold the same list. initView
   * runs even when the adapter check fails.
   */
  private void updateWaypointList() {
    if (questListItemAdapter != null) {
      long currentWaypointUpdate = QuestListPreference.INSTANCE.getLastWaypointUpdate();
      if (lastWaypointUpdate != currentWaypointUpdate) {
        lastWaypointUpdate = currentWaypointUpdate;
        questListItemAdapter.setWaypointList(QuestListPreference.INSTANCE.getWaypointList());
      }
      questListItemAdapter.notifyDataSetChanged();
    }
    initView();
  }

  /**
   * For the main event, a significant move requests a completely new list from the store
   * (LoadNewList). In all other cases only the adapter's location is updated and the rows are
   * redrawn.
   */
  private void updateListToLocation(Location location) {
    if (EventPreference.getInstance().isSelectedEventMainEvent(this) && isDistanceChangeSignificant(location)) {
      QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadNewList, this);
    } else {
      reloadListAfterDistanceUpdate(location);
    }
  }

  private void reloadListAfterDistanceUpdate(Location location) {
    if (questListItemAdapter != null){
      questListItemAdapter.setCurrentLocation(location);
    }
    updateWaypointList();
  }

  // --------------------------------------------------------------------------------
  // UI
  // --------------------------------------------------------------------------------

  private void setListeners(View.OnClickListener listener) {
    findViewById(R.id.header_reload).setOnClickListener(listener);
    findViewById(R.id.header_qr).setOnClickListener(listener);
    findViewById(R.id.header_ar).setOnClickListener(listener);
    findViewById(R.id.header_pw).setOnClickListener(listener);
    findViewById(R.id.questlist_header_name).setOnClickListener(listener);
    headerPoints.setOnClickListener(listener);
    findViewById(R.id.questlist_header_number).setOnClickListener(listener);
    findViewById(R.id.questlist_header_distance).setOnClickListener(listener);
    findViewById(R.id.questlist_header_type).setOnClickListener(listener);
  }

  /**
   * Each of the three buttons is set to VISIBLE or GONE on every call. GONE also frees its layout
   * space, so the header reflows when an identification type becomes available or unavailable.
   */
  private void initView() {
    // Depending on the available waypoint identification types display or hide the button for this.
    if (QuestListPreference.INSTANCE.getHavingQr(this)) {
      findViewById(R.id.header_qr).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.header_qr).setVisibility(View.GONE);
    }

    if (QuestListPreference.INSTANCE.getHavingAr(this)) {
      findViewById(R.id.header_ar).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.header_ar).setVisibility(View.GONE);
    }

    if (QuestListPreference.INSTANCE.getHavingPw(this)) {
      findViewById(R.id.header_pw).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.header_pw).setVisibility(View.GONE);
    }
  }

  // --------------------------------------------------------------------------------
  // ACTIONS
  // --------------------------------------------------------------------------------

  private void reloadQuestList() {
    // When offline, the dialog's retry callback calls this method again, so every retry checks
    // connectivity anew before loading.
    if (Util.isOnline(this)) {
      QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadNewList, this);
    } else {
      Util.showNotOnlineDialog(this, new Callback() {
        @Override
        public void call() {
          reloadQuestList();
        }
      }, null);
    }
  }

  private void goToARView() {
    if (isEventActive()) {
      UtilsIxtanix ixtanix = UtilsIxtanix.INSTANCE;
      // AR selection waits until the AR module reports 100. For example, a progress of 40 is
      // formatted into the try-again message. Retrying re-enters goToARView, which checks both the
      // event state and the progress again.
      int loadingProgress = ixtanix.getLoadingProgress();

      if (loadingProgress < 100) {
        Util.showTryAgainDialog(
            this,
            new Callback() {
              @Override
              public void call() {
                goToARView();
              }
            },
            null,
            null,
            String.format(getString(R.string.ar_did_not_finish_loading), loadingProgress)
        );
      } else {
        try {
          // Only the waypoint ids that the store reports as available for AR check-in are passed
          // to the AR selection.
          new SelectWaypointByAR(this, QuestListPreference.INSTANCE.getAvailableARCheckInIds()).execute();
        } catch (UseCaseControllerException e) {
          Util.showErrorAlert(e);
        }
      }
    }
  }

  // --------------------------------------------------------------------------------
  // TOOL METHODS
  // --------------------------------------------------------------------------------

  /**
   * If an event get event active (because of start time) it will be set active.
   *
   * @return true if the event is active, otherwise false
   */
  private boolean isEventActive() {
    final Context context = this;
    // A true result may come from the preference switching the event to active at this moment. A
    // false result shows the inactive alert, so callers only need to stop.
    if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(context)) {
      return true;
    }
    Util.showAlertOkay(this, getString(R.string.error_code_event_is_inactive), "");
    return false;
  }

}
