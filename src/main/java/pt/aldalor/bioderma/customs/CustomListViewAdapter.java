/*
 * Shows RowItem entries in custom_ranking_row rows, putting each item's description in the name
 * field and its title in the points field. A ViewHolder stored in each row's tag keeps both
 * TextViews, so recycled rows skip the findViewById lookups.
 */
package pt.aldalor.bioderma.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pt.aldalor.bioderma.R;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    Context context;

    public CustomListViewAdapter(Context context, int resourceId, List<RowItem> r) {
        super(context, resourceId, r);
        this.context = context;
    }

    private class ViewHolder {
        TextView  txtTitle,txtDesc;
    }

    /**
     * The row comes from the list passed to the constructor, so position must be inside that list.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RowItem row = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with no parent, so layout parameters on the XML root are not applied.
            convertView = mInflater.inflate(R.layout.custom_ranking_row, null);
            holder = new ViewHolder();
            holder.txtDesc = (TextView) convertView.findViewById(R.id.personName);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.personPoints);

            convertView.setTag(holder);
        }
        else holder = (ViewHolder) convertView.getTag();

        // Both fields are always set, so a recycled view never keeps the text of the row it showed
        // before.
        holder.txtDesc.setText(row.getDesc());
        holder.txtTitle.setText(row.getTitle());

        return convertView;
    }
}
