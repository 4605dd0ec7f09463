/*
 * Supplies a looping ViewPager with one HomeListFragment per loaded top category, and loads those
 * categories in two chained background stages. reload() starts a CategoryLoadTask; on success it
 * replaces the category list, notifies the pager and starts an ItemsReloadTask, and loadListener
 * hears the outcome of whichever stage ends the chain, with an exception or null. The loading flag
 * and the saved task keep a second load from starting while one is pending. setPrimaryItem records
 * the fragment on screen so the host can act on it.
 */
package app.home.category;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import app.adapter.ItemTag;
import app.pager.InfinitePagerAdapter;
import app.task.category.CategorySyncTask;
import app.task.top.CategoryPageTask;

import java.util.List;

import jp.quatenex.welsalio.android.viewer.data.category.TopCategory;

public class CategoryPagerAdapter extends InfinitePagerAdapter {

    public List<TopCategory> categories;

    public boolean loading;

    public Fragment currentFragment;

    public ItemTag loadListener;

    public CategoryLoadTask loadTask;

    /**
     * Passes position through toRealPosition before indexing; gives -1 while categories is null or
     * the entry is null.
     */
    public long getCategoryId(int position) {

        if (categories != null && categories.get(toRealPosition(position)) != null)
            return categories.get(toRealPosition(position)).getId();

        return -1;
    }

    @Override
    public int getRealCount() {

        // A null list counts as zero pages, which the host reads as "nothing loaded yet" and
        // answers with reload().
        if (categories == null)
            return 0;
        else
            return categories.size();
    }

    public CategoryPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getFragment(int position) {

        // Here position indexes categories directly, so callers must pass a real position below
        // getRealCount().
        long categoryId = categories.get(position).getId();
        String webViewUrl = categories.get(position).getUrl();

        HomeListFragment f = new HomeListFragment();
        Bundle bundle = new Bundle();
        // Id and URL go in as fragment arguments so they are kept when the fragment manager
        // re-creates the fragment.
        bundle.putLong("categoryId", categoryId);
        bundle.putString("webViewUrl", webViewUrl);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Returns false and starts nothing while a load is flagged or the previous task still runs;
     * true means a new CategoryLoadTask was started.
     */
    public boolean reload() {

        if (loading)
            return false;

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            return false;

        loadTask = new CategoryLoadTask();
        loadTask.execute();

        return true;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Recorded so the host can reach the visible page; stays null until the pager first sets a
        // primary item.
        currentFragment = (Fragment) object;
    }

    public class CategoryLoadTask extends CategorySyncTask {

        public ItemsReloadTask secondaryTask;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Cleared when the task finishes, whatever its result, so a later reload can run.
            loading = true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onPostExecute(CategoryResult result) {
            super.onPostExecute(result);
            loading = false;

            // A failed category fetch reports the task's error and skips the items stage.
            if (hasError()) {

                if (loadListener != null) {
                    loadListener.onLoadFinished(CategoryPagerAdapter.this, error);
                }

                return;
            }

            boolean processed = false;

            // Only a non-empty list replaces categories; a null or empty result keeps the old list
            // and reports a plain RuntimeException, e.g. size 0 leaves processed false.
            if (result.categories != null) {

                if (result.categories.size() > 0) {

                    categories = result.categories;
                    notifyDataSetChanged();

                    // On success the listener is told by ItemsReloadTask, so one successful reload
                    // reports once, after both stages.
                    secondaryTask = new ItemsReloadTask();
                    secondaryTask.execute();

                    processed = true;
                }
            }

            if (!processed && loadListener != null) {
                loadListener.onLoadFinished(CategoryPagerAdapter.this, new RuntimeException());
            }
        }

    }

    public class ItemsReloadTask extends CategoryPageTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Forwards the task's error, or null to signal that both stages succeeded.
            if (hasError()) {

                if (loadListener != null)
                    loadListener.onLoadFinished(CategoryPagerAdapter.this, error);

            } else {

                if (loadListener != null)
                    loadListener.onLoadFinished(CategoryPagerAdapter.this, null);
            }
        }

    }

}
