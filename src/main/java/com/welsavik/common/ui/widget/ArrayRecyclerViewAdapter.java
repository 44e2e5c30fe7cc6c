package com.welsavik.common.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over an ArrayList. Every change tells the RecyclerView which rows moved.
 */
public abstract class ArrayRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T>
    extends RecyclerView.Adapter<VH> {

  private final Context context;
  private final ArrayList<T> items = new ArrayList<>();

  public ArrayRecyclerViewAdapter(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public List<T> getItems() {
    return items;
  }

  public T getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public int getPosition(T item) {
    return items.indexOf(item);
  }

  public void add(T item) {
    items.add(item);
    notifyItemInserted(items.size() - 1);
  }

  public void add(int position, T item) {
    items.add(position, item);
    notifyItemInserted(position);
  }

  public void addAll(Collection<? extends T> newItems) {
    int start = items.size();
    items.addAll(newItems);
    notifyItemRangeInserted(start, newItems.size());
  }

  /**
   * A position of -1 (getPosition of an item not in this list) removes nothing: the shipment
   * presenters pass it when the deleted shipment is in the other tab's list.
   */
  public void remove(int position) {
    if (position < 0) {
      return;
    }
    items.remove(position);
    notifyItemRemoved(position);
  }

  public void remove(T item) {
    int position = items.indexOf(item);
    if (position >= 0) {
      remove(position);
    }
  }

  public void update(int position, T item) {
    items.set(position, item);
    notifyItemChanged(position);
  }

  public void replaceAll(Collection<? extends T> newItems) {
    items.clear();
    items.addAll(newItems);
    notifyDataSetChanged();
  }

  public void clear() {
    items.clear();
    notifyDataSetChanged();
  }
}
