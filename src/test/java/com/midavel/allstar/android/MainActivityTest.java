package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.midavel.allstar.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLandsOnTopStories() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertNotNull(Ui.findText(activity.getWindow().getDecorView(), "Top Stories"));
        assertEquals("Welcome to Houston", ((com.midavel.allstar.android.model.TopStory) list.getAdapter().getItem(0)).title);
    }
}
