/*
 * Adapts an array of Pair items for a list. It inflates the given layout per row and puts each
 * item's value into that row's text_pharmacy TextView.
 */
package pt.aldalor.bioderma.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pt.aldalor.bioderma.R;

public class CustomAdapter extends BaseAdapter {

    private Context context;
    private Pair[] items;
    private int layoutToInflate;


    /**
     * The array is kept by reference, not copied, and the layout must contain a text_pharmacy
     * TextView.
     */
    public CustomAdapter(Context context,int layoutToInflate, Pair[] items) {
        this.context = context;
        this.items = items;
        this.layoutToInflate = layoutToInflate;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int pos) {
        return items[pos];
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    public long getItemId(int pos) {
        return 0;
    }

    public View getView(int pos, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled view is reused as is; only its text is replaced below.
        if (view == null) {
            view = inflater.inflate(layoutToInflate, null);
        }

        String text = items[pos].getValue();
        TextView textView = (TextView) view.findViewById(R.id.text_pharmacy);
        textView.setText(text);


        return view;
    }
}
