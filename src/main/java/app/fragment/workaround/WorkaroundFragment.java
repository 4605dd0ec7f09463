/*
 * Routes activity results to nested child fragments, which otherwise would not receive results for
 * activities they start. A child with a WorkaroundFragment parent records its request code and
 * UUID in the parent's requestCodes map and then asks the parent to start the activity. When the
 * result reaches the parent, it looks up that code and forwards the result to the child fragment
 * whose uuid matches. The uuid and the map are written to the saved state and read back in
 * onActivityCreated, so the pairing survives recreation of the fragments.
 */
package app.fragment.workaround;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.bookmark.util.BookmarkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WorkaroundFragment extends Fragment {

    public static final String TAG = WorkaroundFragment.class.getSimpleName();
    
    /**
     * Identity that children register with their parent; replaced by the saved value on restore,
     * so a recreated child keeps the identity its parent recorded.
     */
    public UUID uuid = UUID.randomUUID();
    /**
     * Request code mapped to the string form of the UUID of the child that started the activity; a
     * second registration of the same code overwrites the first.
     */
    public final HashMap<Integer, String> requestCodes = new HashMap<Integer, String>();
    
    public WorkaroundFragment() {
        super();
        // debug text, built but not used
        new StringBuilder("WorkaroundFragment ").append(uuid).append(this).append(hashCode()).toString();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        
        // Restoration happens here rather than in onCreate, and only when there is saved state; a
        // fresh fragment keeps its random UUID and an empty map.
        if (savedInstanceState != null) {
            String uuidValue = savedInstanceState.getString("WorkAround.FragmentUuid");
            new StringBuilder("restored uuid ").append(uuidValue).append(" <-- ").append(uuid).append(this).toString();

            if (BookmarkUtils.isNotEmpty(uuidValue)) {
                uuid = UUID.fromString(uuidValue);
            }
            
            int[] keys = savedInstanceState.getIntArray("WorkAround.RequestCodeKeys");
            String[] values = savedInstanceState.getStringArray("WorkAround.RequestCodeValues");
            
            // The two arrays are parallel, index i of keys pairing with index i of values;
            // onSaveInstanceState writes them with equal length, which the loop relies on.
            if (keys != null && values != null) {
                final int length = keys.length;
                
                for (int i = 0; i < length; ++i) {
                    requestCodes.put(keys[i], values[i]);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Splits the map into two parallel arrays because a Bundle cannot store the map directly;
        // the loop keeps both arrays in the same entry order.
        Set<Map.Entry<Integer, String>> entry = requestCodes.entrySet();
        final int size = entry.size();
        int[] keys = new int[size];
        String[] values = new String[size];
        
        int i = 0;
        for (Map.Entry<Integer, String> e : entry) {
            keys[i] = e.getKey().intValue();
            values[i] = e.getValue();
            i++;
        }
        
        outState.putIntArray("WorkAround.RequestCodeKeys", keys);
        outState.putStringArray("WorkAround.RequestCodeValues", values);
        
        new StringBuilder("save uuid ").append(uuid).append(this).toString();
        outState.putString("WorkAround.FragmentUuid", uuid.toString());
    }
    
    /**
     * 起動元(親/子)のActivityへ結果を返します。
     * <p>
     * このフラグメントで処理できるか&子で処理する必要があるものかフィルタリングし、
     * 適切なフラグメントへ処理を委譲します。
     * </p>
     *
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code not found in the map belongs to this fragment itself and goes to super below.
        String uuidValue = requestCodes.get(requestCode);
        
        boolean finished = false;
        
        if (uuidValue != null) {
            // The entry is removed before the child is searched for, so each registered code is
            // forwarded at most once, even when no child matches.
            requestCodes.remove(requestCode);
            
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            
            if (fragments != null) {
                for (Fragment child : fragments) {
                    if (child instanceof WorkaroundFragment) {
                        WorkaroundFragment ws = (WorkaroundFragment)child;
                        UUID aUuid = ws.uuid;
                        
                        String message = "aUuid " + aUuid + " for " + requestCode + child;

                        // Only the first WorkaroundFragment child whose uuid matches receives the
                        // result. For example, if the map holds 5 -> "U", the child with uuid U
                        // gets onActivityResult(5, ...), finds no 5 in its own map and handles it
                        // through super.
                        if (aUuid.toString().equals(uuidValue)) {
                            finished = true;
                            child.onActivityResult(requestCode, resultCode, data);

                            break;
                        }
                    }
                }
            }
        }
        
        if (!finished) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * 新しいActivityを開きます。
     * <p>
     * 親が{@link WorkaroundFragment}の場合は、リクエストコードとこのフラグメントのUUIDを
     * 親に登録し、親から起動します。
     * </p>
     *
     * @see android.support.v4.app.Fragment#startActivityForResult(android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(Intent data, int requestCode) {
        // Deeper nesting chains: the parent's own startActivityForResult is this override, so it
        // registers itself with its own WorkaroundFragment parent in turn, and the result later
        // flows down one level at a time.
        if (getParentFragment() instanceof WorkaroundFragment) {
            String message = "register " + this + "'s " + uuid.toString()
                        + " to " + getParentFragment() + ((WorkaroundFragment)getParentFragment()).uuid;
            
            WorkaroundFragment parent = (WorkaroundFragment)getParentFragment();
            parent.requestCodes.put(requestCode, uuid.toString());
            
            // The parent starts the activity, so the result is delivered to the parent, which then
            // uses the entry recorded just above to find this child.
            getParentFragment().startActivityForResult(data, requestCode);
        } else {
            super.startActivityForResult(data, requestCode);
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + ", UUID=" + uuid + ".";
    }
}
