/*
 * Lets the user name a new chat room and tick other teams, then returns the choice to the calling
 * activity as a list of team ids and a name. The list holds every team in
 * ChatSlave.teamname_mapping except id 0 and the user's own team, sorted by name. Each row's tick
 * lives in a Team object, so recycled rows keep their selections. Listeners are set in onResume
 * and removed in onPause, and the list is rebuilt on each resume, which clears earlier ticks. On
 * create, id 0 and the own team come first and the ticked ids follow; the result is returned only
 * when the list holds more than two ids.
 */
package com.caltelin.tabgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvario.websocket.model.WebSocketTeam;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class ChatAddRoom extends DefaultBackgroundActivity implements View.OnClickListener
{
    private static final String LOG_TAG = ChatAddRoom.class.getSimpleName();
    private EditText create_name_edt;
    private ListView teamListView;
    private Button create_btn;
    private ArrayAdapter<Team> listAdapter;
    ArrayList<Team> teamList;

    /**
     * Hides the soft keyboard that is shown for the given window.
     */
    private static void closeKeyboard(Context c, IBinder windowToken)
    {
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_add_room);
        create_name_edt = (EditText) findViewById(R.id.chat_room_name);
        teamListView = (ListView) findViewById(R.id.team_list);
        create_btn = (Button) findViewById(R.id.create_chatroom);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        create_name_edt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Next action is handled: it closes the keyboard and consumes the event,
                // while other actions return false and keep their default handling.
                boolean isDone = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    Util.singleButtonVibration(v.getContext());
                    closeKeyboard(ChatAddRoom.this, create_name_edt.getWindowToken());
                    isDone = true;
                }
                return isDone;
            }
        });

        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A row tap flips the Team's tick and mirrors it on the row's checkbox through the
                // view holder stored as the row tag.
                Team team = listAdapter.getItem(position);
                team.toggleChecked();
                TeamIDViewHolder viewHolder = (TeamIDViewHolder) view.getTag();
                viewHolder.getCheckBox().setChecked(team.isChecked());
            }
        });

        create_btn.setOnClickListener(this);

        populateListView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Listeners are detached while paused and attached again, with a fresh list, in onResume.
        create_name_edt.setOnEditorActionListener(null);
        teamListView.setOnItemClickListener(null);
        create_btn.setOnClickListener(null);
    }

    /**
     * Fill the listView here for all available teams to add to a chat room.
     * Team with id=0 is not available for selection, since it is the event-wide chat.
     */
    private void populateListView()
    {
        // A fresh list in which every Team is unchecked, so ticks do not survive a pause.
        teamList = new ArrayList<Team>();

        if (ChatSlave.teamname_mapping  != null)
        {
            WebSocketTeam ownTeam = WebSocketMaster.getInstance().getMyTeam();
            Set<Integer> ids = ChatSlave.teamname_mapping.keySet();
            for (int teamId : ids)
            {
                // Id 0 and the own team are skipped; when the own team is unknown, ownTeam is null
                // and no team is listed.
                if (teamId != 0 && ownTeam != null && ownTeam.getId() != teamId)
                {
                    teamList.add(new Team(teamId, ChatSlave.teamname_mapping.get(teamId).getName(), false));
                }
            }
        }

        // Case-insensitive by name, so "alpha" sorts before "Bravo".
        Collections.sort(teamList, new Comparator<Team>() {
            public int compare(Team a, Team b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        Log.i(LOG_TAG, "Populated list: "+this.teamList);
        listAdapter = new TeamIDArrayAdapter(this, teamList);
        teamListView.setAdapter(listAdapter);
    }

    @Override
    protected String getActivityTitle()
    {
        return getString(R.string.activity_title_chat_add_room);
    }

    @Override
    public void onClick(View v)
    {
        // vibrate on click
        Util.singleButtonVibration(this);
        // create chat button pressed
        if (v.getId() == R.id.create_chatroom)
        {
            String chat_name = create_name_edt.getText().toString().trim();
            // An empty or whitespace-only name only shows a toast.
            if (!chat_name.equals(""))
            {
                // The list always starts with 0 and then, if it can be read, the own team id. A
                // missing own team raises NullPointerException, which is logged and skipped.
                ArrayList<Integer> returnList = new ArrayList<Integer>();
                // eventwide id
                returnList.add(0);
                // add own team
                try
                {
                    int teamId = WebSocketMaster.getInstance().getMyTeam().getId();
                    returnList.add(teamId);
                }
                catch (NullPointerException e)
                {
                    Log.e(LOG_TAG, "Did not get myTeamID!");
                }

                // then add each selected item
                for (int i = 0; i < teamList.size(); i++)
                {
                    if (teamList.get(i).isChecked())
                    {
                        returnList.add(teamList.get(i).getId());
                    }
                }

                Log.i(LOG_TAG, "Selected teams: "+returnList);

                // More than two ids are required. With the own team present, one ticked team gives
                // 0, own, ticked = 3; if the own team could not be read, two ticked teams are
                // needed.
                if (returnList.size() > 2)
                {

                    returnList.toArray(new Integer[returnList.size()]);
                    // create return intent with result
                    Intent data = new Intent();
                    // Chat reads these two extras under the same keys in onActivityResult.
                    data.putExtra("result", returnList);
                    data.putExtra("chat_name", chat_name);
                    // set result and finish here
                    setResult(RESULT_OK, data);
                    finish();
                }
                // no team selected
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.chat_add_select), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.chat_add_name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding()
    {
        return View.GONE;
    }

    /**
     * Holds a team's id, name and tick state apart from any row view, so selections survive row
     * recycling.
     */
    private static class Team
    {
        private int id;
        private String name;
        private boolean checked = false;

        public Team()
        {
        }

        public Team(int id)
        {
            this.id = id;
        }

        public Team(int id, String name, boolean checked)
        {
            this.id = id;
            this.name = name;
            this.checked = checked;
        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        public void toggleChecked()
        {
            checked = !checked;
        }

        @Override
        public String toString()
        {
            return "[name: " + this.name + ", id: " + this.id + ", is checked: " + this.checked + "]";
        }
    }

    /**
     * Caches a row's checkbox and text view so reused rows skip findViewById.
     */
    private static class TeamIDViewHolder
    {
        private CheckBox checkBox;
        private TextView textView;

        public TeamIDViewHolder(TextView textView, CheckBox checkBox)
        {
            this.checkBox = checkBox;
            this.textView = textView;
        }

        public CheckBox getCheckBox()
        {
            return checkBox;
        }

        public TextView getTextView()
        {
            return textView;
        }

    }

    private static class TeamIDArrayAdapter extends ArrayAdapter<Team>
    {
        private LayoutInflater inflater;

        public TeamIDArrayAdapter(Context context, List<Team> teamIDList)
        {
            // Rows use listitem_chat_edit_room, and rowTextView is the text field the base adapter
            // is given.
            super(context, R.layout.listitem_chat_edit_room, R.id.rowTextView, teamIDList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TeamIDViewHolder viewHolder;

            final Team teamID = getItem(position);

            CheckBox cb;
            TextView tv;

            // New rows get a holder and one checkbox listener; reused rows take their views from
            // the stored holder.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.listitem_chat_edit_room, null);
                tv = (TextView) convertView.findViewById(R.id.rowTextView);
                cb = (CheckBox) convertView.findViewById(R.id.CheckBox01);

                viewHolder = new TeamIDViewHolder(tv, cb);
                convertView.setTag(viewHolder);
                cb.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The checkbox tag, reset on every bind, points at the Team currently
                        // shown, so the click updates that Team and not one from an earlier use of
                        // the row.
                        CheckBox cb = (CheckBox) v;
                        Team teamID = (Team) cb.getTag();
                        teamID.setChecked(cb.isChecked());
                    }
                });
            }
            else
            {
                viewHolder = (TeamIDViewHolder) convertView.getTag();
                cb = viewHolder.getCheckBox();
                tv = viewHolder.getTextView();
            }

            // Setting the tag and state on every call keeps a recycled checkbox in step with its
            // new Team.
            cb.setTag(teamID);
            cb.setChecked(teamID.isChecked());
            tv.setText(teamID.getName());

            return convertView;
        }

    }
}
