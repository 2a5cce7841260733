package com.zenveza.gmanrainy.tweakerforhuawei.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Terminal-style list: each line of text is a row, with an EditText row for input.
 */
public class TerminalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final String TAG = "TerminalAdapter";
    private List<String> contentList = new ArrayList<>();
    private TerminalEditTextViewHolder terminalEditTextViewHolder;


    public TerminalAdapter() {
        contentList.add("Hello");
        notifyDataSetChanged();
    }

    /**
     * A view type equal to the list size gets the input EditText; every other type gets a plain
     * TextView.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "viewType: " + viewType + " | contentList.size(): " + contentList.size());
        if (viewType == contentList.size()) {
            return new TerminalEditTextViewHolder(new EditText(viewGroup.getContext()));
        }
        return new TerminalContentViewHolder(new TextView(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof TerminalContentViewHolder) {
            ((TerminalContentViewHolder) viewHolder).setText(contentList.get(i));
        } else if (viewHolder instanceof TerminalEditTextViewHolder) {
            // The bound input holder is kept so runCommandInput can read it later.
            terminalEditTextViewHolder = (TerminalEditTextViewHolder) viewHolder;
        }
    }

    /**
     * Appends the input text as a new line. No notify call is made, so it shows only after the
     * next refresh.
     */
    public void runCommandInput() {
        contentList.add(terminalEditTextViewHolder.getText());
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are never reused across positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class TerminalContentViewHolder extends RecyclerView.ViewHolder {

        public TerminalContentViewHolder(View itemView) {
            super(itemView);
        }

        public void setText(String text) {
            ((TextView) itemView).setText(text);
        }
    }

    public class TerminalEditTextViewHolder extends RecyclerView.ViewHolder {

        public TerminalEditTextViewHolder(View itemView) {
            super(itemView);
        }

        public String getText() {
            return ((EditText) itemView).getText().toString();
        }
    }
}
