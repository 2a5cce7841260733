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
    private static final int INPUT_VIEW_TYPE = -1;


    public TerminalAdapter() {
        contentList.add("Hello");
        notifyDataSetChanged();
    }

    /**
     * The input row's own view type gets the input EditText; every other type gets a plain
     * TextView.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "viewType: " + viewType + " | contentList.size(): " + contentList.size());
        if (viewType == INPUT_VIEW_TYPE) {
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
     * Appends the input text as a new line above the input row, and shows it at once.
     */
    public void runCommandInput() {
        contentList.add(terminalEditTextViewHolder.getText());
        notifyItemInserted(contentList.size() - 1);
    }

    /**
     * One row per line, then the input row.
     */
    @Override
    public int getItemCount() {
        return contentList.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each line's position is its own view type, so holders are never reused across positions.
     * The input row, which moves down as lines are added, keeps a type of its own.
     */
    @Override
    public int getItemViewType(int position) {
        return position == contentList.size() ? INPUT_VIEW_TYPE : position;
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
