/*
 * Holds a purchase verification result whose int fields are read as booleans. isValid and isVip
 * need exactly 1, while applyML accepts any non-zero ml, so an ml of -1 also counts.
 */
package com.lorneto.canak101okey.models;

public class VerifyResponse {

    private int valid;
    private int vip;
    private int ml;
    public Double price;
    public String tittle,
            currencyCode;

    public boolean isValid() {
        return valid == 1;
    }

    public boolean isVip() {
        return vip == 1;
    }

    public boolean applyML() {
        return ml != 0;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getMl() {
        return ml;
    }

    public void setMl(int ml) {
        this.ml = ml;
    }
}
