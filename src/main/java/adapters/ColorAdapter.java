/*
 * Draws one round chip per ColorItem and tracks which chips are selected. Selection is held as a
 * set of color ids, so it does not depend on view recycling: toggleSelection edits the set and
 * rebinds one row, onBindViewHolder reads the set to show or hide the selected marker, and
 * joinSelectedColors walks the list to report the chosen ids.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import model.ColorItem;

import app.util.ImageLoader;

/**
 * Row of colour chips for the wallpaper colour filter. A tap toggles a chip (toggleSelection),
 * and joinSelectedColors gives the ids of the selected chips, comma-separated, in list order.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList colors;
    /**
     * Keyed by cid, not by position. Items that share a cid share one entry, and
     * joinSelectedColors then lists that id once for each such item.
     */
    private final Set<String> selectedIds = new HashSet<>();

    public ColorAdapter(Context context, ArrayList colors) {
        this.context = context;
        this.colors = colors;
    }

    /**
     * Positions outside the list (a tap between chips gives -1) are ignored.
     */
    public void toggleSelection(int position) {
        if (position < 0 || position >= colors.size()) {
            return;
        }
        String id = ((ColorItem) colors.get(position)).getCid();
        // remove returns false when the id was not selected, so this one call clears a selected
        // chip and otherwise selects it.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        // Only the tapped row is rebound, and its marker then follows the set.
        notifyItemChanged(position);
    }

    /**
     * For example "2,5", or "" when nothing is selected.
     */
    public String joinSelectedColors() {
        ArrayList<String> ids = new ArrayList<>();
        // Walks the list rather than the set, whose order is undefined: with cids 5, 2, 9 listed
        // and 2 and 5 selected, the result is "5,2".
        for (Object item : colors) {
            if (selectedIds.contains(((ColorItem) item).getCid())) {
                ids.add(((ColorItem) item).getCid());
            }
        }
        return TextUtils.join(",", ids);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_color_item, parent, false);
        return new ColorHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorItem item = (ColorItem) colors.get(position);
        ColorHolder colorHolder = (ColorHolder) holder;

        // The chip is filled with the hex colour; without a usable hex the colour image is shown.
        GradientDrawable chip = new GradientDrawable();
        chip.setShape(GradientDrawable.OVAL);
        // Cleared first because holders are reused, and a recycled chip could otherwise keep
        // another item's image.
        colorHolder.colorView.setImageDrawable(null);
        try {
            // parseColor throws for a null or unrecognised hex text, and any such exception takes
            // the fallback branch.
            chip.setColor(Color.parseColor(item.getHex()));
        } catch (Exception e) {
            chip.setColor(Color.LTGRAY);
            if (item.getColorImage() != null && !item.getColorImage().isEmpty()) {
                ImageLoader.loadImage(item.getColorImage()).into(colorHolder.colorView);
            }
        }
        // Set as the background in both branches, so a loaded image sits on top of the grey oval.
        colorHolder.colorView.setBackground(chip);

        colorHolder.selectedView.setVisibility(selectedIds.contains(item.getCid()) ? View.VISIBLE : View.GONE);
    }

    private static class ColorHolder extends RecyclerView.ViewHolder {

        private final ImageView colorView;
        private final ImageView selectedView;

        private ColorHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.iv_color);
            selectedView = itemView.findViewById(R.id.iv_color_selected);
        }
    }
}
