package com.dorvevia;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host-side fix: an activity hosted by a LocalActivityManager has its parent in mParent, which
 * ShadowActivity does not read.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }
}
