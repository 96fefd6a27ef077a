// Stand-in for QMUI's arch QMUIFragment: a Fragment whose subclasses build their view in
// onCreateView() and get onViewCreated(View) once it is attached.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    protected abstract View onCreateView();

    protected void onViewCreated(@NonNull View rootView) {
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return onCreateView();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
