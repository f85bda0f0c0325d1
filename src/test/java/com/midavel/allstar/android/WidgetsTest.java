/*
 * Checks that the type passed to EventTextField picks its layout: the normal type adds an
 * expandable panel and renders its HTML text, the short type caps the text at the given number of
 * lines, and any other type gets the layout with an image.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import com.midavel.allstar.android.widget.EventTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textFieldTypesPickTheirLayouts() {
        // The HTML body is rendered as styled text, so "<br/>" becomes a newline and the <b> tags
        // leave only "b" in the plain string.
        EventTextField normal = new EventTextField(context, "Info", "a<br/><b>b</b>", null, EventTextField.TYPE_NORMAL, -1);
        assertNotNull(normal.findViewById(R.id.expandable_panel));
        assertEquals("a\nb", ((TextView) normal.findViewById(R.id.text)).getText().toString());
        assertEquals("Info", ((TextView) normal.findViewById(R.id.header)).getText().toString());

        // The short layout has no expandable panel and applies the last argument as the text's
        // maximum line count.
        EventTextField shortField = new EventTextField(context, "Event", "Text", null, EventTextField.TYPE_SHORT, 3);
        assertNull(shortField.findViewById(R.id.expandable_panel));
        assertEquals(3, ((TextView) shortField.findViewById(R.id.text)).getMaxLines());

        // Any other type falls through to the broadcast layout, the one with an image.
        EventTextField other = new EventTextField(context, "TNT", "8 pm", null, "broadcast", -1);
        assertNotNull(other.findViewById(R.id.image));
        assertNull(other.findViewById(R.id.expandable_panel));
    }
}
