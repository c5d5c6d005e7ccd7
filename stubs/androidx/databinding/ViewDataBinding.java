// Stand-in for the androidx data-binding runtime (not served).
package androidx.databinding;

import android.view.View;

/** Base of the generated bindings (constructor as in the real runtime). */
public abstract class ViewDataBinding {
    /**
     * Empty body: keeps nothing, whereas the androidx constructor stores the root view.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }
}
