// Stand-in for the androidx data-binding runtime (not served).
package androidx.databinding;

public interface DataBindingComponent {
}
