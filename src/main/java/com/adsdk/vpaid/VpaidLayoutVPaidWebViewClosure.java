package com.adsdk.vpaid;

import android.os.Build;

final class VpaidLayoutVPaidWebViewClosure
  implements Runnable
{
  final VpaidLayout.VPaidWebView view;
  final String script;

  VpaidLayoutVPaidWebViewClosure(VpaidLayout.VPaidWebView view, String script)
  {
    this.view = view;
    this.script = script;
  }

  @Override
  public final void run()
  {
    if (Build.VERSION.SDK_INT >= 19)
    {
      this.view.evaluateJavascript(this.script, new VpaidLayoutVPaidWebViewClosure1x1(this));
      return;
    }
    this.view.post(new VpaidLayoutVPaidWebViewClosure1x2(this));
  }
}
