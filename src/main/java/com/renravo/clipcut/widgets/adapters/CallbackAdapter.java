/*
 * Reports zero items and creates no holders, so a RecyclerView that uses it shows nothing and
 * never asks it to bind a row.
 */
package com.renravo.clipcut.widgets.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CallbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void setCallback(Callback2 callback2) {
        throw null;
    }

     @Override
     public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
     }

     @Override
     public int getItemCount() {
        return 0;
     }

     public interface Callback2 {
         
    }
}
