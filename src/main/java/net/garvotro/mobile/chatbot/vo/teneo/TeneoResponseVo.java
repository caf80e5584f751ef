package net.garvotro.mobile.chatbot.vo.teneo;

/**
 * The "responseData" part of a chat service reply.
 */
public class TeneoResponseVo {

    private String answer;
    private TeneoExtraDataVo extraData;
    private TeneoResponseSessionVo responseSession;

    /** Set by the client after parsing: whether the request was made in voice mode. */
    public boolean isVoiceMode;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public TeneoExtraDataVo getExtraData() {
        return extraData;
    }

    public TeneoResponseSessionVo getResponseSession() {
        return responseSession;
    }
}
