/*
 * Runs a chat screen whose list holds the user's texts, the service's answers, and the buttons and
 * message items of each answer. Input comes from typing, from Android speech recognition, or from
 * tapping a button or item. Each of these paths ends in send, which appends the user's row and
 * passes the text to chatClient. Replies come back through onResponse, which appends rows that the
 * adapter turns into views. onReset and recognition results return the input bar to its normal
 * state. The client is created and logged in only after the views exist, and its session is ended
 * in onDestroy.
 */
package net.garvotro.mobile.chatbot.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scic3.ciw.swrkm.R;

import java.util.ArrayList;
import java.util.List;

import net.garvotro.libedutto.BaseActivity;
import net.garvotro.mobile.chatbot.vo.teneo.MessageItemVo;
import net.garvotro.mobile.chatbot.vo.teneo.SendInputVo;
import net.garvotro.mobile.chatbot.vo.teneo.TeneoResponseVo;
import net.garvotro.mobile.chatbot.vo.teneo.TeneoSearchResultVo;

/**
 * The chatbot screen: the chat list and the input bar, joined to the chat service client.
 */
public class ChatbotActivity extends BaseActivity implements TeneoChatClient.TeneoResponseListener, ChatbotViewFactory.SelectionListener
{
    /**
     * Request code that ties the permission result back to the voice button.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    /** The chat service client (package-visible for the tests, which end its session). */
    TeneoChatClient chatClient;

    private ChatInputView chatInputView;
    private ChatbotViewFactory viewFactory;
    private RecyclerView chatList;
    private EditText textInput;
    private View sendButton;
    private SpeechRecognizer speechRecognizer;

