/*
 * Generated ButterKnife binding that links mSplashContainer to its layout view; unbind does
 * nothing.
 */
package com.multi.type.rcd.activity;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.multi.type.rcd.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    // The view is cast to FrameLayout; the string names the field in errors.
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.mSplashContainer, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
