/*
 * Parses a "$"-separated deal message into the turn side, four hands, the centre tiles and
 * okeyBelow, then reads further fields whose layout depends on the message type. The nested
 * PlayersHand and PlayerValue classes parse the "side%tiles" hand parts and the "fuid_value"
 * player parts.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.utility.GameMessageType;

import java.util.ArrayList;

public class StartGameItem extends SocketResponseInnerItem {


	public Direction turnAtSide;
	public ArrayList<PlayersHand> playersHand;
	public ArrayList<TileValues> tilesOnCenter;
	public TileValues okeyBelow;
	/**
	 * Stays -1 when the message type carries no pot, as with DEAL_NEW_ROUND.
	 */
	public int potValue = -1;
	public ArrayList<PlayerValue> playersML;
	public ArrayList<PlayerValue> playersExp;
	public Direction dealerSide;
    public UserValue scores;

	public StartGameItem(String data, GameMessageType type) {

		String[] messages = data.split("\\$");

		turnAtSide = Direction.fromValue(Integer.parseInt(messages[0]));

		playersHand = new ArrayList<PlayersHand>();
		// Entries 1 to 4 are always read as four hands, so a message with fewer parts throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 1; i < 5; i++) {
			playersHand.add(new PlayersHand(messages[i]));
		}

		tilesOnCenter = new ArrayList<TileValues>();
		String[] tiles = messages[5].split(";");
		for (int i = 0; i < tiles.length; i++) {
			tilesOnCenter.add(new TileValues(tiles[i]));
		}

		okeyBelow = new TileValues(messages[6]);
		// START_GAME reads pot, ML list, experience list and dealer from entries 7 to 10;
		// START_NEXT_ROUND reads pot, ML list and dealer from 7 to 9 and leaves playersExp null;
		// DEAL_NEW_ROUND reads scores and dealer from 7 and 8; other types stop after okeyBelow.
		switch (type) {
		case START_GAME:
			potValue = Integer.parseInt(messages[7]);

			playersML = new ArrayList<PlayerValue>();

			String[] players = messages[8].split("\\|");
			for (int i = 0; i < players.length; i++) {
				playersML.add(new PlayerValue(players[i]));
			}
			
			playersExp = new ArrayList<PlayerValue>();
			
			players = messages[9].split("\\|");
			for (int i = 0; i < players.length; i++) {
				playersExp.add(new PlayerValue(players[i]));
			}
			
			dealerSide = Direction.fromValue(Integer.parseInt(messages[10]));
			break;

		case START_NEXT_ROUND:
			
			potValue = Integer.parseInt(messages[7]);

			playersML = new ArrayList<PlayerValue>();

			String[] playersMl = messages[8].split("\\|");
			for (int i = 0; i < playersMl.length; i++) {
				playersML.add(new PlayerValue(playersMl[i]));
			}
			dealerSide = Direction.fromValue(Integer.parseInt(messages[9]));
			break;
		case DEAL_NEW_ROUND:
			scores = new UserValue(messages[7]);

			dealerSide = Direction.fromValue(Integer.parseInt(messages[8]));
			break;
		default:
			break;
		}

	}
	
	public class PlayerValue{
		public String fuid;
		public int value;
		
		public PlayerValue(String message) {
			String[] str = message.split("_");
			fuid = str[0];
			// "abc_250" gives fuid "abc" and value 250; with no underscore, value stays 0.
			if (str.length > 1){
				value = Integer.parseInt(str[1]);
			}
		}
	}

	public class PlayersHand {
		public Direction playerSide;
		public ArrayList<TileValues> tiles;

		public PlayersHand(String message) {

			String[] stringInfo = message.split("%");
			playerSide = Direction.fromValue(Integer.parseInt(stringInfo[0]));

			tiles = new ArrayList<TileValues>();

			// This local array shadows the tiles field, which is why the loop adds to this.tiles.
			String[] tiles = stringInfo[1].split(";");
			for (int i = 0; i < tiles.length; i++) {
				this.tiles.add(new TileValues(tiles[i]));
			}

		}
	}
}
