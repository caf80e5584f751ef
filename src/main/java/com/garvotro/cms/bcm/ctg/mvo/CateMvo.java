package com.garvotro.cms.bcm.ctg.mvo;

/**
 * One top-level category of the category list reply.
 */
public class CateMvo {

    private int ctgrNid;
    private String ctgrNm;

    public int getCtgrNid() {
        return ctgrNid;
    }

    public String getCtgrNm() {
        return ctgrNm;
    }
}
