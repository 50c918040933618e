package com.renravo.clipcut.widgets.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StubAutoPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Always throws; only subclasses may give it meaning.
	 */
	public void setAutoPlay(boolean autoPlay){ throw null;}
}
