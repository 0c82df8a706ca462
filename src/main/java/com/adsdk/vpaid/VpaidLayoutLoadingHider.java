/*
 * Posted by onStarted to hide the spinner and the "Loading ad..." text on the main thread; any
 * error is dropped silently.
 */
package com.adsdk.vpaid;

import android.view.View;

final class VpaidLayoutLoadingHider
  implements Runnable
{
  final VpaidLayout layout;

  VpaidLayoutLoadingHider(VpaidLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public final void run()
  {
    try
    {
      layout.loadingView.setVisibility(View.GONE);
      layout.loadingText.setVisibility(View.GONE);
      return;
    }
    catch (Exception exception)
    {
      return;
    }
  }
}
