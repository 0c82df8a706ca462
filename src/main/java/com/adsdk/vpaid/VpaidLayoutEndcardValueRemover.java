/*
 * Callback of the end card's localStorage.removeItem script. Once the web view reports the script
 * result, it drops the same key from the "vpaid" shared preferences. It then builds a script from
 * the class's byte table and runs it in the end card. Any failure is logged and closes the end
 * card at once through handleError.
 */
package com.adsdk.vpaid;

import android.webkit.ValueCallback;

final class VpaidLayoutEndcardValueRemover
  implements ValueCallback
{
  private static int seed = 95;
  private static final byte[] encodedBytes = { 115, 121, -109, -95, -10, 9, 0, 1, -18, 13, 32, -31, -12, -1 };
  final VpaidLayout.EndcardWebView view;
  final String key;

  VpaidLayoutEndcardValueRemover(VpaidLayout.EndcardWebView view, String key)
  {
    this.view = view;
    this.key = key;
  }

  @Override
  public final void onReceiveValue(Object result)
  {
    try
    {
      // The preference entry is removed first, so the removal persists even if building the script
      // throws.
      AdUtils.removeValue(this.view.getContext(), this.key);
      byte shift = encodedBytes[6];
      int scaled = 3 * shift;
      int length = scaled + 11;
      int index = 4 - scaled;
      byte[] table = encodedBytes;
      int current = 101 - 2 * shift;
      byte[] decoded = new byte[length];
      int last = length - 1;
      int position;
      if (table == null)
      {
        position = 0;
        current = index + -last - 1;
        index++;
      }
      else
      {
        position = 0;
      }
      // Decodes the string from the byte table
      while (true)
      {
        decoded[position] = (byte)current;
        if (position == last)
        {
          VpaidLayout.EndcardWebView.runScript(this.view, new String(decoded, 0).intern());
          return;
        }
        position++;
        current = current + -table[index] - 1;
        index++;
      }
    }
    catch (Exception exception)
    {
      SdkLog.debugWithCause("Exception", exception);
      this.view.handleError();
      return;
    }
  }
}
