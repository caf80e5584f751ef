package net.garvotro.mobile.chatbot.vo.teneo;

/**
 * One answer button of a chat reply.
 */
public class SendInputVo {

    private String text;
    /** Button style: "list", "prev", "binding" or "plain". */
    private String mode;

    public String getText() {
        return text;
    }

    public String getMode() {
        return mode;
    }
}
