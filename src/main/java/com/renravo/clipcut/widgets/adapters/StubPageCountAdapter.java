/*
 * Abstract RecyclerView adapter base exposing page-count getter and setter methods to subclasses.
 */
package com.renravo.clipcut.widgets.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StubPageCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public int getPageCount(){ throw null;}
	public void setPageCount(int pageCount){ throw null;}
}
