package jp.quatenex.welsalio.android.viewer.ui.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host whose tabs are fragments. Its owner registers a TabInfo for each tab in tabs before
 * adding the tab. Changing tabs hides the previous tab's fragment and shows (or first adds) the
 * new one, so each tab keeps its fragment and that fragment's state. Fragments are only touched
 * once the host is attached to its window; at that point fragments restored by the fragment
 * manager are taken over by tag, and stateRestored becomes true.
 */
public class WelsalioTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Lookups go by tag, so each TabInfo's tag must equal the tag of the tab added to the host.
     */
    public final List<TabInfo> tabs = new ArrayList<TabInfo>();
    public Context context;
    public FragmentManager fragmentManager;
    public int containerId;
    public TabHost.OnTabChangeListener onTabChangeListener;
    public TabInfo lastTab;
    public boolean stateRestored;

    /**
     * One tab: its tag, the fragment class shown in it with its arguments, and the fragment once
     * made.
     */
    public static final class TabInfo {
        public final String tag;
        /**
         * Made through Fragment.instantiate by class name, so it must be a Fragment subclass with
         * a public no-argument constructor.
         */
        public final Class<?> clss;
        public final Bundle args;
        /**
         * Null until the tab is first shown, or until onAttachedToWindow finds a fragment the
         * fragment manager restored under this tag.
         */
        public Fragment fragment;

        public TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Gives each tab an empty view as its TabHost content; the fragments are shown in the container
     * instead.
     */
    public static class TabContentFactory implements TabHost.TabContentFactory {
        public final Context context;

        public TabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // A zero-size placeholder. The tab's real content is the fragment in the container.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Keeps the tag of the current tab.
     */
    public static class SavedState extends BaseSavedState {
        public String curTab;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public WelsalioTabHost(Context context) {
        super(context, null);
    }

    public WelsalioTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the host up over its tab widget and tab content, with the fragments going into the view
     * with containerId.
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // TabHost's own listener is always this host. An owner's listener goes through the
        // override below and is called after the fragment switch.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        // Kept instead of handed to TabHost, so that tab changes still reach onTabChanged here
        // first.
        this.onTabChangeListener = l;
    }

    /**
     * Enabling or disabling the host does the same to its tabs, so a disabled host cannot change
     * tab.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // getTabWidget is null until setup has run.
        TabWidget widget = getTabWidget();
        if (widget != null) {
            widget.setEnabled(enabled);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        // Fragments kept by the fragment manager are taken over; all but the current tab's are
        // hidden.
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            // A restored fragment that is already hidden is left as it is. lastTab is only set for
            // the current tab's shown fragment, so doTabChanged below changes nothing for that
            // tab.
            if (tab.fragment != null && !tab.fragment.isHidden()) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }
        // Tab changes from here on switch fragments at once. Before attach, they only move the
        // current tag, and the switch for that tag is done by the doTabChanged call below.
        stateRestored = true;
        // Adds or shows the current tab's fragment in the same transaction as the hides, so both
        // take effect together.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the transaction now rather than on a later pass, so the fragments are in place
            // when attach returns.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Until the next attach, tab changes leave the fragments alone; that attach takes them
        // over again by tag.
        stateRestored = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the current tab's tag is saved here. The fragments themselves are saved by the
        // fragment manager.
        ss.curTab = getCurrentTabTag();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // This fires onTabChanged. Before attach that only moves the current tab, and the fragment
        // follows on attach.
        setCurrentTabByTag(ss.curTab);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Before attach, the restored fragments are not yet taken over, so switching now could add
        // a second fragment under the same tag.
        if (stateRestored) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                // Only committed, so the switch lands on a later main-loop pass, unlike the one
                // done on attach.
                ft.commit();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Adds to ft (made when needed) the change from the last tab's fragment to the given tab's.
     */
    public FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
                break;
            }
        }
        // For an unknown tag or the tab already shown, ft comes back as it was given, which may be
        // null.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.hide(lastTab.fragment);
        }
        if (newTab.fragment == null) {
            // Made once per tab. Later visits show the same instance, so it keeps its state.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            // Added under the tab's tag, which is how onAttachedToWindow finds it again after a
            // restore.
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
