/*
 * Drives the chat screen's input area between a list state and two input modes by showing and
 * hiding views found once in the constructor and by animating the weights of two spacer views.
 * reset sets state 0 with the chat list visible. switchToTextMode and switchToVoiceMode set state
 * 1; each first calls resetVoiceViews, which hides the send button and the chat list, and then
 * shows its own views. Every state change goes through updateState, so a registered
 * InputStateListener hears it. The voice button's pulsing background is started only by
 * showRetryPrompt and is stopped by stopPulse, which every icon method calls.
 */
package net.garvotro.mobile.chatbot.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.util.KeyboardUtils;
import net.garvotro.mobile.chatbot.animation.WeightAnimation;

public class ChatInputView
{
    private final Context context;

    private final EditText textInput;
    private final LinearLayout voiceLayout;

    private final View leftMargin;
    private final View rightMargin;

    private final ImageView textButton;
    private final ImageView voiceButton;
    private final View voiceButtonBackground;
    private final ImageView sendButton;

    private final TextView voiceLabel;
    private final TextView voiceInputText;

    private final RecyclerView chatList;

    /**
     * 0 after reset and 1 after either switch method; no other value is set here.
     */
    private int state;
    /**
     * Set from switchToTextMode's argument, or to true by switchToVoiceMode; reset leaves it
     * unchanged.
     */
    private boolean voiceMode;

    private InputStateListener listener;

    /**
     * Stays null when the logo view is missing or its background is not an AnimationDrawable, so
     * each use checks for null.
     */
    private AnimationDrawable voiceLogoAnimation;
    /**
     * Built once and reused for every retry prompt, so the cancel in stopPulse acts on the same
     * instance that showRetryPrompt started.
     */
    private final ScaleAnimation pulseAnimation;

    public ChatInputView(Context context, View view)
    {
        this.context = context;

        chatList = (RecyclerView) view.findViewById(R.id.chatbot_rv_chat_list);

        voiceLayout = (LinearLayout) view.findViewById(R.id.chatbot_ll_voice);
        voiceLabel = (TextView) view.findViewById(R.id.chatbot_tv_voice);

        voiceInputText = (TextView) view.findViewById(R.id.chatbot_tv_voice_input);

        textInput = (EditText) view.findViewById(R.id.chatbot_et_text);

        leftMargin = view.findViewById(R.id.margin_left_of_button);
        rightMargin = view.findViewById(R.id.margin_right_of_button);

        textButton = (ImageView) view.findViewById(R.id.chatbot_btn_text);
        voiceButton = (ImageView) view.findViewById(R.id.chatbot_btn_voice);
        voiceButtonBackground = view.findViewById(R.id.chatbot_btn_voice_bg);
        sendButton = (ImageView) view.findViewById(R.id.chatbot_btn_send);

        View backImage = view.findViewById(R.id.item_chatbot_voice_mode_logo);

        // instanceof is false for a null background, so the cast below cannot fail.
        if(backImage != null && backImage.getBackground() instanceof AnimationDrawable)
        {
            voiceLogoAnimation = (AnimationDrawable) backImage.getBackground();
        }

        // Scales from 100% to 120% about the view's center. With REVERSE and INFINITE it grows for
        // 400 ms, shrinks for 400 ms, and repeats until it is cancelled.
        pulseAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseAnimation.setInterpolator(new AccelerateInterpolator());
        pulseAnimation.setDuration(400);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(ScaleAnimation.REVERSE);
    }

    /**
     * Both weights are targets: leftWeight for the left margin, rightWeight for the right. 1:1
     * centers the buttons, 4:1 pushes them right, 1:4 pushes them left. Each animation gets the
     * margin's current weight along with its target.
     */
    private void animateMargins(float leftWeight, float rightWeight)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftMargin.getLayoutParams();
        Animation leftAnimation = new WeightAnimation(leftMargin, params.weight, leftWeight);

        params = (LinearLayout.LayoutParams) rightMargin.getLayoutParams();
        Animation rightAnimation = new WeightAnimation(rightMargin, params.weight, rightWeight);

        // Both margins get the same 500 ms decelerating curve so they move in step and the buttons
        // slide as one.
        rightAnimation.setInterpolator(new DecelerateInterpolator(2f));
        rightAnimation.setDuration(500);
        rightMargin.startAnimation(rightAnimation);

