/*
 * Holds an int c, a fuid string and an int rc behind plain setters and getters; nothing is parsed
 * here, so each field keeps 0 or null until set.
 */
package com.lorneto.canak101okey.models;

public class SOCIAL_ACTIVATE_FRIEND {

    private int c;
    private String fuid;
    private int rc;

    public void setC(int c) {
        this.c = c;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public int getC() {
        return c;
    }

    public String getFuid() {
        return fuid;
    }

    public int getRc() {
        return rc;
    }
}