    /**
     * The only source of the list's content. Rows are only ever appended, and the adapter reads
     * them by position.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Anonymous adapter over rows. Every cell starts as an empty LinearLayout and is filled at
     * bind time.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>()
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LinearLayout cell = new LinearLayout(ChatbotActivity.this);
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // ViewHolder is abstract, hence the empty subclass.
            return new RecyclerView.ViewHolder(cell) { };
        }

        /**
         * Builds the row's view anew, so the buttons of a used response come out grey.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            LinearLayout cell = (LinearLayout) holder.itemView;
            Row row = rows.get(position);
            View view;

            // The row's kind depends on which field is set. A SendInputVo gives a button view, and
            // a MessageItemVo gives a list item. Otherwise the row is a plain text aligned to the
            // end for the user and to the start for the service.
            if(row.input != null)
                view = viewFactory.createButtonView(row.response, row.input, row.index);
            else if(row.item != null)
                view = viewFactory.createListItem(row.item, row.index);
            else
            {
                TextView text = new TextView(ChatbotActivity.this);
                text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setPadding(40, 16, 40, 16);
                text.setGravity(row.fromUser ? Gravity.END : Gravity.START);
                text.setText(row.text);
                view = text;
            }

            // Cells are recycled, so the old child is removed before the new view goes in.
            cell.removeAllViews();
            cell.addView(view);
        }

        @Override
        public int getItemCount()
        {
            return rows.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatbot);
        setTitle(R.string.menu_chatbot);

        chatList = (RecyclerView) findViewById(R.id.chatbot_rv_chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(adapter);

        textInput = (EditText) findViewById(R.id.chatbot_et_text);
        sendButton = findViewById(R.id.chatbot_btn_send);
        chatInputView = new ChatInputView(this, findViewById(android.R.id.content));

        viewFactory = new ChatbotViewFactory(this);
        viewFactory.setListener(this);

        findViewById(R.id.chatbot_btn_text).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chatInputView.switchToTextMode(false);
                // The input bar hides the send button in every mode; typing needs it.
                sendButton.setVisibility(View.VISIBLE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text is trimmed, so input of only spaces counts as empty.
                String text = textInput.getText().toString().trim();

                // Empty input sends nothing, but the bar is still reset.
                if(!text.isEmpty())
                    send(text, chatInputView.isVoiceMode());

                chatInputView.reset();
            }
        });

        findViewById(R.id.chatbot_btn_voice).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                chatInputView.switchToVoiceMode();

                // If the microphone is already allowed, listening starts now. Otherwise
                // onRequestPermissionsResult starts it after the user answers.
                if(ContextCompat.checkSelfPermission(ChatbotActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    listen();
                else
                    ActivityCompat.requestPermissions(ChatbotActivity.this, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
            }
        });

        // Created last, after viewFactory and chatInputView, which the response callbacks use.
        chatClient = new TeneoChatClient(this);
        chatClient.setCallback(this);
        chatClient.login();
    }

    @Override
    protected void onDestroy()
    {
        // Ends the chat session before the activity goes. The recognizer exists only if voice
        // input was used.
        chatClient.endSession();

        if(speechRecognizer != null)
            speechRecognizer.destroy();

        super.onDestroy();
    }

    /**
     * Listens once the microphone is allowed; refused, the bar asks to try again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode != REQUEST_RECORD_AUDIO)
            return;

        // An empty grantResults array, as when the request is interrupted, counts as refused.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            listen();
        else
            chatInputView.showRetryPrompt();
    }

    /**
     * Starts Android's speech recognizer; a result is sent, no match or silence asks to try again.
     */
    private void listen()
    {
        // The recognizer is made on first use and reused on later taps; it is destroyed in
        // onDestroy.
        if(speechRecognizer == null)
        {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(new RecognitionListener()
            {
                @Override
                public void onResults(Bundle results)
                {
                    ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // Only the first candidate is sent, flagged as voice input. A null or empty
                    // list sends nothing.
                    if(texts != null && !texts.isEmpty())
                        send(texts.get(0), true);

                    // The chat list is hidden while listening; the bar goes back to show the answer.
                    chatInputView.reset();
                }

                @Override
                public void onError(int error)
                {
                    // Other recognizer errors leave the bar unchanged.
                    if(error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
                        chatInputView.showRetryPrompt();
                }

                @Override
                public void onReadyForSpeech(Bundle params) { }

                @Override
                public void onBeginningOfSpeech() { }

                @Override
                public void onRmsChanged(float rmsdB) { }

                @Override
                public void onBufferReceived(byte[] buffer) { }

                @Override
                public void onEndOfSpeech() { }

                @Override
                public void onPartialResults(Bundle partialResults) { }

                @Override
                public void onEvent(int eventType, Bundle params) { }
            });
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognition language is fixed to US English, whatever the device locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        speechRecognizer.startListening(intent);
    }

    /**
     * Shows the user's text in the chat list and sends it.
     */
    private void send(String text, boolean voiceMode)
    {
        // The user's row is added before the request, so it shows even if the reply fails.
        rows.add(new Row(text, true));
        showRows();
        chatClient.sendUserInput(text, voiceMode);
    }

    /**
     * Rebuilds the shown rows and scrolls to the last.
     */
    private void showRows()
    {
        adapter.notifyDataSetChanged();
        // Every caller adds a row first, so rows.size() - 1 is never negative here.
        chatList.scrollToPosition(rows.size() - 1);
    }

    @Override
    public void onResponse(TeneoResponseVo responseVo)
    {
        // Rows are added in this order: the answer text, then each button, then each message item.
        // For example, an answer with two buttons and one item adds four rows.
        rows.add(new Row(responseVo.getAnswer(), false));
        TeneoSearchResultVo result = responseVo.getExtraData().getSearchResult();

        if(result != null && result.getSendInput() != null)
        {
            // Each button row keeps its index within the response, plus the response itself; both
            // are passed to createButtonView.
            for(int i = 0; i < result.getSendInput().size(); i++)
                rows.add(new Row(responseVo, result.getSendInput().get(i), null, i));
        }

        if(result != null && result.getMessageItems() != null)
        {
            for(int i = 0; i < result.getMessageItems().size(); i++)
                rows.add(new Row(null, null, result.getMessageItems().get(i), i));
        }

        showRows();
    }

    @Override
    public void onError(String message, String errorCode)
    {
        // Errors show only as a toast, and no row is added.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReset()
    {
        chatInputView.reset();
    }

    @Override
    public void onMessageSelected(MessageItemVo item)
    {
        // A tapped item or button is sent like typed text, flagged with the bar's current mode.
        send(item.getTitle(), chatInputView.isVoiceMode());
    }

    @Override
    public void onInputSelected(SendInputVo input)
    {
        send(input.getText(), chatInputView.isVoiceMode());
    }

    /**
     * One row of the chat list: a text, or one button or message item of a response.
     */
    private static class Row
    {
        /**
         * Fields of a text row; they stay null or false in button and item rows.
         */
        String text;
        boolean fromUser;
        /**
         * Fields of a button or item row. Here text stays null, and whether input or item is set
         * decides the kind of view.
         */
        TeneoResponseVo response;
        SendInputVo input;
        MessageItemVo item;
        int index;

        Row(String text, boolean fromUser)
        {
            this.text = text;
            this.fromUser = fromUser;
        }

        Row(TeneoResponseVo response, SendInputVo input, MessageItemVo item, int index)
        {
            this.response = response;
            this.input = input;
            this.item = item;
            this.index = index;
        }
    }
}
