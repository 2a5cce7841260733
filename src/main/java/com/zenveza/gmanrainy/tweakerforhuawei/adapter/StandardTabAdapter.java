/*
 * Supplies a RecyclerView with one StandardTabViewHolder_V3 row per StandardTweakItem, inflated
 * from standard_tweak_item. Each holder's init is called only on its first bind.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.items.StandardTweakItem;

import java.util.List;

public class StandardTabAdapter extends RecyclerView.Adapter<StandardTabViewHolder_V3> {

    private List<StandardTweakItem> standardTweakItemList;

    public StandardTabAdapter(List<StandardTweakItem> standardTweakItemList){
        this.standardTweakItemList = standardTweakItemList;
    }

    @NonNull
    @Override
    public StandardTabViewHolder_V3 onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View standardTweakItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.standard_tweak_item,viewGroup,false);

        return new StandardTabViewHolder_V3(standardTweakItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StandardTabViewHolder_V3 standardTabViewHolder, int i) {
         // The init guard holds because getItemViewType gives each position its own view type. A
         // holder created for position i is only ever bound to position i again, so skipping
         // re-init never shows another item's data.
         if(!standardTabViewHolder.isInitDone())
             standardTabViewHolder.init(standardTweakItemList.get(i));
    }

    @Override
    public int getItemCount() {
        return standardTweakItemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
