/*
 * Holds one okey tile: color, number, deck, rack position, and the real okey number and color,
 * plus lock and okey flags set from outside. Tiles can be built from raw ints, from a
 * "color:value:bucket" socket string, or from the seven-part forms written by toString and
 * inverseToString. Equality compares the tile's identity fields, and ordering uses the number
 * alone. isOkey works out okey status from the indicator tile held in the GameState singleton.
 */
package com.lorneto.canak101okey.models;

import android.support.annotation.NonNull;

import com.lorneto.canak101okey.utility.GameState;
import com.lorneto.canak101okey.utility.Utils;

public class TileValues implements Comparable<TileValues>{
    /**
     * Marks a missing position in the seven-part forms; such a field keeps its default of 0.
     */
    private final String NA = "undefined";
    /**
     * A value of -1 marks an unset number, color or real okey field.
     */
    public int value = -1,
            color = -1,
            bucket = 0,//0 ise Bucket1, 1 ise Bucket2 taşlarına aittir.
            xPos = 0,
            yPos = 0,
            realOkType = -1,
            realOkNumber = -1;
    private boolean isLock = false;
    private Boolean
            isSahteOkey = false,
            isOkey = false;

    /**
     * her yerde girilen taşlar için yardımcı constructer
     *
     * @param color_  taşın rengi
     * @param value_  taşın değeri
     * @param bucket_ 0 birinci desteye,1 ikinci desteye ait
     */
    public TileValues(Integer color_, Integer value_, Integer bucket_) {
        bucket = bucket_;
        color = color_;
        value = value_;
    }

    /**
     * her yerde girilen taşlar için yardımcı constructer
     *
     * @param color_        taşın rengi
     * @param value_        taşın değeri
     * @param bucket_       0 birinci desteye,1 ikinci desteye ait
     * @param realOkNumber_ taşın gerçek okey sayısı
     * @param realOkType_   taşın gerçek okey rengi
     */
    public TileValues(Integer color_, Integer value_, Integer bucket_, Integer realOkNumber_, Integer realOkType_) {
        bucket = bucket_;
        color = color_;
        value = value_;
        realOkNumber = realOkNumber_;
        realOkType = realOkType_;

    }

    /**
     * Parses "color:value:bucket". A bad color is logged and leaves -1. A value of "NONE" keeps
     * -1, and an empty or "NONE" bucket keeps 0. Part 2 is read without a length check, so all
     * three parts are required.
     */
    public TileValues(String str) {
        String[] data = str.split(":");
        try{
            color = Integer.parseInt(data[0]);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if (data.length > 1)
            if (!data[1].equals("NONE"))
                value = Integer.parseInt(data[1]);

        if (!"".equals(data[2]) && !"NONE".equals(data[2]))
            bucket = Integer.parseInt(data[2]);
    }

    /**
     * Reads the order toString writes: bucket, color, value, x, y, real okey type, real okey
     * number.
     */
    public TileValues(String[] data) {
        bucket = Integer.parseInt(data[0]);
        color = Integer.parseInt(data[1]);
        value = Integer.parseInt(data[2]);
        if (!data[3].equals(NA))
            xPos = Integer.parseInt(data[3]);
        if (!data[4].equals(NA))
            yPos = Integer.parseInt(data[4]);
        realOkType = Integer.parseInt(data[5]);
        realOkNumber = Integer.parseInt(data[6]);
    }

    /**
     * Takes realOkNumber before realOkType, the order inverseToString writes.
     */
    public TileValues(String bucket_, String color_, String value_, String xPos_, String yPos_, String realOkNumber_, String realOkType_) {
        bucket = Integer.parseInt(bucket_);
        color = Integer.parseInt(color_);
        value = Integer.parseInt(value_);
        if (!xPos_.equals(NA))
            xPos = Integer.parseInt(xPos_);
        if (!yPos_.equals(NA))
            yPos = Integer.parseInt(yPos_);
        realOkNumber = Integer.parseInt(realOkNumber_);
        realOkType = Integer.parseInt(realOkType_);
    }

    public int getNumber() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDeck() {
        return bucket;
    }

    public void setBucket(int bucket) {
        this.bucket = bucket;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public Boolean isSahteOkey() {
        return isSahteOkey;
    }

    public void setSahteOkey(Boolean sahteOkey) {
        isSahteOkey = sahteOkey;
    }

    /**
     * Returns the flag stored by setOkey, not the result of the computed isOkey().
     */
    public Boolean isRealOkey() {
        return isOkey;
    }

    public void setOkey(Boolean okey) {
        isOkey = okey;
    }

    /**
     * Orders by number only; color, deck and the okey fields play no part.
     */
    @Override
    public int compareTo(@NonNull TileValues compare) {
        if (getNumber() > compare.getNumber())
            return 1;
        else
            return -1;
    }

    /**
     * Writes the same fields as toString but with realOkNumber before realOkType, which matches
     * the seven-string constructor.
     */
    public String inverseToString(){
        return bucket + ":" + color + ":" + value + ":" + xPos + ":" + yPos + ":" + realOkNumber + ":" + realOkType;
    }

    @Override
    public String toString() {
        return bucket + ":" + color + ":" + value + ":" + xPos + ":" + yPos + ":" + realOkType + ":" + realOkNumber;
    }

    /**
     * taşların aynı olup olmadığının kontrol edilmesi
     *
     * @param obj
     * @return true for same,false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Compares deck, color, number and both real okey fields; position, lock and the okey
        // flags are ignored. An argument that is not a TileValues fails the cast, is logged, and
        // falls back to identity through Object.equals.
        boolean isEqual = false;
        try {
            if (obj != null) {
                TileValues o = (TileValues) obj;
                isEqual = (o.bucket == bucket &&
                        o.color == color &&
                        o.value == value &&
                        o.realOkNumber == realOkNumber &&
                        o.realOkType == realOkType);
            }
        } catch (Exception e) {
            Utils.logError("TileValues", "Error on equals: " + e.getMessage());
            isEqual = super.equals(obj);
        }

        return isEqual;
    }

    public boolean isOkey(){
        // The okey is the same color one number above the indicator. An indicator of color 2,
        // number 5 makes color 2, number 6 the okey, and an indicator of 13 wraps to 1. Returns
        // false until an indicator is set.
        if(GameState.getInstance().indicator != null)
            return color == GameState.getInstance().indicator.color && (value == GameState.getInstance().indicator.value + 1 || (value == 1 && GameState.getInstance().indicator.value == 13));
        else
            return false;
    }
}
