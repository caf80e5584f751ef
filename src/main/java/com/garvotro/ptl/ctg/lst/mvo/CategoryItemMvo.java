/*
 * A read-only holder for one category list entry. It has getters only, with no setters or
 * constructor arguments, so its values are set from outside the class's own code. Numeric fields
 * use boxed types, so each can be null when the value is absent.
 */
package com.garvotro.ptl.ctg.lst.mvo;

/**
 * One item of a category: a course (activity code containing "CRS") or a single content.
 */
public class CategoryItemMvo {

    private String actvtTypCd;
    private String crsNm;
    private String cntsTitle;
    private String thumbImgUuid;
    /** CNT01 play, CNT02 media, CNT03 document, CNT04 syncbook, CNT05 SCORM, CNT06 EPUB, CNT07 HTML5. */
    private String cntsTypCd;
    /**
     * Boxed Integer: unboxing a missing value, for example into an int, throws a
     * NullPointerException, so callers check for null first.
     */
    private Integer cntsHitFgr;
    private Double cntsMrkAvgPt;
    private String hrdYn;
    private String ctgrNmPathVal;
    private String cntsCrtDt;
    /**
     * Progress rate and mileage points are boxed Doubles for the same reason and may be null for
     * an item the user has not started.
     */
    private Double prgsRt;
    private Double milePt;
    private String stuSchdStrDtm;
    private String stuSchdEndDtm;

    public String getActvtTypCd() {
        return actvtTypCd;
    }

    public String getCrsNm() {
        return crsNm;
    }

    public String getCntsTitle() {
        return cntsTitle;
    }

    public String getThumbImgUuid() {
        return thumbImgUuid;
    }

    public String getCntsTypCd() {
        return cntsTypCd;
    }

    public Integer getCntsHitFgr() {
        return cntsHitFgr;
    }

    public Double getCntsMrkAvgPt() {
        return cntsMrkAvgPt;
    }

    public String getHrdYn() {
        return hrdYn;
    }

    public String getCtgrNmPathVal() {
        return ctgrNmPathVal;
    }

    public String getCntsCrtDt() {
        return cntsCrtDt;
    }

    public Double getPrgsRt() {
        return prgsRt;
    }

    public Double getMilePt() {
        return milePt;
    }

    public String getStuSchdStrDtm() {
        return stuSchdStrDtm;
    }

    public String getStuSchdEndDtm() {
        return stuSchdEndDtm;
    }
}
