package net.garvotro.mobile.chatbot.vo.teneo;

/**
 * One selectable message row of a chat reply.
 */
public class MessageItemVo {

    private String title;

    public String getTitle() {
        return title;
    }
}
