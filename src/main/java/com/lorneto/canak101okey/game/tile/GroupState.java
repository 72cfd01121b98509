package com.lorneto.canak101okey.game.tile;

/**
 * Enumerator class forming possible combinations of a tile, according to OKEY rules
 */
public enum GroupState {
    /**
     * Describes how a tile currently sits within a combination; IDLE is the default for new tiles.
     */
    IDLE, IN_INCREASING_GROUP, IN_DECREASING_GROUP, IN_FULL_RUN, IN_RUN, DOUBLE
}
