/*
 * Shows a list of FileItem rows in a RecyclerView, narrows them by a case-insensitive name search,
 * and reports taps on a row to a listener. Two lists are kept: files is the full set and
 * filteredFiles is what is displayed, and every count, bind, section label and click reads
 * filteredFiles. FileFilter builds a new displayed list from files and swaps it in, after which
 * the whole list is redrawn. Each bound row carries its position as a view tag, which the click
 * handler uses to look up the tapped item.
 */
package com.mivimex.filebrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.mivimex.filebrowser.R;
import com.mivimex.filebrowser.model.FileItem;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter {

    private List<FileItem> files;
    /**
     * Starts as the same list object as files, so edits made to that list show up here until the
     * first filter result replaces it.
     */
    private List<FileItem> filteredFiles;
    private FileFilter filter;
    private OnItemClickListener itemClickListener;

    public FileListAdapter(List<FileItem> files, Context context) {
        this.files = files;
        this.filteredFiles = files;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so repeated getFilter calls share one FileFilter.
        if(filter == null)
            filter = new FileFilter();
        return filter;
    }

    @Override
    public int getItemCount() {
        return filteredFiles.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public String getSectionName(int position) {
        // Label for the fast-scroll bubble: the first character of the file's on-disk name,
        // upper-cased, so "notes.txt" gives "N". An empty name would make charAt throw.
        return Character.toString(filteredFiles.get(position).getFile().getName().charAt(0)).toUpperCase();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileItem item = filteredFiles.get(holder.getAdapterPosition());
        // Stores the bind position on the clickable row so the click handler can find the item
        // later; rebinding a recycled holder overwrites it.
        holder.folderView.setTag(R.id.tag_first_id, position);
        holder.iconView.setImageResource(item.getIconRes());

        holder.infoView.setText(filteredFiles.get(holder.getAdapterPosition()).getSizeInfo());

        // The shown name comes from FileItem.getName, which can differ from the on-disk name that
        // filtering and section labels use.
        holder.nameView.setText(item.getName());



    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView infoView;
        public ImageView iconView;
        public View folderView;
        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.filename);
            infoView =  itemView.findViewById(R.id.filemodifiedinfo);
            iconView = itemView.findViewById(R.id.file_icon);
            folderView = itemView.findViewById(R.id.layout_folder);

            folderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position within the currently shown (filtered) list
                    int postion= (int) v.getTag(R.id.tag_first_id);
                    // Taps are ignored until setOnItemClickListener has been called.
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(filteredFiles.get(postion),postion);
                    }
                }
            });

        }
    }

    private class FileFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query hands back the full list object itself rather than a copy.
            if (constraint == null || constraint.length() <= 0) {
                results.count = files.size();
                results.values = files;
            }  else {
                ArrayList<FileItem> matchedData = new ArrayList<>();
                for (FileItem item : files) {
                    // Case-insensitive substring match on the on-disk file name, so the query
                    // "DOC" matches "mydocs.txt".
                    if (item.getFile().getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                        matchedData.add(item);
                }
                results.count = matchedData.size();
                results.values = matchedData;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs performFiltering off the UI thread and this method on it, so the
            // displayed list is only replaced here.
            filteredFiles = (ArrayList<FileItem>) results.values;
            notifyDataSetChanged();
        }



    }
    public interface OnItemClickListener{
        public void onItemClick(FileItem item,int position);
    }


}
