/*
 * Binds the prompt layout's text field and list to the matching fields of a PromptDialog, and
 * clears them again later. bind looks up each required view by id, casts it to the field's type
 * and assigns it. It then returns an unbinder holding the target; unbind nulls both fields and
 * drops the target, so a second call throws.
 */
package ru.mellelia.android.client.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import ru.mellelia.android.client.R;

public class PromptDialog$$ViewBinder<T extends PromptDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails, naming the quoted field, if the id is absent from source, so both
    // views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.prompt_text, "field 'configUrl'");
    target.configUrl = finder.castView(view, R.id.prompt_text, "field 'configUrl'");
    view = finder.findRequiredView(source, R.id.prompt_list, "field 'configList'");
    target.configList = finder.castView(view, R.id.prompt_list, "field 'configList'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PromptDialog> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.configUrl = null;
      target.configList = null;
    }
  }
}
