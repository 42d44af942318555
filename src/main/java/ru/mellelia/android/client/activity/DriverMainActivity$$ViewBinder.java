/*
 * Extends the base binder to bind the loader, background image and reconnect layer fields, and to
 * attach debounced click listeners to the reconnect and exit views that call the activity's
 * handlers. The superclass bind runs first, so webView is bound and, through the overridden
 * createUnbinder, the returned unbinder is this subclass's type. The views carrying listeners are
 * kept in that unbinder so unbind can detach them.
 */
package ru.mellelia.android.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ru.mellelia.android.client.R;
import ru.mellelia.android.client.view.LoaderView;

public class DriverMainActivity$$ViewBinder<T extends DriverMainActivity> extends DriverBaseActivity$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because createUnbinder is overridden below, so super.bind builds this class's
    // InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.loader, "field 'loaderView'");
    target.loaderView = finder.castView(view, R.id.loader, "field 'loaderView'");
    view = finder.findRequiredView(source, R.id.bg_webview, "field 'bgView'");
    target.bgView = finder.castView(view, R.id.bg_webview, "field 'bgView'");
    view = finder.findRequiredView(source, R.id.bad_connection_layer, "field 'reconnectLayer'");
    target.reconnectLayer = finder.castView(view, R.id.bad_connection_layer, "field 'reconnectLayer'");
    view = finder.findRequiredView(source, R.id.reconnect, "method 'onClickReconnect'");
    unbinder.reconnectView = view;
    // The debouncing listener collapses rapid repeated taps into one call of the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReconnect();
      }
    });
    view = finder.findRequiredView(source, R.id.bad_connection_exit, "method 'onClickExit'");
    unbinder.exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickExit();
      }
    });
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends DriverMainActivity> extends DriverBaseActivity$$ViewBinder.InnerUnbinder<T> {
    View reconnectView;
    View exitView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * The superclass clears webView first, then this level clears its own three fields.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);
      target.loaderView = null;
      target.bgView = null;
      target.reconnectLayer = null;

      // Removing the listeners drops the anonymous classes' references to the activity.
      reconnectView.setOnClickListener(null);
      exitView.setOnClickListener(null);
    }
  }
}
