/*
 * Hosts the map activity inside a fragment through ActivityHostFragment.
 */
package com.dorvevia.map;

import android.app.Activity;

public class GrtMapFragment extends ActivityHostFragment
{
    @Override
    protected Class<? extends Activity> getActivityClass()
    {
        return GrtMapActivity.class;
    }
}
