/*
 * Lists three animation states: ANIMATING, ACTIVED and DEACTIVED.
 */
package com.lorneto.canak101okey.utility;

public enum AnimationState {
	ANIMATING,
	ACTIVED,
	DEACTIVED
}
