/*
 * Contract for MVP views that show a list of T. A presenter uses it to replace, insert, remove,
 * look up, count and append items.
 */
package com.welsavik.common.ui;

import java.util.List;

public interface BaseListView<T> extends BaseView {


    void replaceAll(List<T> data);

    void add(int position, T item);

    void remove(T item);

    void remove(int position);

    int getPosition(T item);

    int getSize();

    void addAll(List<T> data);
}
