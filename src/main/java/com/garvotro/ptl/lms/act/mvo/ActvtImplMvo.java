package com.garvotro.ptl.lms.act.mvo;

/**
 * One activity's details: its name and, for a live channel, the stream address.
 */
public class ActvtImplMvo {

    private String actvtImplNm;
    private String playUrl;

    public String getActvtImplNm() {
        return actvtImplNm;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
