/*
 * Embeds an activity's window inside a fragment. onCreateView starts the activity class chosen by
 * the subclass through the local activity manager under a fixed tag, detaches the resulting decor
 * view from any parent and returns it as the fragment's view. getHostedActivity looks up that same
 * activity by the tag.
 */
package com.dorvevia.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Fragment that hosts an activity.
 * 
 * @see LocalActivityManagerFragment
 * 
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment
{
    private static final String ACTIVITY_TAG = "hosted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Intent intent = new Intent(getActivity(), getActivityClass());

        Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View view = window != null ? window.getDecorView() : null;

        if (view != null)
        {
            // The decor view may still be attached to a parent, and a view can have only one
            // parent, so it is removed before being returned.
            ViewParent parent = view.getParent();
            if (parent != null)
            {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(view);
            }
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            if (view instanceof ViewGroup)
            {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return view;
    }

    protected abstract Class<? extends Activity> getActivityClass();

    public Activity getHostedActivity()
    {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }
}
