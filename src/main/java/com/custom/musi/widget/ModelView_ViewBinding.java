/*
 * Binds ModelView's ivMode and llModelParent from a source view and clears them again on unbind.
 */
package com.custom.musi.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.custom.musi.R;

public class ModelView_ViewBinding implements Unbinder {
  private ModelView target;

  @UiThread
  public ModelView_ViewBinding(ModelView target) {
    // ModelView inflates into itself, so the view is also the source to search.
    this(target, target);
  }

  @UiThread
  public ModelView_ViewBinding(ModelView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name goes into
    // that error.
    target.ivMode = Utils.findRequiredViewAsType(source, R.id.ivMode, "field 'ivMode'", ImageView.class);
    target.llModelParent = Utils.findRequiredViewAsType(source, R.id.llModelParent, "field 'llModelParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModelView target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMode = null;
    target.llModelParent = null;
  }
}
