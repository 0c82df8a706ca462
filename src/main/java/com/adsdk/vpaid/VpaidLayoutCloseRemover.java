/*
 * Posted by onStarted to take the close button off a non-skippable ad on the main thread; a
 * skippable ad keeps it, and any error is logged rather than thrown.
 */
package com.adsdk.vpaid;

final class VpaidLayoutCloseRemover
  implements Runnable
{
  final VpaidLayout layout;

  VpaidLayoutCloseRemover(VpaidLayout layout)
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
    catch (Exception exception)
    {
      SdkLog.errorWithCause("RemoveClose error", exception);
      return;
    }
  }
}
