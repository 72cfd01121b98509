package com.lorneto.canak101okey;

/**
 * A place to hold build specific flags.
 */
public final class BuildConfigFlags {
	/**
	 * Picks the production Adjust environment; false selects sandbox.
	 */
	public static final Boolean isProduction = true;
}
