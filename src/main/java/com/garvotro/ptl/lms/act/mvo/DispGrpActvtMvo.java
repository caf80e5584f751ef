package com.garvotro.ptl.lms.act.mvo;

/**
 * One activity (module) of a course, with its display group and the user's last attempt.
 */
public class DispGrpActvtMvo {

    private Integer actvtImplNid;
    /** Prerequisite activity; null or 0 means none. */
    private Integer prreqActvtImplNid;
    private Integer lastTryPt;
    private Integer actvtComplStdPt;
    private Integer ptRfctRatio;
    private Integer cntsNid;
    private Integer chNid;
    private Integer crsNid;

    private String actvtImplNm;
    /** ACT001 quiz, ACT002 survey, ACT007 lecture, ACT008 homework, ACT009 live channel, ACT010 quest. */
    private String actvtTypCd;
    private String actvtTypNm;
    private String afaeStsCd;
    private String chatSupYn;
    /** Content status: "08" ready, "99" not available in the user's language. */
    private String cntsStsCd;
    private String dispGrpNm;
    private String esstYn;
    private String lastComplStdAcmpYn;
    private String lastTryYn;
    /** Live channel state: "S" not started, "E" on air, "T" ended. */
    private String onAirStsCd;
    private String prreqActvtComplYn;
    private String ptRfctYn;
    private String resOpenYn;
    /** Server clock, "yyyy-MM-dd HH:mm:ss". */
    private String serverTime;
    private String stuSchdStrDtm;
    private String stuSchdEndDtm;
    private String tbookUseYn;
    private String vodSupYn;
    /** Completion standard: PT points, R1/R2 rate, PP participation, CT completion. */
    private String actvtComplStdCd;

    public Integer getActvtImplNid() {
        return actvtImplNid;
    }

    public Integer getPrreqActvtImplNid() {
        return prreqActvtImplNid;
    }

    public Integer getLastTryPt() {
        return lastTryPt;
    }

    public Integer getActvtComplStdPt() {
        return actvtComplStdPt;
    }

    public Integer getPtRfctRatio() {
        return ptRfctRatio;
    }

    public Integer getCntsNid() {
        return cntsNid;
    }

    public Integer getChNid() {
        return chNid;
    }

    public Integer getCrsNid() {
        return crsNid;
    }

    public String getActvtImplNm() {
        return actvtImplNm;
    }

    public String getActvtTypCd() {
        return actvtTypCd;
    }

    public String getActvtTypNm() {
        return actvtTypNm;
    }

    public String getAfaeStsCd() {
        return afaeStsCd;
    }

    public String getChatSupYn() {
        return chatSupYn;
    }

    public String getCntsStsCd() {
        return cntsStsCd;
    }

    public String getDispGrpNm() {
        return dispGrpNm;
    }

    public String getEsstYn() {
        return esstYn;
    }

    public String getLastComplStdAcmpYn() {
        return lastComplStdAcmpYn;
    }

    public String getLastTryYn() {
        return lastTryYn;
    }

    public String getOnAirStsCd() {
        return onAirStsCd;
    }

    public String getPrreqActvtComplYn() {
        return prreqActvtComplYn;
    }

    public String getPtRfctYn() {
        return ptRfctYn;
    }

    public String getResOpenYn() {
        return resOpenYn;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getStuSchdStrDtm() {
        return stuSchdStrDtm;
    }

    public String getStuSchdEndDtm() {
        return stuSchdEndDtm;
    }

    public String getTbookUseYn() {
        return tbookUseYn;
    }

    public String getVodSupYn() {
        return vodSupYn;
    }

    public String getActvtComplStdCd() {
        return actvtComplStdCd;
    }
}
