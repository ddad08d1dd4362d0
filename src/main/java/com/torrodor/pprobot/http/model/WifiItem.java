/*
 * Plain holder pairing a name with an int dbm value; dbm defaults to 0 and name to null.
 */
package com.torrodor.pprobot.http.model;

public class WifiItem {

    private int dbm;

    private String name;

    public int getDbm() {
        return dbm;
    }

    public String getName() {
        return name;
    }

    public void setDbm(int dbm) {
        this.dbm = dbm;
    }

    public void setName(String name) {
        this.name = name;
    }
}
