/*
 * Callback of the end card's localStorage.setItem script. Once the web view reports the script
 * result, it stores the same key and value in the "vpaid" shared preferences. It then builds a
 * fixed-length script from the class's byte table and runs it in the end card. Any failure is
 * logged and closes the end card at once through handleError.
 */
package com.adsdk.vpaid;

import android.webkit.ValueCallback;

final class VpaidLayoutEndcardValueSaver
  implements ValueCallback
{
  private static int seed = 12;
  private static final byte[] encodedBytes = { 81, -51, 110, 21, 5, -14, -5, -6, 13, -18, -21, 22, 2 };
  final VpaidLayout.EndcardWebView view;
  final String key;
  final String value;

  VpaidLayoutEndcardValueSaver(VpaidLayout.EndcardWebView view, String key, String value)
  {
    this.view = view;
    this.key = key;
    this.value = value;
  }

  @Override
  public final void onReceiveValue(Object result)
  {
    try
    {
      // Saved before the script is built, so the pair persists even if that step throws.
      AdUtils.saveValue(this.view.getContext(), this.key, this.value);
      byte[] table = encodedBytes;
      // The length is fixed at 10, so the loop stops after position 9. Reading starts at table
      // index 4, and each pass adds the next entry plus 4.
      byte[] decoded = new byte[10];
      int current = 101;
      int index;
      int position;
      if (table == null)
      {
        index = 4;
        index++;
        current = current + 4 + 4;
        position = 0;
      }
      else
      {
        position = 0;
        index = 4;
      }
      // Decodes the string from the byte table
      while (true)
      {
        decoded[position] = (byte)current;
        int next = position + 1;
        if (position == 9)
        {
          VpaidLayout.EndcardWebView.runScript(this.view, new String(decoded, 0).intern());
          return;
        }
        byte delta = table[index];
        index++;
        current = current + delta + 4;
        position = next;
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
