/*
 * Opens the chatbot screen under Robolectric against the local HTTPS chatbot server and the
 * portal, sends text, button taps and speech results, and waits for the expected rows in the chat
 * list. Each test first waits for the greeting, so a session is open before anything is sent. The
 * tests also cover the input bar's switch between text and voice, the retry after a session the
 * server no longer knows, and the microphone permission request that must come before listening
 * starts.
 */
package net.garvotro.mobile.chatbot.ui;

import static net.garvotro.mobile.TestServers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.scic3.ciw.swrkm.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.garvotro.mobile.TestServers;
import net.garvotro.mobile.activity.MainActivity;
import net.garvotro.mobile.activity.view.MainMenuView;
import net.garvotro.stubs.ChatbotServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/**
 * The chatbot screen against the chatbot stand-in (stubs/data/chatbot/rules.json). Without Conscrypt, the
 * JDK's own TLS serves and calls the stand-in (under Conscrypt the JDK's TLS fails to start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatbotTest {
    /**
     * The server's greeting after login; open waits for it before each test goes on.
     */
    private static final String GREETING = "Hello! I am the learning assistant. Ask me about courses, the library or help.";

    @BeforeClass
    public static void startServers() throws IOException {
        TestServers.startPortal();
        // A system property is shared by the whole JVM, while a static flag would be fresh under
        // each new class loader, so the property keeps the server from binding port 443 twice.
        if (System.getProperty("chatbot.stand-in") == null) { // once per JVM, whatever the class loader
            ChatbotServer.start(); // makes the key store before this JVM's first TLS use
            System.setProperty("chatbot.stand-in", "started");
        }
    }

    private static ChatbotActivity open(Intent intent) {
        ChatbotActivity activity = Robolectric.buildActivity(ChatbotActivity.class, intent).setup().get();
        // Polls with the main looper running until the greeting row appears, so the login reply
        // has been handled.
        waitFor(() -> shown(activity, GREETING) != null);
        return activity;
    }

    /** The chat list's row showing exactly this text, or null. */
    private static TextView shown(ChatbotActivity activity, String text) {
        // Breadth-first walk of the chat list's view tree: the list grows while it is read, each
        // group appending its children to the end, and the first TextView whose whole text matches
        // is returned.
        List<View> views = new ArrayList<>();
        views.add(activity.findViewById(R.id.chatbot_rv_chat_list));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return null;
    }

    private static void type(ChatbotActivity activity, String text) {
        // Switches the bar to text input first, since the send button is shown only in that mode,
        // as inputBarStates checks.
        activity.findViewById(R.id.chatbot_btn_text).performClick();
        ((EditText) activity.findViewById(R.id.chatbot_et_text)).setText(text);
        activity.findViewById(R.id.chatbot_btn_send).performClick();
    }

    @Test
    public void conversationFromTheMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chatbot entry is found by its tag anywhere in the decor view; its click only records
        // the intent, which open then builds the activity from.
        main.getWindow().getDecorView().findViewWithTag(MainMenuView.MENU_CHATBOT).performClick();
        ChatbotActivity activity = open(shadowOf(main).getNextStartedActivity());

        type(activity, "Which courses are there?");
        // Both the typed question and the answer appear as rows.
        waitFor(() -> shown(activity, "Which courses would you like to see?") != null);
        assertNotNull(shown(activity, "Which courses are there?"));

        ((View) shown(activity, "My courses").getParent()).performClick();
        // Tapping the row that holds the "My courses" label sends that choice.
        waitFor(() -> shown(activity, "You are enrolled in these courses:") != null);
        assertNotNull(shown(activity, "My courses"));
        // After a choice, the other button is greyed and loses its click listener, so it cannot be
        // picked again.
        TextView other = shown(activity, "Open courses");
        assertEquals(activity.getColor(com.lansabex.opus.R.color.text_gray_lighter), other.getCurrentTextColor());
        assertFalse(((View) other.getParent()).hasOnClickListeners());

        ((View) shown(activity, "Project Management Basics").getParent()).performClick();
        // A label that no rule matches gets the fallback answer quoting it.
        waitFor(() -> shown(activity, "Sorry, I have no answer to \"Project Management Basics\" yet.") != null);
    }

    @Test
    public void anEndedSessionIsSentAgainAfterTheMainMenuRequest() {
        ChatbotActivity activity = open(null);
        // Ends the session directly through the client; the goodbye row confirms that the server
        // closed it.
        activity.chatClient.endSession();
        waitFor(() -> shown(activity, "Goodbye!") != null);

        // the stand-in answers -1 to the ended session: only the main-menu request and the retry bring the answer
        type(activity, "help");
        // waitFor fails after 15 seconds if the main-menu request and the retry never bring this
        // answer.
        waitFor(() -> shown(activity, "You can ask about your courses or the library, or tap one of my buttons.") != null);
    }

    @Test
    public void inputBarStates() {
        ChatbotActivity activity = open(null);
        View text = activity.findViewById(R.id.chatbot_et_text);
        View voice = activity.findViewById(R.id.chatbot_ll_voice);
        View pulse = activity.findViewById(R.id.chatbot_btn_voice_bg);
        View send = activity.findViewById(R.id.chatbot_btn_send);
        TextView label = activity.findViewById(R.id.chatbot_tv_voice);

        // Text mode shows the field and the send button, hides the voice panel and toasts the
        // language hint.
        activity.findViewById(R.id.chatbot_btn_text).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals("Please speak or type in English.", ShadowToast.getTextOfLatestToast());

        // With the permission granted beforehand, the voice button starts listening straight away,
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.chatbot_btn_voice).performClick();
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.VISIBLE, voice.getVisibility());
        assertEquals("Speak now", label.getText().toString());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A no-match error shows the retry label and makes the pulse view visible.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("Didn't catch that. Tap to try again.", label.getText().toString());
        assertEquals(View.VISIBLE, pulse.getVisibility());

        // A second tap listens again and hides the pulse.
        activity.findViewById(R.id.chatbot_btn_voice).performClick();
        assertEquals(View.GONE, pulse.getVisibility());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("library")));
        // A recognised phrase is sent as the user's input, so its answer row appears.
        shadowOf(recognizer).triggerOnResults(results);
        waitFor(() -> shown(activity, "Downloaded contents are in the Library menu; they open without a connection.") != null);

        // After sending, the bar returns to its idle state: the field is hidden and cleared, send
        // is hidden, and the chat list stays visible.
        type(activity, "help");
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("", ((EditText) text).getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chatbot_rv_chat_list).getVisibility());
        waitFor(() -> shown(activity, "You can ask about your courses or the library, or tap one of my buttons.") != null);
    }

    @Test
    public void voiceAsksForTheMicrophoneAndListensOnlyOnceAllowed() {
        ChatbotActivity activity = open(null);
        TextView label = activity.findViewById(R.id.chatbot_tv_voice);
        activity.findViewById(R.id.chatbot_btn_voice).performClick();
        // Without the permission, the tap asks only for RECORD_AUDIO and creates no recognizer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // A denied result shows the retry label and still creates no recognizer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("Didn't catch that. Tap to try again.", label.getText().toString());
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // Granting it under the same request code creates a recognizer and starts it listening
        // with an intent.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }
}
