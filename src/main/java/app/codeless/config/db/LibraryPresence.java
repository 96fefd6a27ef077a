/*
 * Records at class load whether the optional AndroidX RecyclerView and ViewPager classes are
 * present and exposes the results through static getters. Each plain flag and its Check twin are
 * set by identical probes. The two Fragment lookups set no field.
 */
package app.codeless.config.db;

import android.view.View;

public final class LibraryPresence {

    public static boolean hasRecyclerView;
    public static boolean hasRecyclerViewCheck;
    public static boolean hasViewPager;
    public static boolean hasViewPagerCheck;

    // Probes optional AndroidX classes by reflection
    static {
        try {
            // getDeclaredMethod also requires getChildAdapterPosition(View) to exist. Any
            // Throwable, such as ClassNotFoundException or NoSuchMethodException, leaves the flag
            // false.
            Class.forName("androidx.recyclerview.widget.RecyclerView")
                    .getDeclaredMethod("getChildAdapterPosition", View.class);
            hasRecyclerView = true;
        } catch (Throwable t) {
            hasRecyclerView = false;
        }
        try {
            Class.forName("androidx.recyclerview.widget.RecyclerView")
                    .getDeclaredMethod("getChildAdapterPosition", View.class);
            hasRecyclerViewCheck = true;
        } catch (Throwable t) {
            hasRecyclerViewCheck = false;
        }
        try {
            // The result is discarded; the lookup only loads the class when it is present.
            Class.forName("androidx.fragment.app.Fragment");
        } catch (Throwable t) {
        }
        try {
            Class.forName("androidx.fragment.app.Fragment");
        } catch (Throwable t) {
        }
        try {
            Class.forName("androidx.viewpager.widget.ViewPager");
            hasViewPager = true;
        } catch (Throwable t) {
            hasViewPager = false;
        }
        try {
            Class.forName("androidx.viewpager.widget.ViewPager");
            hasViewPagerCheck = true;
        } catch (Throwable t) {
            hasViewPagerCheck = false;
        }
    }

    public static boolean getHasRecyclerViewCheck() {
        return hasRecyclerViewCheck;
    }

    public static boolean getHasRecyclerView() {
        return hasRecyclerView;
    }

    public static boolean getHasViewPagerCheck() {
        return hasViewPagerCheck;
    }

    public static boolean getHasViewPager() {
        return hasViewPager;
    }

}
