/*
 * Holds one immutable row of bar data: a name, an integer image resource, the two team values and
 * a total. The constructor sets them once, the getters read them back, and toString gives a
 * bracketed dump of every field.
 */
package com.caltelin.tabgame.model;

public class BarValues {

	private String name;
	private int imageResource;
	private double otherTeam;
	private double myTeam;
	private double total;

	/**
	 * Stores the arguments exactly as given; nothing checks that otherTeam and myTeam add up to
	 * total or fall in any range.
	 */
	public BarValues(String name, int imageResource, double otherTeam,
			double myTeam, double total) {
		this.name = name;
		this.imageResource = imageResource;
		this.otherTeam = otherTeam;
		this.myTeam = myTeam;
		this.total = total;
	}

	/**
	 * @return the imageResource
	 */
	public int getImageResource() {
		return imageResource;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the otherTeam
	 */
	public double getOtherTeam() {
		return otherTeam;
	}

	/**
	 * @return the myTeam
	 */
	public double getMyTeam() {
		return myTeam;
	}

	/**
	 * @return the total
	 */
	public double getTotal() {
		return total;
	}

	/**
	 * Prints the class members
	 */
	@Override
	public String toString() {
		return "[name: " + this.name + ", imageRes: " + this.imageResource
				+ ", otherTeam: " + this.otherTeam + ", myTeam: " + this.myTeam
				+ ", total: " + this.total + "]";
	}
}
