/*
 * Stand-in for the app's obfuscated copy of a support-library pager adapter: a(int) is getItem and
 * b() is getCount.
 */
package android.support.leov4.b;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class a_2 extends b_2 {
    public a_2(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment a(int position);

    public abstract int b();

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }
}
