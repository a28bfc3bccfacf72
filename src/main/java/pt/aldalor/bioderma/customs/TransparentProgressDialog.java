package pt.aldalor.bioderma.customs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * Dialog with no title or background that only shows the given image while a request runs.
 * Touching outside it does not close it.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        ImageView image = new ImageView(context);
        image.setImageResource(resourceIdOfImage);
        setContentView(image);
    }
}
