package com.garvotro.lms.sbj.lch.mvo;

/**
 * Reply of the live channel status request.
 */
public class LiveChannelStatusMvo {

    /** Channel status; "E" means the channel can be opened. */
    private String lchStsCd;
    private String chatSupYn;

    public String getLchStsCd() {
        return lchStsCd;
    }

    public String getChatSupYn() {
        return chatSupYn;
    }
}
