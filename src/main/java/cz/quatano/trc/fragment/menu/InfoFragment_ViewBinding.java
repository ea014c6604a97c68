package cz.quatano.trc.fragment.menu;

import android.support.design.R;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InfoFragment_ViewBinding implements Unbinder {
  private InfoFragment target;

  private View view;

  public InfoFragment_ViewBinding(final InfoFragment target, View source) {
    this.target = target;

    target.mText = Utils.b(source, R.id.text, "field 'mText'", TextView.class);
    // Debounced listener, so rapid repeated taps on the content trigger onContentClick only once.
    view = Utils.a(source, 2131165346, "method 'onContentClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onContentClick();
      }
    });
  }
}
