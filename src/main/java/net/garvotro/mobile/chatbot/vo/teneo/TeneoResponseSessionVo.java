package net.garvotro.mobile.chatbot.vo.teneo;

/**
 * Session of a chat reply; its id is sent back with later requests.
 */
public class TeneoResponseSessionVo {

    private String id;

    public String getId() {
        return id;
    }
}
