package net.garvotro.mobile.chatbot.vo.teneo;

import java.util.List;

/**
 * Search result of a chat reply: answer buttons and message items.
 */
public class TeneoSearchResultVo {

    private List<SendInputVo> sendInput;
    private List<MessageItemVo> messageItems;

    public List<SendInputVo> getSendInput() {
        return sendInput;
    }

    public List<MessageItemVo> getMessageItems() {
        return messageItems;
    }
}
