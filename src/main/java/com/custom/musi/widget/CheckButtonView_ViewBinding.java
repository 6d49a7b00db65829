/*
 * Wires CheckButtonView's icon and name fields to their child views in the constructor and clears
 * them again in unbind. The binding holds its target until unbind, which lets a second unbind be
 * detected.
 */
package com.custom.musi.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.custom.musi.R;

/**
 * Binds CheckButtonView's fields by id, in the form ButterKnife looks up by name.
 */
public class CheckButtonView_ViewBinding implements Unbinder {
  private CheckButtonView target;

  @UiThread
  public CheckButtonView_ViewBinding(CheckButtonView target) {
    // The view is used as its own source of child views.
    this(target, target);
  }

  @UiThread
  public CheckButtonView_ViewBinding(CheckButtonView target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has the wrong type, and names the field in the
    // message.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckButtonView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding no longer holds the view.
    this.target = null;

    target.ivIcon = null;
    target.tvName = null;
  }
}
