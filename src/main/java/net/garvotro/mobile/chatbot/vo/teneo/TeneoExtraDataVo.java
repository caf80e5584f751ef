package net.garvotro.mobile.chatbot.vo.teneo;

/**
 * Extra data of a chat reply: the result flags and the selectable inputs.
 */
public class TeneoExtraDataVo {

    /** "-1" means the request failed and should be sent again. */
    private String numberResult;
    /** "FAILURE" means the request failed and should be sent again. */
    private String actionType;
    /** Set once one of the reply's buttons has been tapped. */
    private boolean isUsed;
    private TeneoSearchResultVo searchResult;

    public String getNumberResult() {
        return numberResult;
    }

    public String getActionType() {
        return actionType;
    }

    public boolean getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public TeneoSearchResultVo getSearchResult() {
        return searchResult;
    }
}
