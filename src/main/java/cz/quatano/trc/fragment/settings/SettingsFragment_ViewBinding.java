package cz.quatano.trc.fragment.settings;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // mList is assigned from the source view with android.R.id.list, which list_fragment must
    // contain.
    target.mList = Utils.b(source, android.R.id.list, "field 'mList'", ExpandableListView.class);
  }
}
