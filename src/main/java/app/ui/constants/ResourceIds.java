/*
 * Holds one integer constant, containerId, for use by other classes.
 */
package app.ui.constants;

public abstract class ResourceIds {
    public static final int containerId = 2131362008;
}
