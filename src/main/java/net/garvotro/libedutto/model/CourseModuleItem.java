package net.garvotro.libedutto.model;

import com.garvotro.ptl.lms.act.mvo.DispGrpActvtMvo;

/**
 * One row of the course module list: an activity and its display group state.
 */
public class CourseModuleItem {

    private DispGrpActvtMvo mvo;
    /** Whether the activity belongs to a display group. */
    private boolean grouped;
    /** Whether this row is the first of its group and shows the group header. */
    private boolean groupHeader;
    private boolean expanded;
    /** Number of activities in the row's group; 0 for an ungrouped row. */
    private Integer groupCount;
    /** Course home period state; "END" blocks every row action. */
    private String periodStatusCode;

    public DispGrpActvtMvo getMvo() {
        return mvo;
    }

    public void setMvo(DispGrpActvtMvo mvo) {
        this.mvo = mvo;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    public void setGroupHeader(boolean groupHeader) {
        this.groupHeader = groupHeader;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public Integer getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(Integer groupCount) {
        this.groupCount = groupCount;
    }

    public String getPeriodStatusCode() {
        return periodStatusCode;
    }

    public void setPeriodStatusCode(String periodStatusCode) {
        this.periodStatusCode = periodStatusCode;
    }
}
