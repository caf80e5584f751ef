package com.garvotro.ptl.lms.crs.mvo;

/**
 * One course of the course list reply.
 */
public class PtlLmsCrsItemMvo {

    private String crsNm;
    private Integer crsNid;

    public String getCrsNm() {
        return crsNm;
    }

    public Integer getCrsNid() {
        return crsNid;
    }
}
