/*
 * Renders highscore rows for Team entries, reusing each row's cached text views through a view
 * holder stored on its tag. Real entries show rank, name and points, with the rank badge picked
 * from the place: gold, silver and bronze for places 1 to 3 and a generic badge for every other
 * place. Dummy entries blank all three texts and show the etc badge.
 */
package com.caltelin.tabgame.listadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.Team;

import java.util.ArrayList;

public class HighscoreItemAdapter extends ArrayAdapter<Team> {

    static class ViewHolder {
        TextView rank;
        TextView name;
        TextView points;
    }

    /**
     * This is the same list passed to the superclass, so getView reads entries straight from it by
     * position.
     */
    private ArrayList<Team> highscore;
    private Drawable gold;
    private Drawable silver;
    private Drawable bronze;
    private Drawable further;
    private Drawable etc;
    private int viewResourceId;
    private LayoutInflater vi;

    public HighscoreItemAdapter( Context context, int viewResourceId, ArrayList<Team> items ) {
        super( context, viewResourceId, items );
        this.highscore = items;
        this.viewResourceId = viewResourceId;

        // The drawables are loaded once per adapter and shared by every row.
        gold = context.getResources().getDrawable( R.drawable.platz_01 );
        silver = context.getResources().getDrawable( R.drawable.platz_02 );
        bronze = context.getResources().getDrawable( R.drawable.platz_03 );
        further = context.getResources().getDrawable( R.drawable.platz_xx );
        etc = context.getResources().getDrawable( R.drawable.platz_etc );

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View v = convertView;
        ViewHolder holder;

        if ( v == null ) {
            holder = new ViewHolder();
            // Inflated against the parent without attaching it, so the row keeps the parent's
            // layout params.
            v = vi.inflate( this.viewResourceId, parent, false );

            holder.rank = (TextView) v.findViewById( R.id.highscore_rank );
            holder.name = (TextView) v.findViewById( R.id.highscore_name );
            holder.points = (TextView) v.findViewById( R.id.highscore_points );

            v.setTag( holder );
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        Team entry = highscore.get( position );
        // Dummy rows must clear the texts because a recycled view still holds the previous entry's
        // values.
        if ( entry.isDummy() ) {
            holder.rank.setText( "" );
            holder.name.setText( "" );
            holder.points.setText( "" );
            holder.rank.setBackgroundDrawable( etc );
        }
        else {
            // E.g. place 4 gets the generic badge, and its number 4 is still written as the rank
            // text below.
            switch ( entry.getPlatz() ) {
                case 1:
                    holder.rank.setBackgroundDrawable( gold );
                    break;
                case 2:
                    holder.rank.setBackgroundDrawable( silver );
                    break;
                case 3:
                    holder.rank.setBackgroundDrawable( bronze );
                    break;
                default:
                    holder.rank.setBackgroundDrawable( further );
                    break;
            }

            holder.rank.setText( String.valueOf( entry.getPlatz() ) );
            holder.name.setText( entry.getName() );
            holder.points.setText( String.valueOf( entry.getPunkte() ) );
        }
        return v;
    }

}
