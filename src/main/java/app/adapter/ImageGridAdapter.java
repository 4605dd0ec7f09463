/*
 * Shows crawled photos as a grid of checkable thumbnails and tracks which positions the user has
 * checked. getView inflates or reuses a cell, keeps a GridViewHolder in its tag and binds the
 * thumbnail, checkbox and bookmarked mask. Every new cell shares clickListener, which reads the
 * holder's position back from that tag. checkedStates, keyed by adapter position, is the shared
 * selection state: getView reads it, the listener toggles it, and clear empties it along with the
 * items. When selectionListener is set, each click first enforces the configured maximum and
 * rejects bookmarked photos before toggling.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.Collection;

import app.bookmark.register.fragment.PhotoRegisterFragment;
import app.welsalio.crawl.CrawledData;
import jp.quatenex.welsalio.android.viewer.App;
import jp.quatenex.welsalio.android.viewer.R;
import jp.quatenex.welsalio.android.viewer.ui.widget.imageview.ScalingNetworkImageView;

public class ImageGridAdapter extends ArrayAdapter<CrawledData.PhotoData> {
    public static final String TAG = ImageGridAdapter.class.getSimpleName();
    public static final String stateKeyFormat = TAG + ".state[%d].";

    public interface GridItem {
    }

    /**
     * Only true entries are stored, because unchecking deletes the key, so get(position, false)
     * reports every other position as unchecked.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();

    public ImageGridAdapter(Context context) {
        super(context, 0);
    }

    @SuppressLint("Override")
    @Override
    public void addAll(Collection<? extends CrawledData.PhotoData> collection) {
        // Each item goes through add, then one notifyDataSetChanged refreshes the grid even if
        // automatic notification is turned off.
        for (CrawledData.PhotoData item : collection) {
            add(item);
        }
        notifyDataSetChanged();
    }

    public static class GridViewHolder {
        public ScalingNetworkImageView image;
        public CheckBox checkBox;
        public View mask;
        /**
         * Rewritten on every bind because recycled cells move between positions, and the click
         * listener reads it to find the item.
         */
        public int position;
    }

    public LayoutInflater inflater;
    public ViewGroup parentView;
    public GridItem selectionListener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflater and parentView are fetched lazily; parentView keeps only the first parent ever
        // passed.
        if (inflater == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (parentView == null) {
            parentView = parent;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookmark_register_image_grid_view_item, null);
            GridViewHolder holder = new GridViewHolder();
            holder.image = (ScalingNetworkImageView) convertView.findViewById(R.id.image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.mask = convertView.findViewById(R.id.mask);
            convertView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }
        CrawledData.PhotoData item = getItem(position);

        GridViewHolder holder = (GridViewHolder) convertView.getTag();
        holder.position = position;
        holder.image.load(item.thumbUrl, App.getDataRequester());
        // A non-null bookmarkId marks a photo as already bookmarked: it is dimmed to alpha 102 of
        // 255, the mask is shown and the checkbox hidden.
        boolean bookmarked = item.bookmarkId != null;
        if (bookmarked) {
            holder.mask.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.image.setAlpha(102);
        } else {
            holder.mask.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.image.setAlpha(255);
        }
        // The checkbox is set from checkedStates on each bind so a recycled cell never shows
        // another position's state.
        boolean isChecked = checkedStates.get(position, false);
        holder.checkBox.setChecked(isChecked);
        return convertView;
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing checkedStates with the items stops old position keys from marking newly loaded
        // items.
        checkedStates.clear();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GridViewHolder holder = (GridViewHolder) view.getTag();
            int position = holder.position;
            boolean accept = true;
            if (selectionListener != null) {
                // selectionListener must be a PhotoRegisterFragment.GridItemListener, whose owner
                // supplies the buttons and the maximum count.
                PhotoRegisterFragment.GridItemListener listener = (PhotoRegisterFragment.GridItemListener) selectionListener;
                    SparseBooleanArray checkedStates = ImageGridAdapter.this.checkedStates;
                    // 選択アイテム数をチェックする
                    int chechedCount = 0;
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.valueAt(i) == true) {
                            chechedCount++;
                        }
                    }
                    boolean nextCallbackState = checkedStates.get(position, false);
                    // Buttons are enabled when the count after this toggle would be non-zero; with
                    // 1 checked, tapping that checked cell gives 1 - 1 = 0 and disables them.
                    listener.owner.callbacks.setButtonsEnabled(chechedCount + (nextCallbackState ? -1 : 1) != 0);
                    // The count excluding the tapped cell is compared with the maximum; if it were
                    // 5 with 5 checked, tapping a checked cell gives 4 and is allowed, while an
                    // unchecked one gives 5 and is rejected.
                    if ((chechedCount + (nextCallbackState ? -1 : 0)) >= listener.owner.getActivity().getResources().getInteger(R.integer.bookmark_register_validate_photo_maxcount)) {
                        accept = false;
                        App.getDataManager().showResource(R.string.bookmarklet_register_image_type_error_selection_count_exceed);
                    } else {
                        // ブックマーク済の画像 Grid item でないかチェックする
                        accept = ImageGridAdapter.this.getItem(position).bookmarkId == null;
                        // Bookmarked photos never toggle, and the buttons are reset to match the
                        // unchanged count.
                        if (accept == false) {
                            App.getDataManager().showResource(R.string.bookmarklet_register_image_type_error_already_exists);
                            listener.owner.callbacks.setButtonsEnabled(chechedCount != 0);
                        }
                    }
            } else {
                // Without a selectionListener every click toggles, with no limit.
                accept = true;
            }
            if (accept == false) {
                return;
            }            boolean isChecked = ImageGridAdapter.this.checkedStates.get(position, false);
            // The toggle updates the checkbox directly instead of rebinding the whole grid.
            if (isChecked) {
                ImageGridAdapter.this.checkedStates.delete(position);
            } else {
                ImageGridAdapter.this.checkedStates.put(position, true);
            }
            holder.checkBox.setChecked(!isChecked);
        }
    };
}
