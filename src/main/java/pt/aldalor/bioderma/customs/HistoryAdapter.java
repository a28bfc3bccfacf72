/*
 * Lists a user's monthly ranking history from UserRanking entries. Each row shows the month, the
 * total games, the rank and the points. A prize icon is tinted yellow when a prize was won and
 * gray otherwise. Dates arrive as timestamp strings and are reparsed into a Portuguese
 * month-and-year label.
 */
package pt.aldalor.bioderma.customs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.aldalor.bioderma.R;
import pt.aldalor.bioderma.database.UserRanking;

public class HistoryAdapter extends ArrayAdapter<UserRanking> {

    Context context;
    /**
     * formatInit parses the stored timestamps and format builds the shown label. SimpleDateFormat
     * instances are not thread-safe, so these suit only the thread that calls getView.
     */
    SimpleDateFormat formatInit, format;

    public HistoryAdapter(Context context, int resourceId, List<UserRanking> r) {
        super(context, resourceId, r);
        this.context = context;

        // The input must match exactly, including the literal T and three millisecond digits, and
        // is read in the device's default time zone.
        formatInit = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("pt", "PT"));
        // MMMM with the pt-PT locale gives the full lowercase month name, so month 03 formats as
        // "março de " followed by the year.
        format = new SimpleDateFormat("MMMM' de 'yyyy", new Locale("pt", "PT"));

    }

    private class ViewHolder {
        TextView txtPoints, txtPosition,date,totalGames;
        ImageView prize;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        UserRanking row = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.custom_ranking_history_row, null);
            holder = new ViewHolder();
            holder.txtPosition = (TextView) convertView.findViewById(R.id.rank);
            holder.txtPoints = (TextView) convertView.findViewById(R.id.totalPoints);
            holder.date = (TextView) convertView.findViewById(R.id.month);
            holder.totalGames= (TextView) convertView.findViewById(R.id.totalGames);
            holder.prize=(ImageView) convertView.findViewById(R.id.won_prize);

            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();


        try {
            Date datee = formatInit.parse(row.getDate());

            String dateStr = format.format(datee);

            // Upper-cases only the first character, turning "março de ..." into "Março de ...".
            // This pattern always yields a non-empty string.
            dateStr = dateStr.substring(0,1).toUpperCase()+dateStr.substring(1);

            holder.date.setText(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.totalGames.setText("Nº total de jogos: " + row.getGamesNum() );
        holder.txtPosition.setText(row.getRank() + "º");
        holder.txtPoints.setText("Nº total de BIOS: " + row.getPoints());

        // Clears any filter left by a recycled row before one of the two tints is applied.
        holder.prize.clearColorFilter();

        if(row.isWonPrize()){
            holder.prize.setColorFilter(ContextCompat.getColor(context, R.color.yellow));
        }
        else {
            holder.prize.setColorFilter(ContextCompat.getColor(context, R.color.darker_gray));
        }


        return convertView;
    }



}
