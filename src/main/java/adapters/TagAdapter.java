/*
 * Shows each tag string in a row. Its text colour comes from the app's ringtone colour array:
 * fixed indexes from AppConfig for the first 100 positions, and a random colour after that.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ava.ringtone.kpop.R;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Random;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Entries are read as CharSequence, so the list must hold strings or other CharSequences.
     */
    private final ArrayList tags;

    public TagAdapter(ArrayList tags, Context context) {

        this.tags = tags;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Random rnd = new Random();
        // AppConfig.colorIndexes needs at least 100 valid indexes into this array for the fixed
        // branch. The random colour is drawn on every bind, so tags past index 99 may change
        // colour when rebound.
        int[] colors = context.getResources().getIntArray(R.array.ringtone_colors);
        int randomColor = colors[rnd.nextInt(colors.length)];

        // The first 100 tags use fixed colour indexes, the rest a random colour
        if (position < 100) {
            ((TagHolder) holder).tagText.setTextColor(colors[AppConfig.colorIndexes[position]]);
        } else {
            ((TagHolder) holder).tagText.setTextColor(randomColor);
        }

        ((TagHolder) holder).tagText.setText((CharSequence) tags.get(position));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tags, parent, false);

        return new TagHolder(v);
    }

    private static class TagHolder extends RecyclerView.ViewHolder {

        private final TextView tagText;

        private TagHolder(View itemView) {
            super(itemView);

            tagText = itemView.findViewById(R.id.tv_tags);
        }
    }
}
