package com.garvotro.ptl.lms.act.mvo;

/**
 * Course header of the course reply: enrolment state, completion standard and schedule.
 */
public class CrsInfoMvo {

    private Integer cmtNid;
    private Integer complStdPt;
    private Integer entrnTotPt;
    private Integer entCnt;

    private String enrBtnYn;
    private String lmsEntrnYn;
    /** Entrance status; "A" or "D" means the user has entered. */
    private String entStsCd;
    private String complTypCd;
    private String complStdCd;
    private String complStdNm;
    private String thumbImgUrl;
    private String crsNm;
    private String crsStrDtm;
    private String crsEndDtm;
    private String crsDtlDesc;
    private String dtmgNm;
    /** Course period state: "PRE" before the start date, "ING" running, anything else ended. */
    private String crsDtmStsCd;
    /** Course home period state; "END" closes every module action. */
    private String crsHomeStsCd;

    public Integer getCmtNid() {
        return cmtNid;
    }

    public Integer getComplStdPt() {
        return complStdPt;
    }

    public Integer getEntrnTotPt() {
        return entrnTotPt;
    }

    public Integer getEntCnt() {
        return entCnt;
    }

    public String getEnrBtnYn() {
        return enrBtnYn;
    }

    public String getLmsEntrnYn() {
        return lmsEntrnYn;
    }

    public String getEntStsCd() {
        return entStsCd;
    }

    public String getComplTypCd() {
        return complTypCd;
    }

    public String getComplStdCd() {
        return complStdCd;
    }

    public String getComplStdNm() {
        return complStdNm;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public String getCrsNm() {
        return crsNm;
    }

    public String getCrsStrDtm() {
        return crsStrDtm;
    }

    public String getCrsEndDtm() {
        return crsEndDtm;
    }

    public String getCrsDtlDesc() {
        return crsDtlDesc;
    }

    public String getDtmgNm() {
        return dtmgNm;
    }

    public String getCrsDtmStsCd() {
        return crsDtmStsCd;
    }

    public String getCrsHomeStsCd() {
        return crsHomeStsCd;
    }
}
