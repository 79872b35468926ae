package com.ixronor.partner.blinddate;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.blinddate.activity.BlindDateActivity;
import com.ixronor.partner.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @After
    public void reset() {
        Screens.reset();
    }

    @Test
    public void browseShowsOpenEntries() {
        Backend.signIn(21);
        BlindDateActivity activity = Screens.blindDate();
        ViewPager pager = activity.findViewById(R.id.recycle_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("/4", ((TextView) activity.findViewById(R.id.total_tv)).getText().toString());
    }
}
