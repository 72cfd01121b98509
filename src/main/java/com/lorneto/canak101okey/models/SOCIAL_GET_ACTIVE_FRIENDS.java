/*
 * Holds two int values and a list of ActivesEntity records, each carrying three ints and a fuid,
 * all behind plain setters and getters. Nothing is parsed here, and fields stay 0 or null until
 * their setters run.
 */
package com.lorneto.canak101okey.models;

import java.util.List;

public class SOCIAL_GET_ACTIVE_FRIENDS {

    private int c;
    private int rc;
    private List<ActivesEntity> actives;

    public void setC(int c) {
        this.c = c;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    /**
     * The list is stored as given, so later changes to the caller's list show through getActives.
     */
    public void setActives(List<ActivesEntity> actives) {
        this.actives = actives;
    }

    public int getC() {
        return c;
    }

    public int getRc() {
        return rc;
    }

    public List<ActivesEntity> getActives() {
        return actives;
    }

    /**
     * Static, so entries can be created without an outer SOCIAL_GET_ACTIVE_FRIENDS instance.
     */
    public static class ActivesEntity {

        private int lid;
        private int rid;
        private int tid;
        private String fuid;

        public void setLid(int lid) {
            this.lid = lid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setFuid(String fuid) {
            this.fuid = fuid;
        }

        public int getLid() {
            return lid;
        }

        public int getRid() {
            return rid;
        }

        public int getTid() {
            return tid;
        }

        public String getFuid() {
            return fuid;
        }
    }
}
