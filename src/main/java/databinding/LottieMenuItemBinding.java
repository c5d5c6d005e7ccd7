/*
 * Holds direct references to the three views of one lottie_menu_item, which LottieBottomNav
 * styles, animates and listens to.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ava.ringtone.kpop.R;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Binding of layout lottie_menu_item: the root container, its Lottie icon and its label.
 */
public class LottieMenuItemBinding extends ViewDataBinding {
    public final LinearLayout menuContainer;
    public final LottieAnimationView lmiMenuItem;
    public final TextView lmiMenuText;

    public LottieMenuItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The root itself is cast, so the layout's root must be a LinearLayout; the icon and the
        // label are looked up by id once, here.
        this.menuContainer = (LinearLayout) root;
        // findViewById returns null for an id that is not in the layout, and the field then stays
        // null.
        this.lmiMenuItem = root.findViewById(R.id.lmi_menu_item);
        this.lmiMenuText = root.findViewById(R.id.lmi_menu_text);
    }
}
