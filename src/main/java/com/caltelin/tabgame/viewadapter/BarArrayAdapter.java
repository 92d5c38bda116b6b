/*
 * Adapts a list of BarValues into statistics rows, each with a name and icon, the two team values
 * as text, and a horizontal bar chart built from the values. Rows whose values are zero are
 * measured and animated through a no-bar placeholder instead of the chart. A per-position flag
 * list records which rows should be expanded; only the points row starts expanded. Tapping a row
 * flips its flag and calls notifyDataSetChanged, so getView runs again. getView then compares the
 * flag with the view's bottom margin and starts ExpandAnimation when the two differ.
 */
package com.caltelin.tabgame.viewadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.animation.ExpandAnimation;
import com.caltelin.tabgame.model.BarValues;
import com.caltelin.tabgame.system.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class BarArrayAdapter extends ArrayAdapter<BarValues> {

	private static final String LOG_TAG = BarArrayAdapter.class.getCanonicalName();
	/**
	 * One flag per adapter position, true when that row should show expanded. It is sized once in
	 * the constructor from the initial values, so toggle and getView index it with the same
	 * positions.
	 */
	private ArrayList<Boolean> isVisible;
	private String teamNameToCompare;
	private String myTeamName;
	private String average;

	/**
	 * Pixels per dp, used to turn the distance chart height into pixels. It stays 1 if reading the
	 * display metrics fails.
	 */
	private float density = 1;

	public BarArrayAdapter(Context context, ArrayList<BarValues> values, String teamNameCompare, String myTeamNameCompare, String averageCompare) {
		super(context, 0, values);
		// Names are passed through Util.checkStringLength with a limit of 30 on tablets and 18 on
		// phones before they become bar labels.
		final int maxNameLength = Util.isTablet(context) ? 30 : 18;

		this.teamNameToCompare = Util.checkStringLength(teamNameCompare, maxNameLength);
		this.myTeamName = Util.checkStringLength(myTeamNameCompare, maxNameLength);
		this.average = Util.checkStringLength(averageCompare, maxNameLength);

		isVisible = new ArrayList<Boolean>();
		for (int i = 0; i < values.size(); i++) {
			// Only the row whose name equals the points string starts expanded. Every item must
			// have a non-null name here.
			isVisible.add(i, values.get(i).getName().equals(context.getString(R.string.statistic_points)));
		}
		
		try {
			density = getContext().getResources().getDisplayMetrics().density;
		} catch (NullPointerException npe) {
			Log.e(LOG_TAG, "Error reading device density", npe);
		}
	}

	/**
	 * Caches a row's views together with the statistic name the row was inflated for, because the
	 * per-name layout tweaks are applied only at inflation.
	 */
	private class ViewHolder {
		HorizontalBarChart chart;
		TextView icon, myTeam, otherTeam, noBar;
		String name;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;

		final BarValues item = getItem(position);
		final BarData data = generateBarData(item);

		// Non-distance rows compare truncated ints, so my 0.4 and other 0.7 both count as 0 and
		// the row gets the placeholder. Distance rows compare raw doubles, so 0.4 km still gets a
		// bar.
		int visibility = View.VISIBLE;
		if (!item.getName().equals(getContext().getString(R.string.statistic_distance))) {
			if ((int)item.getMyTeam() == 0 && (int)item.getOtherTeam() == 0 && (int)item.getTotal() <= 0.1) {
				visibility = View.GONE;
			}
		}
		else {
			if (item.getMyTeam() == 0 && item.getOtherTeam() == 0) {
				visibility = View.GONE;
			}
		}

		// A recycled view is reused only if it was built for the same statistic name. Otherwise
		// the points margin or distance height from another row would carry over, so a fresh view
		// is inflated.
		if (view == null || !item.getName().equals(((ViewHolder) view.getTag()).name)) {
			viewHolder = new ViewHolder();
			viewHolder.name = item.getName();

			view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_statistics, null);
			viewHolder.icon = (TextView) view.findViewById(R.id.statistics_icon_item);
			viewHolder.myTeam = (TextView) view.findViewById(R.id.statistics_my_team_item);
			viewHolder.otherTeam = (TextView) view.findViewById(R.id.statistics_other_team_item);
			viewHolder.chart = (HorizontalBarChart) view.findViewById(R.id.bar_chart);
			viewHolder.noBar = (TextView) view.findViewById(R.id.no_bar);
			
			// The points row gets a right margin of 5 px on phones or 10 px on tablets (setMargins
			// takes pixels). It explicitly shows either its chart or its placeholder; other rows
			// keep the layout's default visibility.
			if (item.getName().equals(view.getContext().getString(R.string.statistic_points))) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.chart.getLayoutParams();
				int rightSideVal = 5;
				if (Util.isTablet(view.getContext())) {
					rightSideVal = 10;
				}
				params.setMargins(0, 0, rightSideVal, 0);
				if (visibility == View.VISIBLE) {
					viewHolder.chart.setVisibility(View.VISIBLE);
				}
				else {
					viewHolder.noBar.setVisibility(View.VISIBLE);
				}
			}
			else if (item.getName().equals(view.getContext().getString(R.string.statistic_distance))) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.chart.getLayoutParams();
				
				// Distance chart height is 60 dp on phones or 90 dp on tablets, converted to
				// pixels; for example 60 dp at density 2.0 gives 120 px.
				int heightDp = 60;
				if (Util.isTablet(getContext())) {
					heightDp = 90;
				}
				
				try {
					params.height = Math.round(heightDp * density);
				}
				catch (Exception e) {
					Log.e(LOG_TAG, "could not set bar height correctly.", e);
				}
				viewHolder.chart.setLayoutParams(params);
			}
			
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.icon.setText(item.getName());
		viewHolder.icon.setCompoundDrawablesWithIntrinsicBounds(0, item.getImageResource(), 0, 0);
		String myTeam, otherTeam;
		// Distance values keep their decimals and get a " km" suffix. Other values are truncated,
		// so 12.7 is shown as "12".
		if (item.getName().equals(view.getContext().getString(R.string.statistic_distance))) {
			myTeam = String.valueOf(item.getMyTeam()) + " km";
			otherTeam = String.valueOf(item.getOtherTeam()) + " km";
		}
		else {
			myTeam = String.valueOf((int) item.getMyTeam());
			otherTeam = String.valueOf((int) item.getOtherTeam());
		}
		viewHolder.myTeam.setText(myTeam);
		viewHolder.otherTeam.setText(otherTeam);

		if (visibility == View.VISIBLE) {
			final HorizontalBarChart chart = viewHolder.chart;

			// The chart is display-only: touch, zoom, highlighting, grid background, legend and
			// both y axes are turned off.
			chart.setDescription("");
			chart.setDrawBarShadow(false);
			chart.setPinchZoom(false);
			chart.setDrawGridBackground(false);

			chart.setHighlightEnabled(false); // don't highlight any item
			chart.setTouchEnabled(false);

			final XAxis xAxis = chart.getXAxis();
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
			xAxis.setDrawAxisLine(false);
			xAxis.setDrawGridLines(false);
			if (Util.isTablet(view.getContext())) {
				xAxis.setTextSize(16f);
			}
			else {
				xAxis.setTextSize(12f);
			}
			xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

			final YAxis yAxis = chart.getAxisLeft();
			// setSpaceTop takes a percentage of headroom above the tallest bar. The base is 8 on
			// tablets and 15 on phones. Distance rows add +4/+11 when the larger value is ≥1000,
			// or +2/+5 when it is ≥100; for example a phone with a 250 km maximum gets 15+5=20.
			int yRndUp = 8;
			if (!Util.isTablet(view.getContext())) {
				yRndUp = 15;
			}
			if (item.getName().equals(view.getContext().getString(R.string.statistic_distance))) {
				final double maxBar = (item.getMyTeam() > item.getOtherTeam()) ? item.getMyTeam() : item.getOtherTeam();
				if (maxBar >= 1000) {
					if (Util.isTablet(view.getContext())) {
						yRndUp += 4;
					}
					else {
						yRndUp += 11;
					}
				}
				else {
					if (maxBar >= 100) {
						if (Util.isTablet(view.getContext())) {
							yRndUp += 2;
						}
						else {
							yRndUp += 5;
						}
					}
				}
			}
			yAxis.setSpaceTop(yRndUp);
			yAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			yAxis.setEnabled(false);
			if (Util.isTablet(view.getContext())) {
				yAxis.setTextSize(16f);
			}
			else {
				yAxis.setTextSize(12f);
			}

			final YAxis rightYAxis = chart.getAxisRight();
			rightYAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			rightYAxis.setEnabled(false);

			chart.setData(data);
			chart.getLegend().setEnabled(false);

			chart.invalidate();
		}
		
		final LinearLayout.LayoutParams parms;
		
		if (visibility == View.VISIBLE) {
			parms = (LinearLayout.LayoutParams) viewHolder.chart.getLayoutParams();
		}
		else {
			parms = (LinearLayout.LayoutParams) viewHolder.noBar.getLayoutParams();
		}
		// A non-negative bottom margin on the chart (or placeholder) is read as the row's current
		// expanded state.
		boolean visible = parms.bottomMargin >= 0;
		
		// When the stored flag disagrees with the measured state, ExpandAnimation is started on
		// whichever view the row is using.
		if (isVisible.get(position) != visible) {
			if (visibility == View.VISIBLE) {
				expand(viewHolder.chart);
			}
			else {
				expand(viewHolder.noBar);
			}
		}

		// The listener is set again on every bind so it captures this call's position, even for
		// recycled views.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(position);
			}
		});

		return view;
	}

	/**
	 * Flips the row's flag. notifyDataSetChanged makes the list rebind its rows, and getView then
	 * detects the mismatch and animates the row.
	 */
	private void toggle(int position) {
		if (isVisible.get(position)) {
			isVisible.set(position, false);
		}
		else {
			isVisible.set(position, true);
		}
		notifyDataSetChanged();
	}

	private void expand(View v) {
		if (v != null) {
			int animationDuration = 200;
			ExpandAnimation expandAni = new ExpandAnimation(v, animationDuration);
			v.startAnimation(expandAni);
		}
	}

	/**
	 * Non-distance rows get three bars (truncated total, my team, other team) coloured orange,
	 * blue and green, labelled average, my team name and compared team name. Distance rows get
	 * only two float bars, blue and green. For example, a total of 7.8 becomes a bar of 7.
	 */
	private BarData generateBarData(BarValues item) {
		ArrayList<BarEntry> values = new ArrayList<BarEntry>();
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		if (!item.getName().equals(getContext().getString(R.string.statistic_distance))) {
			final int total = (int) item.getTotal();
			values.add(new BarEntry(total, 0));
			final int myTeam = (int) item.getMyTeam();
			values.add(new BarEntry(myTeam, 1));
			final int otherTeam = (int) item.getOtherTeam();
			values.add(new BarEntry(otherTeam, 2));
			xValues.add(average);
			colors.add(Color.rgb(254, 149, 7));		
		}
		else {
			values.add(new BarEntry((float) item.getMyTeam(), 0));
			values.add(new BarEntry((float) item.getOtherTeam(), 1));
		}
		xValues.add(myTeamName);
		xValues.add(teamNameToCompare);

		colors.add(Color.rgb(51, 181, 229));
		colors.add(Color.rgb(173, 255, 47));

		BarDataSet barDataSet = new BarDataSet(values, "");
		// Leaves 20 percent of each bar slot as a gap between bars.
		barDataSet.setBarSpacePercent(20f); // set the spacing
		barDataSet.setColors(colors);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet);

		BarData data = new BarData(xValues, dataSets);
		data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
		if (Util.isTablet(getContext())) {
			data.setValueTextSize(16f);
		}
		else {
			data.setValueTextSize(12f);
		}
		
		// Non-distance labels use pattern "0", so no decimals. Distance labels use up to three
		// decimals with '.' as the separator in every locale, so 3.5 prints "3.5" and 2.0 prints
		// "2".
		if (!item.getName().equals(getContext().getString(R.string.statistic_distance))) {
			data.setValueFormatter(new ValueFormatter() {

				private DecimalFormat mFormat = new DecimalFormat("0");

				@Override
				public String getFormattedValue(float value) {
					return mFormat.format(value);
				}
			});
		}
		else {
			data.setValueFormatter(new ValueFormatter() {
				
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
				private DecimalFormat mFormat;
				private String formatString = "0.###";
				
				@Override
				public String getFormattedValue(float value) {
					otherSymbols.setDecimalSeparator('.');
					mFormat = new DecimalFormat(formatString, otherSymbols);
					return mFormat.format(value);
				}
			});
		}

		return data;
	}
}
