/*
 * Binds the banner layout from the activity window into a BannerHolder. The lookup is optional, so
 * a window without the banner leaves the field null, and the banner drawing code checks for that
 * before use.
 */
package cz.quatano.trc.fragment.base;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class BaseFragment$BannerHolder_ViewBinding
  implements Unbinder
{
  private BaseFragment.BannerHolder target;
  
  public BaseFragment$BannerHolder_ViewBinding(BaseFragment.BannerHolder target, View source)
  {
    this.target = target;
    
    target.mTopBarLayout = Utils.findOptionalViewAsType(source, R.id.banner, "field 'mTopBarLayout'", LinearLayout.class);
  }
  
  public void unbind()
  {
    BaseFragment.BannerHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.mTopBarLayout = null;
  }
}
