package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import com.caltario.television.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberActivityTest {

    @Test
    public void opensWithTheAppThemeAndItsLayout() {
        NumberActivity activity = Robolectric.buildActivity(NumberActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(R.style.AppTheme, (int) shadow.callGetThemeResId());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertNotNull(content.getChildAt(0));
    }
}
