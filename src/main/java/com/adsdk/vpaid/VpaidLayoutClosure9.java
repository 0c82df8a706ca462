package com.adsdk.vpaid;

final class VpaidLayoutClosure9
  implements Runnable
{
  final VpaidLayout layout;

  VpaidLayoutClosure9(VpaidLayout layout)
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
