/*
 * Gson-mapped model whose fields bind to the JSON keys named in the SerializedName annotations.
 * getLobby looks up the lobbies list by id. The constructor gives both lists fresh empty
 * instances, so a new object never starts with null lists.
 */
package com.lorneto.canak101okey.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Authorize
{
    @SerializedName("c")
    public String c;

    @SerializedName("premium")
    public Premuim premium;

    @SerializedName("ccu")
    public String ccu;

    @SerializedName("lobbies")
    public List<Lobby> lobbies = new ArrayList<Lobby>();

    @SerializedName("rooms")
    public List<InitialDataItem.InitialData.Room> rooms = new ArrayList<InitialDataItem.InitialData.Room>();

    @SerializedName("quick_lobby")
    public String quick_lobby;

    @SerializedName("rc")
    public String rc;

    public Authorize()
    {
        lobbies = new ArrayList<Lobby>();
        rooms = new ArrayList<InitialDataItem.InitialData.Room>();
    }

    /**
     * Linear scan that returns the first lobby with a matching id. It returns null when no lobby
     * matches, including when the list is empty.
     */
    public Lobby getLobby(int lobbyId)
    {
        for (Lobby lobby : lobbies)
        {
            if (lobby.id == lobbyId)
            {
                return lobby;
            }
        }
        return null;
    }
}
