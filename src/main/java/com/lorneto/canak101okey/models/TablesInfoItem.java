/*
 * Parses a ';'-separated list of tables. Each table has ','-separated fields: id, a '|'-separated
 * player list, canak and room id. Each player entry keeps only the text before its first '#' as
 * fuid.
 */
package com.lorneto.canak101okey.models;

import java.util.ArrayList;

public class TablesInfoItem extends SocketResponseInnerItem{

    public String tableId;
    public ArrayList<Table> tableData;
    public TablesInfoItem(String space) {
        // An empty input still splits into one empty part, so tableData gets one Table with an
        // empty id.
        String[] tablesStrArr = space.split(";");
        tableData = new ArrayList<>();

        if(tablesStrArr!=null) {
            for (int i = 0; i < tablesStrArr.length; i++) {
                tableData.add(new Table(tablesStrArr[i]));
            }
        }
    }

    public class Table{
        public String tableId, canak, roomId;
        public ArrayList<PlayerValue> players;

        public Table(String s) {
            // Example: "7,a#3|b#1,c,r" gives tableId "7", players a and b, canak "c" and roomId
            // "r". Fields after the id are optional; a missing field stays null.
            String[] values = s.split(",");
            tableId = values[0];
            String[] playerIds = null;
            if(values.length>1)
                playerIds = values[1].split("\\|");

            players = new ArrayList<>();
            if(players!=null){
                if(playerIds!=null){
                    for (int i = 0; i < playerIds.length; i++) {
                        players.add(new PlayerValue(playerIds[i]));
                    }
                }
            }

            if(values.length>2)
             canak = values[2];

            if(values.length>3)
                roomId = values[3];
        }
    }

    public class PlayerValue {
        public String fuid;
        public int value;

        public PlayerValue(String s) {
            String[] values = s.split("#");
            if(values.length>0)
            fuid = values[0];
        }
    }
}
