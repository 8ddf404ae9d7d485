/*
 * Holds one user's manual-restore limit as stored in the database: when the current seven-day
 * window began and how many restores it has seen.
 */
package com.common.android.datasync;

import java.io.Serializable;

public class ManualRestroeInfo  implements Serializable {

    private long firstrstoretime;
    private int restorecount;

    public ManualRestroeInfo(long firstrstoretime, int restorecount) {
        this.firstrstoretime = firstrstoretime;
        this.restorecount = restorecount;
    }

    /**
     * Example: inside the window a count of 2 gives true and a count of 3 gives false; after seven
     * days it returns true whatever the count.
     */
    public boolean canRestore(){
        if(!overOneWeek()) {
            return getRestorecount() < 3 ? true : false;
        }else{
            //reset the times
            return true;
        }
    }

    public long getFirstrstoretime() {
        return firstrstoretime;
    }

    public int getRestorecount() {
        return restorecount;
    }

    public boolean overOneWeek(){
        // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int; a default record with time -1
        // counts as expired.
        if(System.currentTimeMillis()-getFirstrstoretime()>7*24*60*60*1000) {
            return true;
        }else
            return false;
    }

    public void setFirstrstoretime(long firstrstoretime) {
        this.firstrstoretime = firstrstoretime;
    }

    public void setRestorecount(int restorecount) {
        this.restorecount = restorecount;
    }

    /**
     * Firebase deserialisation needs this no-argument constructor; -1 marks that no restore window
     * has started yet.
     */
    public ManualRestroeInfo() {
        firstrstoretime = -1;
        restorecount = 0;
    }

}
