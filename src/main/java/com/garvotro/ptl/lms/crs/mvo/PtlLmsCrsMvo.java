package com.garvotro.ptl.lms.crs.mvo;

import java.util.List;

/**
 * One page of the course list reply.
 */
public class PtlLmsCrsMvo {

    /** Total number of courses matching the request, not the size of this page. */
    private int totalCnt;
    private List<PtlLmsCrsItemMvo> crsList;

    public int getTotalCnt() {
        return totalCnt;
    }

    public List<PtlLmsCrsItemMvo> getCrsList() {
        return crsList;
    }
}
