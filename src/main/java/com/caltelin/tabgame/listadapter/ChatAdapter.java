/*
 * Binds rows of a chat database cursor to list item views: newView inflates the row layout and
 * bindView fills it. Rows with a sender id are aligned to the start and labelled with the team
 * name from ChatSlave's mapping or a generic operator label. Rows without one are aligned to the
 * end with the operator_call_me label. A resource flag read once in the constructor swaps the two
 * bubble drawables for right-to-left layouts, and the server time decides whether a clock time or
 * a pending-send label is shown.
 */
package com.caltelin.tabgame.listadapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvario.websocket.model.WebSocketTeam;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatAdapter extends CursorAdapter {
    private static final String LOG_TAG = ChatAdapter.class.getSimpleName();
    private boolean isNowInRTLMode = false;

    public ChatAdapter( Context context, Cursor c ) {
        super( context, c );
        isNowInRTLMode = context.getResources().getBoolean( R.bool.isInRTLMode );
    }

    @Override
    public void bindView( View view, Context context, Cursor cursor ) {
        // -1 means no sender, and it also stays -1 when the read throws, so a failed read renders
        // the row as an end-aligned message.
        int from = -1;
        try {
            from = cursor.getInt( cursor.getColumnIndex( ChatDBHelper.COLUMN_FROM ) );
        }
        catch ( Exception ex ) {
            Log.e( LOG_TAG, "", ex );
        }
        // 0 means no server time; a failed read also leaves 0, which shows the pending label
        // below.
        long timer = 0;
        try {
            timer = cursor.getLong( cursor.getColumnIndex( ChatDBHelper.COLUMN_TIME_SERVER ) );
        }
        catch ( Exception ex ) {
            Log.e( LOG_TAG, "", ex );
        }
        String message = cursor.getString( cursor.getColumnIndex( ChatDBHelper.COLUMN_MESSAGE ) );

        message = Util.removeHtmlTags(message);

        // The clock text comes from COLUMN_TIME, while COLUMN_TIME_SERVER only decides whether it
        // is shown; e.g. a row with server time 0 shows the pending label whatever its local time
        // is.
        long time = cursor.getLong( cursor.getColumnIndex( ChatDBHelper.COLUMN_TIME ) );

        Date date = new Date( time );
        SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm" );

        LinearLayout ll = (LinearLayout) view.findViewById( R.id.chat_item );
        RelativeLayout inner = (RelativeLayout) view.findViewById( R.id.chat_item_message_wrapper );

        TextView value_from = (TextView) view.findViewById( R.id.chat_item_from );

        // START is the right edge in RTL mode, which is why the right bubble is chosen there and
        // the plain one otherwise; the end-aligned branch mirrors this.
        if ( from != -1 ) {
            ll.setGravity( Gravity.START );
            WebSocketTeam team = ChatSlave.teamname_mapping.get( from );
            if ( isNowInRTLMode ) {
                inner.setBackgroundResource( R.drawable.chat_bubble_right );
            }
            else {
                inner.setBackgroundResource( R.drawable.chat_bubble );
            }

            // An unknown sender id or a team with an empty name falls back to the generic operator
            // label.
            if ( team != null && team.getName().length() > 0 ) {
                value_from.setText( team.getName() );
            }
            else {
                value_from.setText( context.getString( R.string.operator ) );
            }
        }
        else {
            ll.setGravity( Gravity.END );
            value_from.setText( context.getString( R.string.operator_call_me ) );
            if ( isNowInRTLMode ) {
                inner.setBackgroundResource( R.drawable.chat_bubble );
            }
            else {
                inner.setBackgroundResource( R.drawable.chat_bubble_right );
            }
        }

        if ( timer != 0 ) {
            TextView value_timer = (TextView) view.findViewById( R.id.chat_item_time );
            value_timer.setText( sdf.format( date ) );
        }
        else {
            TextView value_timer = (TextView) view.findViewById( R.id.chat_item_time );
            value_timer.setText( context.getString( R.string.operator_will_be_send ) );
        }

        ( (TextView) view.findViewById( R.id.chat_item_message ) ).setText( message );

    }

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup viewGroup ) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );

        // Inflated without a parent; bindView fills every child view afterwards.
        return inflater.inflate( R.layout.listitem_chat, null );
    }
}
