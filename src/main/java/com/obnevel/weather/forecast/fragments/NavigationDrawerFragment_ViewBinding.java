/*
 * Binds two views from an inflated layout onto fields of a NavigationMenuRadar and sends clicks on
 * the auto-start row to its onViewClicked method; unbind undoes both. The constructor does all the
 * binding at once, and unbind may run only once afterwards.
 */
package com.obnevel.weather.forecast.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnevel.weather.forecast.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationMenuRadar target;

  private View autoStartManagerView;

  public NavigationDrawerFragment_ViewBinding(final NavigationMenuRadar target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source; the description text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
    target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
    autoStartManagerView = view;
    // The debouncing listener drops further clicks until a posted re-enable has run, so a quick
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NavigationMenuRadar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    autoStartManagerView.setOnClickListener(null);
    autoStartManagerView = null;
  }
}
