/*
 * Groups one or two sponsors into a single row, with an optional section header that can be set
 * later.
 */
package com.milator.bo;

public class PartnerRow {
    public final Sponsor one;
    public final Sponsor two;

    private String sectionHeader;

    public PartnerRow(Sponsor partnerOne, Sponsor partnerTwo) {
        this.one = partnerOne;
        this.two = partnerTwo;
    }

    /**
     * Single-sponsor row: two is null, so readers must check it before use.
     */
    public PartnerRow(Sponsor partnerOne) {
        this.one = partnerOne;
        this.two = null;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }
}
