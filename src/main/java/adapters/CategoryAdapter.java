/*
 * Shows a list of category names in a RecyclerView: onCreateViewHolder inflates a row whenever the
 * view needs one, and onBindViewHolder fills its text from the CategoryItem at that position. The
 * adapter reads the list it was given on every bind and count, so changes to that list appear only
 * once the owner notifies the adapter.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;

import java.util.ArrayList;

import app.model.CategoryItem;

/**
 * Lists ringtone categories by name. Taps are handled by the list's ItemClickListener, not here.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Untyped list; every element is cast to CategoryItem when bound.
     */
    private final ArrayList categories;

    /**
     * Looks the name view up once, when the row is inflated, so binding a recycled row costs no
     * further search.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryName;

        public CategoryViewHolder(View view) {
            super(view);
            this.categoryName = view.findViewById(R.id.tv_category_name);
        }
    }

    public CategoryAdapter(ArrayList list, Context context) {
        this.categories = list;
        this.context = context;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent to get its layout params but not attached, since
        // RecyclerView attaches rows itself.
        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ringtone_category, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds CategoryViewHolder.
        ((CategoryViewHolder) holder).categoryName.setText(((CategoryItem) this.categories.get(position)).getName());
    }
}
