/*
 * Represents a player, built from whichever source is at hand: a raw string array, an
 * OpponentItem, a SitATableItem, or a SitATableItem merged with an AudienceItem. setAudienceInfo
 * later fills the profile fields on an item built from seat data. isItBot decides from the numeric
 * user id alone.
 */
package com.lorneto.canak101okey.models;

import com.lorneto.canak101okey.game.Direction;
import com.lorneto.canak101okey.utility.GameUtils;
import com.lorneto.canak101okey.utility.Utils;

public class PlayerItem {
	/**
	 * Side, id and money come from the seat record. Name, experience, VIP flag, gift and team come
	 * from the audience record.
	 */
	public PlayerItem(AudienceItem audience, SitATableItem sat){
		this.side = sat.side;
		this.userId = sat.fuid;
		this.name = audience.name;
		this.surname = audience.surname;
		this.money = sat.usersML;
		this.experience = audience.experience;
		this.isVip = audience.isVip;
		this.userGift = audience.userGift;
		this.teamId = audience.teamId;
	}
	
	public PlayerItem(String name, String userId){
		this.name = name;
		this.userId = userId;
	}
	
	/**
	 * Side is always first. A two-entry array carries only the user id, at index 1. Longer arrays
	 * hold the id at index 2, skip index 1, and then continue with name, surname, money,
	 * experience, current gift, VIP flag, user gift, team and hand-out value.
	 */
	public PlayerItem(String[] param){
		this.side = Direction.fromValue(Integer.parseInt(param[0]));
		if(param.length == 2)
			this.userId = param[1];
		else{
			// Fields are filled in order until the first missing or unparsable entry. Everything
			// before that entry is kept, and the rest keep their defaults.
			try{
				this.userId = param[2];
				this.name = GameUtils.decodeTurkishChars(param[3]);
				this.surname = GameUtils.decodeTurkishChars(param[4]);
				this.money = param[5];
				this.experience = Integer.parseInt(param[6]);
				this.currentGift = param[7];
				this.isVip = param[8].equals("1");
				this.userGift = param[9];
				this.teamId = Integer.parseInt(param[10]);
				this.handOutValue = Integer.parseInt(param[11]);
			}catch(Exception e){
				
			}
		}
	}
	
	public PlayerItem(OpponentItem oi){
		this.side = oi.side;
		this.userId = oi.fuid;
	}
	
	public PlayerItem(SitATableItem sat){
		this.side = sat.side;
		this.userId = sat.fuid;
		this.money = sat.usersML;
	}
	
	/**
	 * Also replaces money with the audience value, unlike the merging constructor, which takes
	 * money from the seat record.
	 */
	public void setAudienceInfo(AudienceItem audience){
		this.name = audience.name;
		this.surname = audience.surname;
		this.experience = audience.experience;
		this.isVip = audience.isVip;
		this.userGift = audience.userGift;
		this.teamId = audience.teamId;
		this.money = audience.money;
	}
	
	public Direction side;
	
	public String userId;
	
	public String name;
	
	public String surname;
	
	public String money;
	
	public int experience;
	
	public boolean isVip;
	
	public String userGift;
	
	public int teamId;
	
	public String currentGift;
	
	public int handOutValue;
	
	public boolean isItBot = false;
	
	/**
	 * Parses userId as a long, treats ids below 1000 as bots, and stores the result in isItBot:
	 * "57" gives true and "100234" gives false. A null or non-numeric id is logged and counts as
	 * not a bot.
	 */
	public boolean isItBot() {
		try {
            if (Long.parseLong(this.userId) < 1000) {
                this.isItBot = true;
            } else {
                this.isItBot = false;
            }
        } catch (Exception e) {
            Utils.logError("PlayerItem", "Converting Player Id: " + e.getMessage());
            this.isItBot = false;
        }
        return this.isItBot;
	}
}
