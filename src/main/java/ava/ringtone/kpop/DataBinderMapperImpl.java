/*
 * Maps layout resource IDs to generated data binding classes, so the data binding runtime can
 * build a binding for an inflated view. A static table gives each supported layout a local case
 * number. getDataBinder looks up that number and checks the root view's tag before it constructs
 * the matching binding. collectDependencies adds the base adapters library's mapper, so that
 * library's layouts are resolved as well.
 */
package ava.ringtone.kpop;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityRingtoneBinding;
import databinding.LottieMenuItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are R.layout IDs and values are local case numbers. SparseIntArray.get returns 0 for a
   * missing key, so 0 is never used as a case and an unknown layout falls through to null.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(2);

  static {
    layoutIdMap.put(R.layout.activity_ringtone, 1);
    layoutIdMap.put(R.layout.lottie_menu_item, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case 1: {
          // Only the exact tag matches. A view of the right layout that carries any other tag
          // fails with IllegalArgumentException instead of returning null.
          if ("layout/activity_ringtone_0".equals(tag)) {
            return new ActivityRingtoneBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ringtone is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/lottie_menu_item_0".equals(tag)) {
            return new LottieMenuItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lottie_menu_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
