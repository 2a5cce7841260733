/*
 * Binds a tweak's name and short description to a row and makes the whole row respond to clicks
 * according to the tweak's selector type. Only the boolean type opens a dialog, a
 * BoolSelectorAlertDialog given the bound item. The integer and app types only write to the log.
 * init must run before a click, because the listener reads the bound item.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.enums.TweakSelectorType;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;
import com.zenveza.gmanrainy.tweakerforhuawei.views.BoolSelectorAlertDialog;

public class StandardTabViewHolder_V2 extends RecyclerView.ViewHolder{

    /**
     * Log tag shared by every branch of the click handler.
     */
    final String TAG = "StandardTabViewHolder";
    private TextView tweakNameTextView;
    private TextView tweakDescTextView;
    private View rootView;
    private boolean initDone = false;

    private StandardTweakItem tweakItem;

    public StandardTabViewHolder_V2(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        tweakNameTextView = itemView.findViewById(R.id.tweak_name_textview);
        tweakDescTextView = itemView.findViewById(R.id.tweak_small_description_textview);
    }
    /**
     * Sets the texts and replaces any earlier row click listener. initDone lets callers skip
     * binding again.
     */
    public void init(StandardTweakItem tweakItem) {
        this.tweakItem = tweakItem;

        tweakNameTextView.setText(tweakItem.getFuncName());
        tweakDescTextView.setText(tweakItem.getFuncDescription());

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (tweakItem.getSelectorType()) {
                    case TweakSelectorType.INT_SELECTOR:
                        // Exactly two values are treated as an on/off pair and any other count as
                        // a slider range. Both cases only log the values list.
                        if(tweakItem.getValues().size() == 2)
                            Log.i(TAG,"Int Вкл-Выкл:" + tweakItem.getValues());
                        else
                            Log.i(TAG,"Int Ползунок:" + tweakItem.getValues());
                        break;
                    case TweakSelectorType.BOOL_SELECTOR:
                        Log.i(TAG,"Bool Вкл-Выкл");
                        new BoolSelectorAlertDialog(view.getContext(),tweakItem).show();
                        break;
                    case TweakSelectorType.APP_SELECTOR:
                        Log.i(TAG,"App selector");
                        break;
                }

            }
        });

        initDone = true;
    }
    public boolean isInitDone(){
        return initDone;
    }
}
