/*
 * Parses up to four "userId_value" entries separated by '|' into u1 to u4 and maps a table side to
 * one of them. Missing entries become placeholders with an empty id and value -1, so u2 to u4 are
 * set after construction.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;

public class UserDetailedValue {
    public UserDetails
            u1,
            u2,
            u3,
            u4;

    public UserDetailedValue(String str) {
        String[] data = str.split("\\|");
        u1 = new UserDetails(data[0]);
        if (data.length > 1)
            u2 = new UserDetails(data[1]);
        else
            u2 = new UserDetails();

        if (data.length > 2)
            u3 = new UserDetails(data[2]);
        else
            u3 = new UserDetails();

        if (data.length > 3)
            u4 = new UserDetails(data[3]);
        else
            u4 = new UserDetails();
    }

    /**
     * SOUTH gives u1, EAST u2, NORTH u3 and WEST u4; a side outside these cases returns null.
     */
    public UserDetails GetDetailsUpToSide(Direction userSide){
        UserDetails details = null;
        switch (userSide){
            case NORTH:
                details = u3;
                break;
            case EAST:
                details = u2;
                break;
            case SOUTH:
                details = u1;
                break;
            case WEST:
                details = u4;
                break;
        }

        return details;
    }

    public class UserDetails {
        public String userId;
        public int value;

        /**
         * The second '_'-separated part must parse as an int, or the constructor throws.
         */
        public UserDetails(String str) {
            userId = "";
            value = -1;
            String[] data = str.split("_");
            userId = data[0];
            value = Integer.parseInt(data[1]);
        }

        public UserDetails() {
            userId = "";
            value = -1;
        }

    }
}
