/*
 * Records a fetched modification time together with a modified flag and the time stored earlier.
 */
package com.milator.bo;

public class LastModifiedState {

    public final String lastModifiedTime;
    private final boolean isModified;
    private final String storedLastModifyTime;

    public LastModifiedState(String lastModifiedTime, String storedLastModifyTime, boolean isModified) {
        this.lastModifiedTime = lastModifiedTime;
        this.isModified = isModified;
        this.storedLastModifyTime = storedLastModifyTime;
    }

    /**
     * Also reports a change when no time was stored yet, so a first load always counts as
     * modified.
     */
    public boolean isModified() {
        return isModified || storedLastModifyTime == null;
    }
}
