/*
 * Models the start-up payload read through Gson. The root object carries one nested InitialData
 * under the key canakyuzbirokey. InitialData in turn nests rooms, quick rooms, gateway, daily
 * bonus, user info, purchase lists, timers, lobby settings, complaint types, tooltips and
 * cross-promotion settings. Ban state, the reference and push ids, and the banned user's details
 * sit on the root item behind plain getters and setters. Most nested types only hold values.
 * UserInfo.setMoney is the exception: it also pushes the money change to whichever menu or game
 * fragment is on screen, through the SplashActivity singleton.
 */
package com.lorneto.canak101okey.models;

import com.google.gson.annotations.SerializedName;
import com.lorneto.canak101okey.SplashActivity;
import com.lorneto.canak101okey.fragments.Fragment_Game;
import com.lorneto.canak101okey.fragments.Fragment_MainMenu;

import java.util.ArrayList;
import java.util.List;

public class InitialDataItem {

    /**
     * Gson maps the JSON object under the key canakyuzbirokey here. If the payload lacks that key
     * the field stays null, so readers must check it before reaching into rooms or userInfo.
     */
    @SerializedName("canakyuzbirokey")
    public InitialData data;

    public void setBanned(boolean ban) {
        this.banned = ban;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setBanEndTime(int time) {
        this.banEndTime = time;
    }

    public void setBannedUserInfo(BannedUserInfoEntity bannedUserInfo) {
        this.bannedUserInfo = bannedUserInfo;
    }

    public boolean isBanned() {
        return this.banned;
    }

    public String getMessage() {
        return this.message;
    }

    public int getBanEndTime() {
        return this.banEndTime;
    }

    public BannedUserInfoEntity getBannedUserInfo() {
        return this.bannedUserInfo;
    }

    /**
     * Delegates to Object.toString, so the result is the class name and hash code, not any field
     * values.
     */
    public String toString() {
        return super.toString();
    }

    public String getRefID() {
        return refID;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }

    public String getPushFuid() {
        return pushFuid;
    }

    public void setPushFuid(String pushFuid) {
        this.pushFuid = pushFuid;
    }

    public static class InitialData {

        public String updateUrl;

        public List<Room> rooms;

        public String version;

        public Authorize authorize;

        @SerializedName("gatewayManage")
        public GateWay gateway;

        public DayBonus dailyBonus;

        /**
         * Starts as an empty list, so it stays non-null when the key is absent from the payload.
         */
        @SerializedName("quickrooms")
        public List<QuickRooms> quickrooms = new ArrayList<QuickRooms>();

        public UserInfo userInfo;

        public String purchaseText;

        @SerializedName("gameTimers")
        public GameTimer timers;

        public int pepsiCamp;

        public int userCount;

        @SerializedName("permissions")
        public Permissions permissions;

        public BuyInfo buyInfo;

        public LobbySettings lobbySettings;

        /**
         * The complaint lists and toolTips likewise start empty, so iterating them needs no null
         * check when their keys are missing.
         */
        public List<ComplaintStatus> complaintStatus = new ArrayList<ComplaintStatus>();

        public List<ComplaintStatus> gameComplaintTypes = new ArrayList<ComplaintStatus>();

        public int rst;

        public List<MynetToolTip> toolTips = new ArrayList<MynetToolTip>();

        public CrossPromotion crossPromotion;

        public static class Room {

            public int id;

            public int count;

            public String name;

            public String nameEng;

            public String bet;

            public int vip;

            /**
             * Converts the string bet to an int and returns 0 when parsing fails for any reason,
             * including a null value: "500" gives 500, while "1.5" or null gives 0.
             */
            public int getIntBet() {
                int val = 0;
                try {
                    val = Integer.parseInt(bet);
                } catch (Exception e) {
                }
                return val;
            }
        }

        /**
         * Quick-play room entry mapped from short JSON keys. Count and port arrive as strings, so
         * callers convert them themselves.
         */
        public static class QuickRooms {
            public String id;

            @SerializedName("nm")
            public String name;

            @SerializedName("cn")
            public String count;

            @SerializedName("pr")
            public String port;

            @SerializedName("sv")
            public String server;
        }

        /**
         * Gateway endpoint read from the gatewayManage key: host, numeric port and a secret
         * string.
         */
        public static class GateWay {
            public String server;
            public int port;
            public String secret;
        }

        /**
         * Cross-promotion settings reached only through accessors. Values missing from the JSON
         * keep the defaults below.
         */
        public static class CrossPromotion {

            private String type;

            private String action;

            private ArrayList<String> data;

            private int screenWidth;

            private int screenHeight;

            private String message;

            private String altAction;

            private boolean hideAfterClick;

            private String callback;

            private String image;

            /**
             * Stays -1 when the payload omits an expiry. The container offsets and sizes stay 0 in
             * the same way.
             */
            private long expiredTime = -1;

            private int containerWidth = 0;
            private int containerHeight = 0;
            private int containerLeft = 0;
            private int containerBottom = 0;

            public String getCallback() {
                return callback;
            }

            public void setCallback(String callback) {
                this.callback = callback;
            }

            public ArrayList<String> getData() {
                return data;
            }

            public void setData(ArrayList<String> data) {
                this.data = data;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getAltAction() {
                return altAction;
            }

            public void setAltAction(String altAction) {
                this.altAction = altAction;
            }

            public boolean isHideAfterClick() {
                return hideAfterClick;
            }

            public void setHideAfterClick(boolean hideAfterClick) {
                this.hideAfterClick = hideAfterClick;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public int getScreenWidth() {
                return screenWidth;
            }

            public void setScreenWidth(int screenWidth) {
                this.screenWidth = screenWidth;
            }

            public int getScreenHeight() {
                return screenHeight;
            }

            public void setScreenHeight(int screenHeight) {
                this.screenHeight = screenHeight;
            }

            public long getExpiredTime() {
                return expiredTime;
            }

            public void setExpiredTime(long expiredTime) {
                this.expiredTime = expiredTime;
            }

            public int getContainerWidth() {
                return containerWidth;
            }

            public void setContainerWidth(int containerWidth) {
                this.containerWidth = containerWidth;
            }

            public int getContainerHeight() {
                return containerHeight;
            }

            public void setContainerHeight(int containerHeight) {
                this.containerHeight = containerHeight;
            }

            public int getContainerLeft() {
                return containerLeft;
            }

            public void setContainerLeft(int containerLeft) {
                this.containerLeft = containerLeft;
            }

            public int getContainerBottom() {
                return containerBottom;
            }

            public void setContainerBottom(int containerBottom) {
                this.containerBottom = containerBottom;
            }

        }

        public static class MynetToolTip {
            public String id;

            public String text;
        }

        /**
         * Signed-in user's profile. Money is a long here, while setMoney narrows it to int when it
         * reports a change.
         */
        public static class UserInfo {

            public String fuid;

            public String name;

            public String joinDate;

            public String sc;

            public long money;

            public int exp;

            public int vip;

            public String GooglePlusImage;

            public String GooglePlusId;

            public String getGooglePlusImage() {
                return GooglePlusImage;
            }

            public void setGooglePlusImage(String gPImage) {
                this.GooglePlusImage = gPImage;
            }

            public String getGooglePlusId() {
                return GooglePlusId;
            }

            public void setGooglePlusId(String gPId) {
                this.GooglePlusId = gPId;
            }

            public int getExp() {
                return exp;
            }

            public void setExp(int exp) {
                this.exp = exp;
            }

            public long getMoney() {
                return money;
            }

            /**
             * Stores the new balance, then tries to show the change on screen. It keeps the old
             * value, looks up the fragment matching SplashActivity.currentScreen, and passes the
             * old and new amounts to that fragment's change display. If that call throws, the
             * fragment's refreshMoney is used instead. Exceptions from the UI side are caught and
             * printed, and money holds amount when the method returns.
             */
            public void setMoney(long amount) {
                long currentMoney = money;
                money = amount;

                // With no SplashActivity instance, only the field is updated.
                if (SplashActivity.getInstance() != null) {
                    try {
                        // Only the MENU and GAME screens are notified. A null or any other screen
                        // value leaves the UI untouched.
                        if (SplashActivity.currentScreen != null && SplashActivity.currentScreen == SplashActivity.ScreenType.MENU) {
                            Fragment_MainMenu mainMenuFragment = (Fragment_MainMenu) SplashActivity.getInstance().findFragment("MAIN_FRAGMENT");
                            if (mainMenuFragment != null) {
                                try {
                                    // A balance going from 1500 to 2000 calls
                                    // showMoneyChange(1500, 2000). Amounts beyond the int range
                                    // wrap when cast.
                                    mainMenuFragment.showMoneyChange((int) currentMoney, (int) money);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    mainMenuFragment.refreshMoney();
                                }
                            }
                        } else if (SplashActivity.currentScreen != null && SplashActivity.currentScreen == SplashActivity.ScreenType.GAME) {
                            // The game screen reports the change through showScoreChange, with
                            // refreshMoney as the fallback, mirroring the menu branch.
                            Fragment_Game gameFragment = (Fragment_Game) SplashActivity.getInstance().findFragment("GAME_FRAGMENT");
                            try {
                                gameFragment.showScoreChange((int) currentMoney, (int) money);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                gameFragment.refreshMoney();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                money = amount;
            }

            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public String getStringVip() {
                return String.valueOf(vip);
            }

            /**
             * True only when vip == 1. A value of 0, 2 or anything else counts as non-VIP.
             */
            public boolean isVip() {
                return vip == 1;
            }
        }

        /**
         * One purchasable package: displayed title and price, the awarded amount, its sku and its
         * currency code.
         */
        public static class PurchaseInfo {
            public String title;
            public String price;
            public long award;
            public String sku;
            public String currencyCode;

            public PurchaseInfo() {

            }
        }

        public static class ComplaintStatus {
            public int id;

            public String txt;

            /**
             * Returns txt, so converting an entry to a string yields its complaint text rather
             * than its object identity. A null txt returns null.
             */
            public String toString() {
                return txt;
            }
        }

        /**
         * Purchase packages split into two lists, puan and vip. Either list is null when its key
         * is absent.
         */
        public static class BuyInfo {
            public List<PurchaseInfo> puan;

            public List<PurchaseInfo> vip;
        }

        /**
         * Timer values read from the gameTimers key, kept as plain ints with no conversion here.
         */
        public static class GameTimer {
            public int first;

            public int general;

            public int extra;
        }

        public static class LobbySettings {
            public int tableCountInRoom;

            public int allowedNormalUserLimit;

            public int entranceMultiplierForNormal;

            public int entranceMultiplierForVip;
        }

        /**
         * Daily bonus block. loginCount and showWebView fall back to 0 and false when the payload
         * omits them.
         */
        public static class DayBonus {

            @SerializedName("bonus")
            public int bonus;

            @SerializedName("bonusMsg")
            public String bonusMsg;

            @SerializedName("dayCount")
            public int dayCount;

            @SerializedName("webViewUrl")
            public String webViewUrl;

            @SerializedName("loginCount")
            public int loginCount = 0;

            @SerializedName("showWebView")
            public boolean showWebView = false;
        }
    }

    /**
     * Until the setters run, the item reads as not banned, with no message and an end time of 0.
     */
    private boolean banned = false;

    private String message;

    private int banEndTime;

    private String pushFuid;

    private BannedUserInfoEntity bannedUserInfo;

    private String refID;

    /**
     * Stays null until something assigns it; nothing in this class fills it.
     */
    public PopupCrossData popupCross = null;

    /**
     * The banned user's details, with every value held as a string, including money, exp and vip,
     * which UserInfo stores as numbers.
     */
    public static class BannedUserInfoEntity {

        private String fuid;

        private String name;

        private String joinDate;

        private String money;

        private String exp;

        private String vip;

        private String golden;

        public void setFuid(String fuid) {
            this.fuid = fuid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setJoinDate(String joinDate) {
            this.joinDate = joinDate;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public void setGolden(String golden) {
            this.golden = golden;
        }

        public String getFuid() {
            return fuid;
        }

        public String getName() {
            return name;
        }

        public String getJoinDate() {
            return joinDate;
        }

        public String getMoney() {
            return money;
        }

        public String getExp() {
            return exp;
        }

        public String getVip() {
            return vip;
        }

        public String getGolden() {
            return golden;
        }
    }
}
