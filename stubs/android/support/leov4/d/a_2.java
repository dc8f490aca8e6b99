/*
 * Stand-in for the app's obfuscated copy of the support library's EdgeEffectCompat; a() is isFinished().
 */
package android.support.leov4.d;

import android.content.Context;
import android.support.v4.widget.EdgeEffectCompat;

public class a_2 extends EdgeEffectCompat {
    public a_2(Context context) {
        super(context);
    }

    public boolean a() {
        return isFinished();
    }
}
