/*
 * Wraps the activity_ringtone root view in a ViewDataBinding with no bound views; the 0 passed to
 * the superclass is its count of observed local fields.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout activity_ringtone, whose root has no child views to bind.
 */
public class ActivityRingtoneBinding extends ViewDataBinding {

    public ActivityRingtoneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
