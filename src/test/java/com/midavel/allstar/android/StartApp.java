package com.midavel.allstar.android;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midavel.allstar.android.activity.MainActivity;
import com.midavel.allstar.android.model.TopStory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The README's start command: starts the feed stand-in, then MainApp and the launcher as Android
 * would, and prints what the first screen shows. Left out of the default test run.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Ui.until(() -> {
            ListView list = (ListView) activity.findViewById(R.id.list_view);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListAdapter rows = ((ListView) activity.findViewById(R.id.list_view)).getAdapter();
        System.out.println("== " + ((TextView) activity.findViewById(R.id.action_bar_title)).getText()
                + " (feed at " + System.getProperty("allstar.baseUrl") + ")");
        for (int i = 0; i < rows.getCount(); i++) {
            TopStory story = rows.getItemViewType(i) == 1 ? null : (TopStory) rows.getItem(i);
            System.out.println(story == null ? "  [ad]" : "  " + story.title + " - " + story.info);
        }
    }
}
