/*
 * Shows installed-application items in a RecyclerView and narrows them by a search text. The
 * adapter keeps two lists: the full list passed to the constructor, and a filtered list that every
 * RecyclerView callback reads, so positions always refer to the filtered list. setFilter and
 * resetFilter rebuild the filtered list from the full one and then redraw all rows.
 */
package com.zenveza.gmanrainy.tweakerforhuawei.adapter.applicationmanager;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.tweakerforhuawei.R;
import com.zenveza.gmanrainy.tweakerforhuawei.items.ApplicationItem;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManagerAdapter extends RecyclerView.Adapter<ApplicationManagerViewHolder> {
    private String TAG = "ApplicationManagerAdapter";
    private List<ApplicationItem> applicationItemList = new ArrayList<>();
    private List<ApplicationItem> filteredApplicationItemList = new ArrayList<>();

    /**
     * The full list is held by reference while the filtered list starts as a copy, so every item
     * is shown until the first filter call.
     */
    public ApplicationManagerAdapter(List<ApplicationItem> applicationItemList) {
        this.applicationItemList = applicationItemList;
        filteredApplicationItemList.addAll(applicationItemList);
    }


    @NonNull
    @Override
    public ApplicationManagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ApplicationManagerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.application_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ApplicationManagerViewHolder holder, int position) {
        holder.init(filteredApplicationItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return filteredApplicationItemList.size();
    }

    /**
     * Matches case-insensitively by substring, first on package name and then on title; the else
     * keeps an item from being added twice. For query "NOTE", package "com.example.notes" matches.
     * An empty query matches every item, and query must not be null.
     */
    public void setFilter(String query) {
        Log.d(TAG, "query:"+query);
        filteredApplicationItemList.clear();
        for (ApplicationItem applicationItem : applicationItemList) {

            if (applicationItem.getPackageName().toLowerCase().contains(query.toLowerCase())) {
                filteredApplicationItemList.add(applicationItem);
            } else {
                if (applicationItem.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredApplicationItemList.add(applicationItem);
                }
            }
        }
        Log.d(TAG, "filtered: " + filteredApplicationItemList.size());
        notifyDataSetChanged();
    }

    public void resetFilter() {
        filteredApplicationItemList.clear();
        filteredApplicationItemList.addAll(applicationItemList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live filtered list, whose indices match adapter positions.
     */
    public List<ApplicationItem> getFilteredApplicationItemList() {
        return filteredApplicationItemList;
    }
}
