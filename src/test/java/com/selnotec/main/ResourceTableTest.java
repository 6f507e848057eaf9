package com.selnotec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.yun.qiao.iminc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceTableTest {

    @Test
    public void appResourceTableLoads() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.yun.qiao.iminc", context.getPackageName());
        assertFalse(context.getString(R.string.app_name).isEmpty());
        // The code names these ids by number (ResourceIds, NotificationChannels), so public.xml pins them.
        assertEquals(2131689715, R.string.app_name);
        assertEquals(context.getString(R.string.app_name), context.getString(2131689715));
        assertEquals(2131623936, R.raw.alert_ring);
    }
}
