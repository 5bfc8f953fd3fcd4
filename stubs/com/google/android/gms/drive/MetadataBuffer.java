/*
 * Stand-in for Google Play services (not served by any registry here): only what QckTag calls.
 */
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private final List<Metadata> metadataList = new ArrayList<>();

    void add(Metadata metadata) {
        metadataList.add(metadata);
    }

    public int getCount() {
        return metadataList.size();
    }

    public Metadata get(int index) {
        return metadataList.get(index);
    }

    public void release() {
        metadataList.clear();
    }

    @Override
    public Iterator<Metadata> iterator() {
        return metadataList.iterator();
    }
}
