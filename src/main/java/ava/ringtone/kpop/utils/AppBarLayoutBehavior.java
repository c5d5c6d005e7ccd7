/*
 * Subclasses AppBarLayout.Behavior without changing it: the no-argument constructor serves code
 * that creates the behaviour directly, and the (Context, AttributeSet) one is the form
 * CoordinatorLayout calls when a behaviour is named in a layout.
 */
package ava.ringtone.kpop.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app bar's CoordinatorLayout behaviour, set from code: the app bar scrolls and flings with the
 * content as AppBarLayout's own behaviour does.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
        super();
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
