/*
 * Builds the chat's tappable views: numbered list items for message entries, and buttons for the
 * input options in a response. Both kinds are inflated with no parent and given a fixed 270 dp
 * width with a 20 dp left and 4 dp top margin. Taps go to the single SelectionListener stored by
 * setListener; the click handlers call it directly, so it must be set before any tap. A button
 * whose response is already marked used is drawn gray and gets no click handler. Tapping an unused
 * button grays it, marks the response used, and reports onReset and then onInputSelected.
 */
package net.garvotro.mobile.chatbot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scic3.ciw.swrkm.R;

import net.garvotro.libedutto.util.ConvertUtil;
import net.garvotro.mobile.chatbot.vo.teneo.MessageItemVo;
import net.garvotro.mobile.chatbot.vo.teneo.SendInputVo;
import net.garvotro.mobile.chatbot.vo.teneo.TeneoResponseVo;

public class ChatbotViewFactory
{
    private final Context context;
    private SelectionListener listener;

    public ChatbotViewFactory(Context context)
    {
        this.context = context;
    }

    public View createListItem(final MessageItemVo item, final int index)
    {
        // Inflated with no parent, so the item's size comes from the params set in code below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_chatbot_item_button_list, null, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.view_chatbot_select_layout);
        TextView title = (TextView) view.findViewById(R.id.view_chatbot_select_title);
        TextView indexText = (TextView) view.findViewById(R.id.view_chatbot_select_index);

        // The cast truncates the converted value; for example, 270 dp at a density of 2.0 gives
        // 540 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ConvertUtil.dpToPx(270f, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) ConvertUtil.dpToPx(20f, context), (int)ConvertUtil.dpToPx(4f, context), 0, 0);
        layout.setLayoutParams(params);

        // index is zero-based and the shown number is one-based, so index 0 displays "1".
        indexText.setText(String.valueOf(index + 1));
        title.setText(item.getTitle());

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands the tapped entry object itself to the listener.
                listener.onMessageSelected(item);
            }
        });

        return view;
    }


    public View createButtonView(final TeneoResponseVo response, final SendInputVo input, final int index)
    {
        // A null response yields a null view, which callers must handle before adding it.
        if(response == null) return null;

        final View view = LayoutInflater.from(context).inflate(R.layout.view_chatbot_button, null, false);
        final TextView indexText = (TextView) view.findViewById(R.id.view_chatbot_button_index);
        final TextView text = (TextView) view.findViewById(R.id.view_chatbot_button_text);

        ImageView ivPrev = (ImageView) view.findViewById(R.id.view_chatbot_button_prev);
        ImageView ivNext = (ImageView) view.findViewById(R.id.view_chatbot_button_next);

        View divider = view.findViewById(R.id.view_chatbot_button_divider);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ConvertUtil.dpToPx(270f, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) ConvertUtil.dpToPx(20f, context), (int)ConvertUtil.dpToPx(4f, context), 0, 0);
        view.setLayoutParams(params);

        indexText.setText(String.valueOf(index + 1));
        text.setText(input.getText());

        // "list" shows the number and the divider, "prev" shows the back arrow, and "binding"
        // shows the forward arrow. "plain" and any other mode change nothing, so those views keep
        // the visibility set in the layout.
        switch(input.getMode())
        {
            case "list" :
                indexText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                break;

            case "prev" :
                ivPrev.setVisibility(View.VISIBLE);

                break;

            case "binding" :
                ivNext.setVisibility(View.VISIBLE);

                break;

            case "plain" :
            default :

                break;
        }

        // The used flag belongs to the whole response, not to one button, so every button built
        // afterwards from the same response is drawn gray.
        if(response.getExtraData().getIsUsed())
        {
            text.setTextColor(context.getResources().getColor(com.lansabex.opus.R.color.text_gray_lighter));
            indexText.setTextColor(context.getResources().getColor(com.lansabex.opus.R.color.text_gray_lighter));
            view.setBackgroundResource(R.drawable.bg_touch_feedback_gray_rounded);
        }
        else
        {
            text.setTextColor(context.getResources().getColor(R.color.common_text_text2));
            indexText.setTextColor(context.getResources().getColor(R.color.common_text_text2));
            view.setBackgroundResource(R.drawable.bg_touch_feedback_primary_rounded_2dp);
        }

        // Used buttons get no click listener at all, so tapping them does nothing.
        if(!response.getExtraData().getIsUsed())
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Applies the same gray look as the used branch above at once, without
                    // rebuilding the view.
                    text.setTextColor(context.getResources().getColor(com.lansabex.opus.R.color.text_gray_lighter));
                    indexText.setTextColor(context.getResources().getColor(com.lansabex.opus.R.color.text_gray_lighter));
                    view.setBackgroundResource(R.drawable.bg_touch_feedback_gray_rounded);

                    // Set before the listener calls, so a rebuild triggered by onReset draws every
                    // button of this response as used.
                    response.getExtraData().setIsUsed(true);
                    listener.onReset();

                    // Looks the input up again by index in the response's own list rather than
                    // using the input parameter, so index must be within that list.
                    SendInputVo input = response.getExtraData().getSearchResult().getSendInput().get(index);
                    listener.onInputSelected(input);
                }
            });
        }

        return view;

    }

    /**
     * Replaces any earlier listener; views already built call whichever listener is set when they
     * are tapped.
     */
    public void setListener(SelectionListener listener)
    {
        this.listener = listener;
    }


    public interface SelectionListener
    {
        void onReset();

        void onMessageSelected(MessageItemVo item);

        void onInputSelected(SendInputVo input);
    }
}
