package com.garvotro.ptl.lms.act.mvo;

import java.util.List;

/**
 * Reply of the course request: the course itself and its activities (modules) in display order.
 */
public class CrsResMvo {

    private CrsInfoMvo crsInfo;
    private List<DispGrpActvtMvo> actvtList;

    public CrsInfoMvo getCrsInfo() {
        return crsInfo;
    }

    public List<DispGrpActvtMvo> getActvtList() {
        return actvtList;
    }
}
