/*
 * Generic RecyclerView adapter that holds the item list, forwards holder creation and binding to
 * the subclass's abstract hooks, and sends row clicks to one optional listener. Holders that
 * extend BaseViewHolder register themselves as the click handler of their item view.
 */
package com.milator.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<D, H extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter<H> {

    protected abstract H onCreateBaseViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindBaseViewHolder(H holder, int position);

    private OnItemClickListener itemClickListener;
    private final List<D> dataList;

    public BaseRecyclerAdapter(List<D> dataList) {
        // The list is kept by reference, so updateDataList also changes the caller's list.
        this.dataList = dataList;
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateBaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        onBindBaseViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Replaces the contents in place rather than swapping the list, then redraws all rows;
     * getItemList returns this same list.
     */
    public void updateDataList(List<D> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public List<D> getItemList() {
        return dataList;
    }

    public D getItemAtIndex(int index) {
        return dataList.get(index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }


    /**
     * A non-static inner class, so each holder reads the adapter's current listener at click time:
     * a listener set after the holders exist still gets clicks, and with none set clicks are
     * ignored.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getPosition());
            }
        }
    }
}
