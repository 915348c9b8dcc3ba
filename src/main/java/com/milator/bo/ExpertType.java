/*
 * Stores an expert category (id, display order and name) as an ORMLite table row, read from the
 * same response as the other records. It carries the IDeletable flag, and its init step does
 * nothing.
 */
package com.milator.bo;

import com.milator.bo.response.AllDataResponse;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ExpertType implements AllDataResponse.IInitializer, IDeletable {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int order;
    @DatabaseField
    private String name;

    /**
     * New instances start flagged true; setDeletable changes the flag and isDeletable reports it.
     */
    @DatabaseField
    private boolean isDeleted = true;

    @Override
    public boolean isDeletable() {
        return isDeleted;
    }

    public void setDeletable(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String toString() {
        return "ExpertType{" +
                "id=" + id +
                ", order=" + order +
                ", name='" + name + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    /**
     * No derived fields, so there is nothing to prepare after loading.
     */
    @Override
    public void init() {

    }
}
