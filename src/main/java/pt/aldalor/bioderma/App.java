/*
 * Application subclass that installs multidex support when the app starts. It also offers two
 * static helpers that switch a TextView between bold and normal type and return the same view, so
 * calls can be chained.
 */
package pt.aldalor.bioderma;

import android.app.Application;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.widget.TextView;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(getApplicationContext());
    }

    public static TextView setBoldText(TextView text){
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        return text;
    }

    public static TextView clearBold(TextView text){
        // A normal variant is derived from the current face first, because passing an already bold
        // face with NORMAL would keep it bold.
        text.setTypeface(Typeface.create(text.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        return text;
    }
}
