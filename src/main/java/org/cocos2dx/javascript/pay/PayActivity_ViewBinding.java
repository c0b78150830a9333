/*
 * Connects PayActivity's annotated fields and its quit-button handler to views found under a root
 * view, and undoes that in unbind. The one-argument constructor uses the window's decor view as
 * that root. A required view that is missing is reported using the given field or method
 * description.
 */
package org.cocos2dx.javascript.pay;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zendavo.zendavo.R;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  private View btnQuit;

  public PayActivity_ViewBinding(PayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayActivity_ViewBinding(final PayActivity target, View source) {
    this.target = target;

    target.vipendTime = Utils.findRequiredViewAsType(source, R.id.vipendTime, "field 'vipendTime'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.mall_item_list, "field 'recyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_quit, "method 'click'");
    btnQuit = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks before calling click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    // target is cleared first, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vipendTime = null;
    target.recyclerView = null;

    btnQuit.setOnClickListener(null);
    btnQuit = null;
  }
}
