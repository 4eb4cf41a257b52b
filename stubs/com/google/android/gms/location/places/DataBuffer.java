// Stand-in for Play services' data buffers (Play services not available here): a status and a
// list of items; release() empties it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class DataBuffer<T> implements Result, Iterable<T> {
    private final Status status;
    private List<T> items;

    DataBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void release() {
        items = Collections.emptyList();
    }
}