        leftAnimation.setInterpolator(new DecelerateInterpolator(2f));
        leftAnimation.setDuration(500);
        leftMargin.startAnimation(leftAnimation);
    }

    private void updateState(int state)
    {
        // Stored before notifying, so a listener that calls getState inside onStateChanged sees
        // the new value.
        this.state = state;

        if(listener != null)
            listener.onStateChanged(this.state);
    }

    private void setVoiceMode(boolean voiceMode)
    {
        this.voiceMode = voiceMode;
    }

    private void showVoiceOnIcon()
    {
        voiceButton.setImageResource(R.drawable.chatbot_mode_voice_on);
        stopPulse();
    }

    private void showVoiceOffIcon()
    {
        voiceButton.setImageResource(R.drawable.chatbot_mode_voice_off);
        stopPulse();
    }

    /**
     * Acts only when an animation is attached to the background. When no pulse is running, the
     * background's visibility is left as it is.
     */
    private void stopPulse()
    {
        if(voiceButtonBackground.getAnimation() != null)
        {
            pulseAnimation.cancel();
            voiceButtonBackground.clearAnimation();
            voiceButtonBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Shared first step of reset and both switch methods. It stops the logo animation, which
     * switchToVoiceMode then starts again.
     */
    private void resetVoiceViews()
    {
        sendButton.setVisibility(View.GONE);
        textButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);

        voiceInputText.setVisibility(View.GONE);
        chatList.setVisibility(View.GONE);

        if(voiceLogoAnimation != null)
            voiceLogoAnimation.stop();
    }

    // Back to the chat list state.
    public void reset()
    {
        // resetVoiceViews hides the chat list, so it must run before the list is made visible
        // again further down.
        updateState(0);
        resetVoiceViews();

        KeyboardUtils.hideKeyboard(context, textInput);
        // Equal weights center the buttons again after either mode has pushed them to one side.
        this.animateMargins(1f, 1f);

        chatList.setVisibility(View.VISIBLE);

        voiceLayout.setVisibility(View.GONE);

        textInput.setVisibility(View.GONE);
        textInput.clearFocus();
        // Focus and text are cleared so the next entry into text mode starts with an empty field.
        textInput.getText().clear();

        voiceInputText.setText("");

        textButton.setImageResource(R.drawable.chatbot_mode_text);

        // Restores the neutral voice icon and also stops any retry pulse still running.
        this.resetVoiceIcon();
    }

    public void setListener(InputStateListener listener)
    {
        this.listener = listener;
    }

    // Switches to text input.
    public void switchToTextMode(boolean voiceMode)
    {
        // The argument is stored as the voice-mode flag even though this is text mode. Weights 4:1
        // push the buttons to the right.
        this.setVoiceMode(voiceMode);
        updateState(1);
        resetVoiceViews();

        this.animateMargins(4f, 1f);

        // The English-only notice appears here only when the caller passes false.
        if(!this.voiceMode)
            Toast.makeText(context, context.getString(R.string.chatbot_voice_notice_use_english), Toast.LENGTH_SHORT).show();

        voiceLabel.setVisibility(View.GONE);

        voiceLayout.setVisibility(View.GONE);

        textInput.setVisibility(View.VISIBLE);
        // Focus is requested before the keyboard is shown, so the keyboard targets this field.
        textInput.requestFocus();

        textButton.setImageResource(R.drawable.chatbot_mode_text_on);

        KeyboardUtils.showKeyboard(context, textInput);

        // Also cancels a retry pulse that was left running from voice mode.
        showVoiceOffIcon();
    }

    // Switches to voice input.
    public void switchToVoiceMode()
    {
        // Weights 1:4 push the buttons to the left. The keyboard is hidden because this mode has
        // no text field.
        this.setVoiceMode(true);
        updateState(1);
        resetVoiceViews();

        KeyboardUtils.hideKeyboard(context, textInput);
        this.animateMargins(1f, 4f);

        Toast.makeText(context, context.getString(R.string.chatbot_voice_notice_use_english), Toast.LENGTH_SHORT).show();

        voiceLabel.setText(context.getString(R.string.chatbot_voice_start));
        voiceLabel.setVisibility(View.VISIBLE);

        voiceLayout.setVisibility(View.VISIBLE);
        textInput.setVisibility(View.GONE);

        textButton.setImageResource(R.drawable.chatbot_mode_text_off);

        // start animation.
        if(voiceLogoAnimation != null && !voiceLogoAnimation.isRunning())
        {
            // resetVoiceViews has just stopped the animation, so it normally starts here. Turning
            // off one-shot makes the frames loop.
            voiceLogoAnimation.setOneShot(false);
            voiceLogoAnimation.start();
        }

        showVoiceOnIcon();
    }

    /**
     * Leaves the state and mode unchanged and only changes the label and the button.
     */
    public void showRetryPrompt()
    {
        voiceLabel.setText(context.getString(R.string.chatbot_voice_timer_retry));
        // Made visible before the pulse starts, because stopPulse hides the background with GONE.
        voiceButtonBackground.setVisibility(View.VISIBLE);
        voiceButtonBackground.startAnimation(pulseAnimation);
        voiceButton.setImageResource(R.drawable.chatbot_mode_voice);
    }

    public void resetVoiceIcon()
    {
        voiceButton.setImageResource(R.drawable.chatbot_mode_voice);
        stopPulse();
    }

    public int getState()
    {
        return state;
    }

    public boolean isVoiceMode()
    {
        return voiceMode;
    }

    /**
     * Receives 0 or 1, the values passed through updateState.
     */
    public interface InputStateListener
    {
        void onStateChanged(int newState);
    }
}
