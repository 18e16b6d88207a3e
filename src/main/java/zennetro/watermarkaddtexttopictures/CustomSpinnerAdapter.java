/*
 * Spinner adapter that shows each label in its own typeface, so both the closed spinner and its
 * drop-down rows preview the font. The label list and the typeface list are parallel: the label at
 * position i is drawn with the typeface at position i.
 */
package zennetro.watermarkaddtexttopictures;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Indexed by spinner position, so this list needs at least as many entries as the labels, or
     * get(position) throws.
     */
    List<Typeface> fontist;

    public CustomSpinnerAdapter(Context context, int textViewResourceId,
                                List<String> objects, List<Typeface> fontist) {
        super(context, textViewResourceId, objects);
        this.fontist = fontist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast below requires the row layout passed as textViewResourceId to have a TextView
        // as its root.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTypeface(fontist.get(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setTypeface(fontist.get(position));
        return view;
    }
}
