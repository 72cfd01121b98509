/*
 * Maps seats between logical and screen positions so the player's own seat shows as SOUTH and the
 * rest follow in the order SOUTH, EAST, NORTH, WEST.
 */
package com.lorneto.canak101okey.game;

import java.util.ArrayList;
import java.util.Arrays;

public class SeatOrder {

    private Direction seat;
    private ArrayList<Direction> seatWheel;
    private ArrayList<Direction> directions;

    public SeatOrder(Direction seat) {
        this.seat = seat;

        seatWheel = new ArrayList<Direction>(Arrays.asList(Direction.SOUTH, Direction.EAST,
                Direction.NORTH, Direction.WEST, Direction.SOUTH, Direction.EAST,
                Direction.NORTH, Direction.WEST));

        directions = new ArrayList<Direction>(Arrays.asList(Direction.SOUTH, Direction.EAST,
                Direction.NORTH, Direction.WEST));

        int index = seatWheel.indexOf(this.seat);

        // The doubled wheel is cut to start at the player's seat: for EAST it begins EAST, NORTH,
        // WEST, SOUTH, so toDisplaySeat(NORTH) is EAST and toLogicalSeat(SOUTH) is EAST. The seat
        // must be one of those four, since indexOf gives -1 otherwise.
        seatWheel = new ArrayList<Direction>(seatWheel.subList(index, index + Direction.values().length));
    }

    public Direction getSeat() {
        return seat;
    }

    public Direction toDisplaySeat(Direction seat) {
        if (seat.value == -1) {
            return Direction.NONE;
        }

        return directions.get(seatWheel.indexOf(seat));
    }

    public Direction toLogicalSeat(Direction seat) {
        return seatWheel.get(directions.indexOf(seat));
    }
}
