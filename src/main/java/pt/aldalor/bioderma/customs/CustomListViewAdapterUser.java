/*
 * Renders ranking rows of RowItemUser with position, name, points and a prize icon. The signed-in
 * user's row is found by comparing the "USER_ID" preference with the row id. That row gets a
 * translucent blue background and white bold text; every other row gets a transparent background
 * and blue regular text. Views are recycled through a ViewHolder kept in each row's tag.
 */
package pt.aldalor.bioderma.customs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pt.aldalor.bioderma.App;
import pt.aldalor.bioderma.R;

public class CustomListViewAdapterUser extends ArrayAdapter<RowItemUser> {

    Context context;
    private SharedPreferences preferences;

    private String userID;

    public CustomListViewAdapterUser(Context context, int resourceId, List<RowItemUser> r) {
        super(context, resourceId, r);
        this.context = context;

        preferences = context.getSharedPreferences("BIODERMA", Context.MODE_PRIVATE);
    }

    private class ViewHolder {
        TextView  txtTitle,txtDesc,txtPosition;
        ImageView prize;
        View background;
    }

    public View getView(int position, View convertView, ViewGroup parent) {


        // Read on every getView call rather than once, so a changed user id in the shared
        // preferences shows on the next redraw.
        userID= preferences.getString("USER_ID","");



        ViewHolder holder = null;
        RowItemUser row = getItem(position);


        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating against parent without attaching keeps the root's layout parameters while
            // leaving it to the list to add the view.
            convertView = mInflater.inflate(R.layout.custom_ranking_row, parent,false);
            holder = new ViewHolder();
            holder.background = convertView.findViewById(R.id.background);
            holder.txtPosition = (TextView) convertView.findViewById(R.id.personPosition);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.personName);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.personPoints);
            holder.prize=(ImageView) convertView.findViewById(R.id.prize);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
            }

        // A row whose description is "Sem Resultados" gets no position text; any other row shows
        // its position with an ordinal sign, for example 3 becomes "3º".
        if(!row.getDesc().equals("Sem Resultados")) {

            holder.txtPosition.setText(row.getPosition() + "º");
        } else {
            holder.txtPosition.setText("");
        }

        // Both branches set every colour and weight, because a recycled view may still carry the
        // highlight of the row it showed before.
        if ( userID.equals(row.getid())) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.blue_transp));
            holder.txtPosition.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtDesc.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.white));

            App.setBoldText(holder.txtDesc);
            App.setBoldText(holder.txtTitle);

        }
        else{
            holder.background.setBackgroundColor(Color.TRANSPARENT);
            holder.txtPosition.setTextColor(context.getResources().getColor(R.color.blue));
            holder.txtDesc.setTextColor(context.getResources().getColor(R.color.blue));
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.blue));

            App.clearBold(holder.txtDesc);
            App.clearBold(holder.txtTitle);

        }
        // GONE rather than INVISIBLE, so the icon takes no space on rows without a prize.
        if(row.isPrized()) {
            holder.prize.setVisibility(View.VISIBLE);
        }
        else holder.prize.setVisibility(View.GONE);


        holder.txtDesc.setText(row.getDesc());
        holder.txtTitle.setText(row.getTitle());


        return convertView;
    }

}
