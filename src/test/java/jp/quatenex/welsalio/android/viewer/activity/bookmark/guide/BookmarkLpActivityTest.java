package jp.quatenex.welsalio.android.viewer.activity.bookmark.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.quatenex.welsalio.android.viewer.R;

@RunWith(RobolectricTestRunner.class)

public class BookmarkLpActivityTest {

    @Test
    public void showsFivePagesWithTheirDotsAndMovesOnATap() {
        BookmarkLpActivity activity = Robolectric.buildActivity(BookmarkLpActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        TextView text = pager.getChildAt(0).findViewById(R.id.lp_text);
        assertEquals("気になるページをお気に入りに保存できます", text.getText().toString());

        LinearLayout dots = activity.findViewById(R.id.positions);
        assertEquals(5, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());

        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(dots.getChildAt(3).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
