/*
 * Backs a RecyclerView with a list of DocumentDownload items. updateData swaps in a new list and
 * redraws every row; onCreateViewHolder inflates one row layout, and onBindViewHolder fills its
 * two text views and sets the click listener. The callback can be set at any time, because each
 * click reads the field when it happens.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.DocumentDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the document list: each shows a document's title and date; a tap hands it to the callback.
 */
public class v6DocumentDownloadAdapter extends RecyclerView.Adapter<v6DocumentDownloadAdapter.ViewHolder> {

    public interface onItemClickCallBack {
        void onItemClick(DocumentDownload doc);
    }

    private final Activity activity;
    /**
     * Starts empty so that getItemCount works before the first updateData.
     */
    private List<DocumentDownload> documents = new ArrayList<>();
    private onItemClickCallBack callBack;

    public v6DocumentDownloadAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<DocumentDownload> documents) {
        // The list is kept by reference, not copied, and must not be null, because getItemCount
        // calls size on it.
        this.documents = documents;
        // Redraws every row, since no per-item change is worked out.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_document_download, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DocumentDownload doc = documents.get(position);
        holder.title.setText(doc.getDocsTitle());
        holder.date.setText(doc.getDocsDate());
        holder.itemView.setOnClickListener(v -> {
            // Checked at tap time, so rows bound before setOnItemClickCallBack still reach a
            // callback set later; with none set, a tap does nothing.
            if (callBack != null) {
                callBack.onItemClick(doc);
            }
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_document_title);
            date = itemView.findViewById(R.id.tv_document_date);
        }
    }
}
