/*
 * Holds one leaderboard row, filled through setters: rank, win rank, name, win count, money, user
 * id, date and VIP mark. It has no parsing or logic of its own. Money and date are kept as
 * strings.
 */
package com.lorneto.canak101okey.models;

public class TopListItem {
    private int order;
    private int winorder;
    private String name;
    private int wincount;
    private String money;
    private String fuid;
    private String date;
    private int isvip;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getWinorder() {
        return winorder;
    }

    public void setWinorder(int winorder) {
        this.winorder = winorder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWincount() {
        return wincount;
    }

    public void setWincount(int wincount) {
        this.wincount = wincount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the raw int rather than a boolean, so callers decide which values count as VIP.
     */
    public int getIsvip() {
        return isvip;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }
}
