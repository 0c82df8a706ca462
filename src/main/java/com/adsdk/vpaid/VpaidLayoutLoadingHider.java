package com.adsdk.vpaid;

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
      layout.loadingView.setVisibility(8);
      layout.loadingText.setVisibility(8);
      return;
    }
    catch (Exception localException)
    {
      return;
    }
  }
}
