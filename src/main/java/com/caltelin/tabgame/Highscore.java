/*
 * Loads the current event's high score from the server and shows it as a list whose rows open team
 * statistics. loadHighScore, called from onCreate and the reload button, runs a request controller
 * that parses JSON into HighscoreResponse. A disabled high score shows a dialog and then closes
 * the screen, and a request error closes it at once. On success the team ids are copied into
 * teamId in list order, so a tapped row position indexes its team id.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.listadapter.HighscoreItemAdapter;
import com.caltelin.tabgame.model.Team;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.HighscoreResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;

import java.io.Serializable;
import java.util.ArrayList;

public class Highscore extends DefaultBackgroundActivity implements View.OnClickListener {
    private static final String LOG_TAG = Highscore.class.getSimpleName();
    private View reload_button;
    /**
     * Position i holds the id of the team shown in row i. It is rebuilt on each successful load.
     */
    private ArrayList<Integer> teamId;

    /**
     * Only the latest request is kept, because each reload replaces it. onDestroy therefore
     * cancels only that request.
     */
    private SimpleServerRequestController<HighscoreResponse> requestController;
    private TextView headerPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highscore);
        reload_button = findViewById(R.id.header_reload);
        headerPoints = findViewById(R.id.highscore_header_points);

        loadHighScore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The points label is read from the event settings on every resume.
        headerPoints.setText(EventPreference.getInstance().getPointsName(this));
        if(reload_button != null) {
            reload_button.setVisibility(View.VISIBLE);
            reload_button.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(reload_button != null) {
            reload_button.setOnClickListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(requestController != null) {
            requestController.cancelRequest();
        }
    }

    @Override
    public void onClick(View view) {
        Util.singleButtonVibration(this);
        if(view.getId() == R.id.header_reload) {
            loadHighScore();
        }
    }

    @Override
    protected String getActivityTitle() {
        // The title comes from the event settings for the currently stored event.
        return EventPreference.getInstance().getCustomHighScore(this, EventPreference.getInstance().getEventResponse());
    }

    private void loadHighScore() {
        // The anonymous subclass supplies JSON parsing and error handling, and the request runs as
        // soon as it is built.
        requestController = new SimpleServerRequestController<HighscoreResponse>(this, UseCase.LOAD_HIGHSCORE, new CallbackResponse<HighscoreResponse>() {
            @Override
            public void call(final HighscoreResponse response) {
                // A null response leaves the list as it was.
                if(response != null) {
                    if(!response.isEnabled()) {
                        Util.showNoHighscoreDialog(Highscore.this, new Callback() {
                            @Override
                            public void call() {
                                Highscore.this.finish();
                            }
                        });
                        // The return skips the list setup. The dialog's callback finishes the
                        // activity.
                        return;
                    }
                    final ListView listView = (ListView) findViewById(R.id.highscore_listview);
                    HighscoreItemAdapter highscoreAdapter = new HighscoreItemAdapter(Highscore.this, R.layout.listitem_highscore, response.getHighscore());
                    listView.setAdapter(highscoreAdapter);
                    listView.setRecyclerListener(new AbsListView.RecyclerListener() {
                        @Override
                        public void onMovedToScrapHeap(View view) {
                            // This method will be called, when the View is moved to scrap heap
                            Log.i(LOG_TAG, "Recycle Highscore list");
                        }
                    });

                    teamId = new ArrayList<Integer>();

                    for(int i=0; i<response.getHighscore().size(); i++) {
                        // Built from the same list the adapter shows, with each entry cast to Team
                        // to read its id.
                        teamId.add(((Team) response.getHighscore().get(i)).getId());
                    }

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view,
                                                int i, long l) {
                            // A tap on position 10 is ignored, and every other position continues.
                            if(i != 10) {
                                Util.singleButtonVibration(view.getContext());

                                // A logged-out user gets the login prompt, and an offline user
                                // gets the no-statistics dialog.
                                if(SettingsPreference.isLoggedIn()) {
                                    if(Util.isOnline(view.getContext())) {
                                        //own team (or not listed) opens the single team statistics
                                        Intent intent;
                                        // The single-team screen opens when the user's team is not
                                        // in the high score, or when the tapped row is their own
                                        // team. For example, with myTeamId 7, tapping team 7 opens
                                        // StatisticsSingleTeam and tapping team 3 opens
                                        // Statistics. A myTeamId of -1 never matches.
                                        if(response.iAmNotInHighScore()
                                                || (response.getMyTeamId() != -1
                                                && response.getMyTeamId() == teamId.get(i).intValue())) {
                                            intent = new Intent(Highscore.this, StatisticsSingleTeam.class);
                                        } else {
                                            intent = new Intent(Highscore.this, Statistics.class);
                                        }
                                        // The id is boxed as an Integer, which is Serializable,
                                        // under the key "currTeamId".
                                        intent.putExtra("currTeamId", (Serializable) teamId.get(i));
                                        startActivity(intent);
                                    } else {
                                        Util.showNoStatisticsDialog(Highscore.this, null);
                                    }
                                } else {
                                    showLoginDialog(null);
                                }
                            }
                        }
                    });
                }
            }
        }) {
            @Override
            public HighscoreResponse createResponse(JsonObject data) {
                return new HighscoreResponse(data);
            }

            @Override
            protected void onAfterError(ErrorResponse errorResponse) {
                requestFailed();
            }
        }.executeSimpleRequest();
    }

    private void requestFailed() {
        finish();
    }

    /**
     * GONE removes the footer from the layout entirely, unlike Events, which uses INVISIBLE.
     */
    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        return View.GONE;
    }
}
