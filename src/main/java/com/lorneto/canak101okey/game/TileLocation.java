/*
 * Lists the ten places a tile can be, NONE among them.
 */
package com.lorneto.canak101okey.game;

public enum TileLocation
{
	RACK,
	GROUP_TABLE,
	DOUBLE_TABLE,
	INCOMING,
	GOING,
	MIDDLE,
	DUMMY_MIDDLE,
	SHOWING,
	DOWN,
	NONE
}
