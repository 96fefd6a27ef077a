/*
 * Reports whether a call came within 200 ms of the previous one, and updates the shared timestamp
 * on every call, fast ones included.
 */
package app.util.click;

public class ClickFilter {
    public static long lastClickTime;

    public static boolean isFastClick() {
        boolean isFastClick = true;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 200) {
            isFastClick = false;
        }
        lastClickTime = currentTime;
        return isFastClick;
    }
}
