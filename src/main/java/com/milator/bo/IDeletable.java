/*
 * Shared contract for records that carry a settable deletable flag.
 */
package com.milator.bo;

public interface IDeletable {
    boolean isDeletable();
    void setDeletable(boolean isDeleted);
}
