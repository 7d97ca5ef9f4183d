/* Stand-in for the expandable RecyclerView library (not served by the registries here): only the members the app calls. */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A group's row; a click on it asks the adapter to show or hide the group's children. */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnGroupClickListener {
        void onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onGroupClick(getAdapterPosition());
        }
    }
}
