package com.garvotro.ptl.lms.act.mvo;

/**
 * Reply of the activity request.
 */
public class ActvtImplResMvo {

    private ActvtImplMvo actvtImplInfo;

    public ActvtImplMvo getActvtImplInfo() {
        return actvtImplInfo;
    }
}
