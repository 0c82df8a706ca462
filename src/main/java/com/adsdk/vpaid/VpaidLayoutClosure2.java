package com.adsdk.vpaid;

final class VpaidLayoutClosure2
  implements Runnable
{
  final VpaidLayout layout;

  VpaidLayoutClosure2(VpaidLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public final void run()
  {
    try
    {
      SdkLog.trace();
      if (!layout.keepCloseButton)
        layout.closeController.removeClose();
      return;
    }
    catch (Exception localException)
    {
      SdkLog.errorWithCause("RemoveClose error", localException);
      return;
    }
  }
}
