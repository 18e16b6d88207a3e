/*
 * Spinner adapter that draws each label in the color at the same position of a parallel color
 * list. Both the selected view and the drop-down rows are tinted, so users see the color before
 * choosing it.
 */
package zennetro.watermarkaddtexttopictures;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerColorAdapter extends ArrayAdapter<String> {

    /**
     * Packed ARGB ints, such as those Color.parseColor returns, indexed by spinner position. It
     * needs at least as many entries as there are labels.
     */
    List<Integer> color;

    public CustomSpinnerColorAdapter(Context context, int textViewResourceId,
                                     List<String> objects, List<Integer> color) {
        super(context, textViewResourceId, objects);
        this.color = color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The color is set on every call so that a recycled row never keeps the previous item's
        // color.
        View view = super.getView(position, convertView, parent);
        ((TextView) view).setTextColor(color.get(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        View view = super.getDropDownView(position, convertView, parent);
        ((TextView) view).setTextColor(color.get(position));
        return view;
    }
}
