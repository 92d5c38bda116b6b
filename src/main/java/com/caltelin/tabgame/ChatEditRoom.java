/*
 * Lets the user add teams to an existing chat room or leave it, and hands the choice back to the
 * calling activity as a result. In onResume it reads the chat name, token and member ids from the
 * launching intent and builds a sorted, checkable list of teams from ChatSlave.teamname_mapping.
 * Teams that are already members are shown checked and disabled. Row clicks and checkbox clicks
 * both write the shared checked flag on each Team object, which onClick later reads. Listeners are
 * attached in onResume and cleared in onPause, and the list is rebuilt on every resume, so check
 * marks do not survive a pause.
 */
package com.caltelin.tabgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.core.callbacks.Callback;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatEditRoom extends DefaultBackgroundActivity implements View.OnClickListener {

    private static final String LOG_TAG = "ChatEditRoom";

    private Button edit_btn;
    private Button leave_btn;
    private EditText edit_name_edt;
    private ListView teamListView;
    private String chat_name;
    private String chat_token;
    /**
     * Same adapter instance that is set on teamListView; the row click handler uses it to map a
     * position back to its Team.
     */
    private ArrayAdapter<Team> listAdapter;
    /**
     * Rebuilt by populateListView on each resume; onClick walks it to collect the checked teams.
     */
    ArrayList<Team> teamList;
    /**
     * Ids of teams already in the chat; it comes from the "chat_members" extra and may be null if
     * that extra is absent.
     */
    private ArrayList<Integer> chat_member;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_edit_room);

        // Keeps the soft keyboard closed when the screen opens, even though it contains the name
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.edit_btn = (Button) findViewById(R.id.edit_chatroom);
        this.leave_btn = (Button) findViewById(R.id.leave_chatroom);
        this.edit_name_edt = (EditText) findViewById(R.id.chat_room_name);
        this.teamListView = (ListView) findViewById(R.id.team_list);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are read on every resume; if there are none, the fields keep their earlier
        // values, which are null on the first run.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            chat_name = extras.getString("chat_name");
            chat_token = extras.getString("chat_token");
            chat_member = extras.getIntegerArrayList("chat_members");
        }

        edit_btn.setOnClickListener(this);
        leave_btn.setOnClickListener(this);

        edit_name_edt.setText(chat_name);

        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Flips the model flag and then syncs the row's checkbox through the view holder
                // that getView stored as the row's tag.
                Team team = listAdapter.getItem(position);
                if (team != null) {
                    team.toggleChecked();
                    TeamIDViewHolder viewHolder = (TeamIDViewHolder) view.getTag();
                    viewHolder.getCheckBox().setChecked(team.isChecked());
                }

            }
        });

        populateListView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        edit_btn.setOnClickListener(null);
        leave_btn.setOnClickListener(null);
        teamListView.setOnItemClickListener(null);
    }

    /**
     * Lists every mapped team except the user's own team and id 0, unchecked, sorted by name
     * ignoring case. For example "beta", "Alpha" becomes "Alpha", "beta". A new list replaces the
     * old one, so earlier check marks are dropped.
     */
    private void populateListView() {
        teamList = new ArrayList<Team>();

        if (ChatSlave.teamname_mapping != null) {
            for (Integer i : ChatSlave.teamname_mapping.keySet()) {

                if (i != WebSocketMaster.getInstance().getMyTeam().getId() && i != 0) {
                    teamList.add(new Team(i, ChatSlave.teamname_mapping.get(i).getName(),
                            false));
                }

            }
        }

        Collections.sort(teamList, new Comparator<Team>() {
            public int compare(Team t1,
                               Team t2) {
                return t1.getName().compareToIgnoreCase(
                        t2.getName());

            }

        });

        Log.i(LOG_TAG, "Populated list: " + teamList);

        TeamIDArrayAdapter adapter = new TeamIDArrayAdapter(this,
                teamList,
                chat_member
        );
        listAdapter = adapter;
        this.teamListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Util.singleButtonVibration(v.getContext());
        if (v.getId() == R.id.edit_chatroom) {
            // Collects only the checked teams that are not already members. With members [3] and
            // teams 3 and 5 checked, the result is [5], because getView forces member rows to
            // checked.
            ArrayList<Integer> team_tokens = new ArrayList<Integer>();
            for (int i = 0; i < teamList.size(); i++) {
                if (teamList.get(i).isChecked()) {
                    boolean notInChat = true;
                    for (int k = 0; k < chat_member.size(); k++) {
                        if (teamList.get(i).getId() == chat_member.get(k)) {
                            notInChat = false;
                        }
                    }
                    if (notInChat) {
                        team_tokens.add(teamList.get(i).getId());
                    }
                }
            }

            Log.i(LOG_TAG, "Teams to add: " + team_tokens);

            // The caller reads "leave" to choose between adding the teams in "result" and leaving
            // the chat named by "chat_token".
            Intent intent = new Intent();
            intent.putExtra("leave", false);
            intent.putExtra("result", team_tokens);
            intent.putExtra("chat_token", this.chat_token);
            intent.putExtra("chat_name", this.chat_name);
            setResult(RESULT_OK, intent);
            finish();


        } else if (v.getId() == R.id.leave_chatroom) {
            // The callback builds the leave result and closes the screen, so nothing is returned
            // until the callback runs.
            Util.showAlertOkay(this, getString(R.string.chat_leave_sure),
                    getString(R.string.chat_leave), new Callback() {
                        @Override
                        public void call() {
                            Util.singleButtonVibration(ChatEditRoom.this);
                            Intent intent = new Intent();
                            intent.putExtra("leave", true);
                            intent.putExtra("chat_token", ChatEditRoom.this.chat_token);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, true);
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_title_chat_edit_room);
    }

   /**
    * Binds each Team to a row with a name and a checkbox, reusing recycled rows through
    * TeamIDViewHolder.
    */
   private static class TeamIDArrayAdapter extends ArrayAdapter<Team> {
		
		private LayoutInflater inflater;
		private ArrayList<Integer> chatMember;

		public TeamIDArrayAdapter(Context context, List<Team> teamIDList, ArrayList<Integer> chatMember) {
			super(context, R.layout.listitem_chat_edit_room,
                    R.id.rowTextView, teamIDList);
			
			this.chatMember = chatMember;
			
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			CheckBox checkBox = null;
			
			Team teamID = getItem(position);
			
			// A fresh row gets its holder and checkbox listener only once. The listener reads the
			// Team from the checkbox tag, so a recycled row acts on whatever item it currently
			// shows.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.listitem_chat_edit_room, null);
				
				textView = (TextView) convertView.findViewById(R.id.rowTextView);
				checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
				convertView.setTag(new TeamIDViewHolder(textView, checkBox));
				
				checkBox.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {				

						CheckBox cb = (CheckBox) v ;
			            Team cTeamID = (Team) cb.getTag();
						
			            cTeamID.setChecked(cb.isChecked());
					}
				});
			} else {
				TeamIDViewHolder viewHolder = (TeamIDViewHolder) convertView.getTag();
				checkBox = viewHolder.getCheckBox();
				textView = viewHolder.getTextView();
			}

            // The tag must be updated on every bind, otherwise a recycled checkbox would change
            // the previous item's Team.
            checkBox.setTag(teamID);
			checkBox.setChecked(teamID.isChecked());
			textView.setText(teamID.getName());
			checkBox.setEnabled(teamID.isEnabled);
            // A non-focusable checkbox lets row taps reach the ListView's item click listener.
            checkBox.setFocusable(false);
			
			//if Team in Chat --> Member with checkBox
			if(this.chatMember != null) {
				for(int i = 0; i < this.chatMember.size();i++){
					if(this.chatMember.get(i) == teamID.getId()){
						checkBox.setChecked(true);
						teamID.setChecked(true);
                        checkBox.setFocusable(true);
						checkBox.setEnabled(false);
						teamID.setEnabled(false);
					}
					
				}				
			}
			
			
			return convertView;
		}

			
	}
	
	/**
	 * Caches a row's checkbox and text view so that recycled rows skip findViewById.
	 */
	private static class TeamIDViewHolder {
		private CheckBox checkBox;
		private TextView textView;
		public TeamIDViewHolder(TextView textView, CheckBox checkBox) {
			this.checkBox = checkBox;
			this.textView = textView;
		}
		public CheckBox getCheckBox() {
			return checkBox;
		}
		public TextView getTextView() {
			return textView;
		}
	}
	
	/**
	 * Row model: checked starts false and enabled starts true; getView and the click handlers
	 * change both at run time.
	 */
	private static class Team {
		private String name;
		private int id;
		private boolean checked = false;
		private boolean isEnabled = true;

		public Team(){}
		
		public Team(int id){
			this.id = id;
		}
		
		public Team(int id, String name, boolean checked){
			this.id		  = id;
			this.name 	  = name;
			this.checked  = checked;
		}
		
		public int getId(){
			return id;
		}
		
		public void setId(int id){
			this.id = id;
		}
			
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		public void toggleChecked() {
			checked = !checked;
		}
		
		public boolean isEnabled(){
			return isEnabled;
		}
		
		public void setEnabled(boolean isEnabled){
			this.isEnabled = isEnabled;
		}


        /**
         * Used only by the log lines in populateListView.
         */
        public String toString(){
            return "[name: " + this.name + ", id: " + this.id + ", is checked: " + this.checked + "]";
        }
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		// Hides the default branding footer on this screen.
		return View.GONE;
	}
}
