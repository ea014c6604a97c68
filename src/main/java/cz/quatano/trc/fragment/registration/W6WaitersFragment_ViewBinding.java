/*
 * Binds the list view with the platform list id onto a W6WaitersFragment after the base wizard
 * binding's views. unbind() clears it, delegates, and throws if called a second time.
 */
package cz.quatano.trc.fragment.registration;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import cz.quatano.trc.fragment.base.BaseWizardFragment_ViewBinding;

public class W6WaitersFragment_ViewBinding extends BaseWizardFragment_ViewBinding {
  private W6WaitersFragment target;

  public W6WaitersFragment_ViewBinding(W6WaitersFragment target, View source) {
    super(target, source);
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    W6WaitersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    super.unbind();
  }
}
