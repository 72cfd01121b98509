/*
 * Plain holder for a title, description, image and the askPer integer list. The list starts empty,
 * isAsk starts false and often starts at 0.
 */
package com.lorneto.canak101okey.models;

import java.util.ArrayList;

public class Permissions {
	public String title;

	public String desc;

	public String img;

	public ArrayList<Integer> askPer = new ArrayList<Integer>();

	public boolean isAsk = false;

	public int often = 0;
}
