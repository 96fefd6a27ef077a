// Stand-in for QMUI's arch module (com.qmuiteam:arch, not served): the activity base the app's
// BaseActivity extends. Content is wrapped in a SwipeBackLayout; back presses go through
// doOnBackPressed(), which subclasses override.
package com.qmuiteam.qmui.arch;

import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(SwipeBackLayout.wrap(view));
    }

    @Override
    public final void onBackPressed() {
        doOnBackPressed();
    }

    protected void doOnBackPressed() {
        super.onBackPressed();
    }
}
