/*
 * Holds one room's settings behind getters and setters and does no parsing of its own, so each
 * field stays 0, false or null until a setter fills it.
 */
package com.lorneto.canak101okey.models;

public class RoomData extends SocketResponseInnerItem {

	private String name;
	private int tablesCount;
	private int gamePlay;
	private int gameMoney;
	private long bet;
	private long vipMinConnectBet;
	private long minConnectBet;
	private int id;
	private boolean vip;

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTablesCount() {
		return tablesCount;
	}

	public void setTablesCount(int tablesCount) {
		this.tablesCount = tablesCount;
	}

	public int getGamePlay() {
		return gamePlay;
	}

	public void setGamePlay(int gamePlay) {
		this.gamePlay = gamePlay;
	}

	public int getGameMoney() {
		return gameMoney;
	}

	public void setGameMoney(int gameMoney) {
		this.gameMoney = gameMoney;
	}

	public long getBet() {
		return bet;
	}
	
	/**
	 * The cast keeps only the low 32 bits of bet, so values up to Integer.MAX_VALUE, such as 1000,
	 * come back unchanged, while larger ones wrap around.
	 */
	public int getIntBet() {
		return (int) bet;
	}

	public void setBet(long bet) {
		this.bet = bet;
	}

	public long getVipMinConnectBet() {
		return vipMinConnectBet;
	}

	public void setVipMinConnectBet(long vipMinConnectBet) {
		this.vipMinConnectBet = vipMinConnectBet;
	}

	public long getMinConnectBet() {
		return minConnectBet;
	}

	public void setMinConnectBet(long minConnectBet) {
		this.minConnectBet = minConnectBet;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
	

}
