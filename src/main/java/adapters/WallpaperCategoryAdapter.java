/*
 * Lists wallpaper categories as a single row type. Each row shows the name in bold, the count as
 * "Items (n)" and a cover image loaded from a resized URL. Tapping a row passes its position to
 * the listener.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import model.CategoryItem2;

import listeners.ClickListener;

import app.util.ImageLoader;

public class WallpaperCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List categories;
    private final RingtoneHelper ringtoneHelper;
    public final ClickListener listener;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout wrapper;
        private final TextView categoryName;
        private final TextView categoryCount;
        private final RoundedImageView categoryImage;

        public CategoryViewHolder(View view) {
            super(view);
            RoundedImageView darkOverlay = view.findViewById(R.id.category_icon);
            this.categoryImage = view.findViewById(R.id.category_icon_bg);
            this.categoryName = view.findViewById(R.id.category_name);
            this.categoryCount = view.findViewById(R.id.category_num_of_wallpapers);
            this.wrapper = view.findViewById(R.id.main_view_wrapper);
        }
    }

    /**
     * Keeps the given list object without copying it, so its entries must be CategoryItem2 for
     * bindCategory's cast to succeed.
     */
    public WallpaperCategoryAdapter(Context context, List list, ClickListener clickListener) {
        this.categories = list;
        this.context = context;
        this.listener = clickListener;
        this.ringtoneHelper = new RingtoneHelper(context);
    }

    private void onCategoryClicked(int position, View view) {
        this.listener.onItemClick(position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_wallpaper_category, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    /**
     * Public, so a caller can bind a holder outside RecyclerView. It does the same work as
     * onBindViewHolder.
     */
    public void bindCategory(CategoryViewHolder categoryViewHolder, int position) {
        CategoryItem2 category = (CategoryItem2) this.categories.get(position);
        // Builds bold from the view's current typeface on each bind, which keeps the font family
        // from the layout.
        categoryViewHolder.categoryName.setTypeface(categoryViewHolder.categoryName.getTypeface(), Typeface.BOLD);
        categoryViewHolder.categoryName.setText(RingtoneHelper.unescapeHtml(category.getName()));
        // For a category with 12 entries the text reads "Items (12)".
        categoryViewHolder.categoryCount.setText("Items (" + category.getCount() + ")");
        // Spaces are percent-encoded before loading, so "my cat.jpg" becomes "my%20cat.jpg". Only
        // spaces are encoded, not other characters.
        String imageUrl = category.getImageUrl().replace(" ", "%20");
        ImageLoader.loadWithDefault(ringtoneHelper.resizeImageUrl(imageUrl, this.context.getString(R.string.categories))).into(categoryViewHolder.categoryImage);
        // The listener captures this bind's position, so a change to the list without a rebind
        // sends the old index.
        categoryViewHolder.wrapper.setOnClickListener((o)-> onCategoryClicked(position, o));
    }
}
