package com.renravo.clipcut.widgets.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StubAutoPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Whether a tap on an item is reported; subclasses read it when an item is tapped.
	 */
	protected boolean autoPlay;

	public void setAutoPlay(boolean autoPlay){ this.autoPlay = autoPlay;}
}
