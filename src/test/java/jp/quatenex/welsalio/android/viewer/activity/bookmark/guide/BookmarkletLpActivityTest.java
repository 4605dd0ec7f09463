package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.welsalio.android.viewer.R;

@RunWith(RobolectricTestRunner.class)

public class BookmarkletLpActivityTest {

    @Test
    public void showsTheShareGuideWithoutAnActionBar() {
        BookmarkletLpActivity activity = Robolectric.buildActivity(BookmarkletLpActivity.class).setup().get();

        TextView text = activity.findViewById(R.id.bookmarklet_lp_text2);
        assertTrue(text.getText().toString().contains("共有"));
        assertFalse(text.getText().toString().contains("<b>"));
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
