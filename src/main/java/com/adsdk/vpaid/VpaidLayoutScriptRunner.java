/*
 * Runs one script in the VPAID web view. On KitKat and later it uses evaluateJavascript and logs
 * the result; on older versions it posts a javascript: URL load, since evaluateJavascript arrived
 * with KitKat.
 */
package com.adsdk.vpaid;

import android.os.Build;

final class VpaidLayoutScriptRunner
  implements Runnable
{
  final VpaidLayout.VPaidWebView view;
  final String script;

  VpaidLayoutScriptRunner(VpaidLayout.VPaidWebView view, String script)
  {
    this.view = view;
    this.script = script;
  }

  @Override
  public final void run()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      this.view.evaluateJavascript(this.script, new VpaidLayoutScriptResultLogger(this));
      return;
    }
    this.view.post(new VpaidLayoutScriptUrlLoader(this));
  }
}
