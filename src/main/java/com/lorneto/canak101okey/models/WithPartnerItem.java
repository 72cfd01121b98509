/*
 * Parses "tableId;paired"; on a parse error or a missing part, the fields not yet set keep -1 and
 * false.
 */
package com.lorneto.canak101okey.models;

public class WithPartnerItem extends SocketResponseInnerItem {
    public int tableId = -1;
    public boolean isPaired;

    public WithPartnerItem(String s) {
        String[] splitted = s.split(";");

        try{
            tableId = Integer.parseInt(splitted[0]);
            isPaired = splitted[1].equals("1");
        }catch (Exception ex){
        }
    }
}
