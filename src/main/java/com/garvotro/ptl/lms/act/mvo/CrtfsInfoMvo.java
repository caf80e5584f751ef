package com.garvotro.ptl.lms.act.mvo;

/**
 * Certificate of a course: badge image, level and track names.
 */
public class CrtfsInfoMvo {

    private String lvBdgImgFileUuid;
    private String lvNm;
    private String trkNm;

    public String getLvBdgImgFileUuid() {
        return lvBdgImgFileUuid;
    }

    public String getLvNm() {
        return lvNm;
    }

    public String getTrkNm() {
        return trkNm;
    }
}
