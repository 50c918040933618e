/*
 * Abstract RecyclerView adapter base exposing slot-count and item-width methods, plus a slot-count
 * setter, to subclasses.
 */
package com.renravo.clipcut.widgets.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StubSlotCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public int getSlotCount(){ throw null;}
	public int getItemWidth(){ throw null;}
	public void setSlotCount(int slotCount){ throw null;}}
