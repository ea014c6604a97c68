/*
 * Finds the required next button, stores it in the fragment, and sends its clicks to onNextClick.
 * The click listener drops a repeat click that arrives before the first one is handled. Unbind
 * clears both the field and the listener.
 */
package cz.quatano.trc.fragment.base;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.quatano.trc.R;

public class BaseWizardFragment_ViewBinding
  implements Unbinder
{
  private BaseWizardFragment target;
  /**
   * Kept so unbind can remove the listener, which holds a reference to the fragment, from the
   * button.
   */
  private View nextButtonView;
  
  public BaseWizardFragment_ViewBinding(final BaseWizardFragment target, View source)
  {
    this.target = target;
    
    View view;
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onNextClick'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public final void doClick(View clickedView)
      {
        target.onNextClick();
      }
    });
  }
  
  public void unbind()
  {
    BaseWizardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.mNextButton = null;
    
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
