/*
 * Relays change and invalidation notices from the adapter it is registered on to its owning
 * PositionMappingAdapter, calling the owner's matching notify method after the base handling.
 */
package app.tagedit.adapter;

import android.database.DataSetObserver;

public class AdapterDataSetObserver extends DataSetObserver {

    public final DragSortListView.PositionMappingAdapter owner;

    public AdapterDataSetObserver(DragSortListView.PositionMappingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        owner.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        owner.notifyDataSetInvalidated();
    }
}
