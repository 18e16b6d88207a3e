/*
 * List adapter for the main menu that pairs each label with a fixed icon by position. Each row
 * keeps a ViewHolder in its tag, so findViewById runs only when a row is first inflated.
 */
package zennetro.watermarkaddtexttopictures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<String> {
    Context context;
    String[] menuLine;
    /**
     * Icons exist only for positions 0 and 1, so the label array passed in must have at most two
     * entries, or getView indexes past the end.
     */
    int[] images = new int[]{
            R.drawable.ic_image_camera_alt,
            R.drawable.ic_image_collections

    };

    public MenuAdapter(Context context, int textViewResourceId,
                       String[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.menuLine = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is created on every call, but the reuse path replaces it with the one in
        // the tag, so the new object is kept only for newly inflated rows.
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout parameters of the row's XML root are not applied
            // relative to the list.
            convertView = inflater.inflate(R.layout.main_menu_item, null);

            TextView itemText = (TextView) convertView
                    .findViewById(R.id.menu_text_item);
            ImageView itemImage = (ImageView) convertView
                    .findViewById(R.id.item_image);


            holder.itemText = itemText;
            holder.itemImage = itemImage;

            convertView.setTag(holder);
        } else {
            // Rows reaching here were inflated by this adapter, so the tag is always a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Both the text and the icon are set on every call because a recycled row still shows the
        // item it held before.
        holder.itemText.setText(menuLine[position]);
        holder.itemImage.setImageResource(images[position]);

        return convertView;
    }

    private class ViewHolder {
        public ImageView itemImage;
        public TextView itemText;


    }
}
