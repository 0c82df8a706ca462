/*
 * Runs on the end card's thread after the page calls the close() bridge method. It stops the page
 * loading and builds a key string from the class's byte table. It then records that key in the
 * layout's eventFlags and removes the end card, with onDone scheduled after the AdConfig close
 * refresh time.
 */
package com.adsdk.vpaid;

final class VpaidLayoutEndcardCloser
  implements Runnable
{
  private static int seed = 170;
  private static final byte[] encodedBytes = { 28, -20, 110, -36, 5, -14, -5, -6, 13, -18, -37, 37, -1, 0, -18 };
  final VpaidLayout.EndcardWebView view;

  VpaidLayoutEndcardCloser(VpaidLayout.EndcardWebView view)
  {
    this.view = view;
  }

  @Override
  public final void run()
  {
    try
    {
      this.view.stopLoading();
      byte shift = encodedBytes[13];
      int index = 3 - 2 * shift;
      byte[] table = encodedBytes;
      int scaled = shift * 4;
      int length = 12 - scaled;
      int current = scaled + 101;
      byte[] decoded = new byte[length];
      int last = length - 1;
      int position;
      if (table == null)
      {
        current = current + last + 4;
        position = 0;
      }
      else
      {
        position = 0;
      }
      // Decodes the key from the byte table
      while (true)
      {
        index++;
        decoded[position] = (byte)current;
        int next = position + 1;
        if (position == last)
        {
          this.view.layout.eventFlags.put(new String(decoded, 0).intern(), Integer.valueOf(1));
          this.view.layout.closeEndcard(this.view, this.view.layout.adConfig.getCloseRefreshTime());
          return;
        }
        current = current + table[index] + 4;
        position = next;
      }
    }
    catch (Exception exception)
    {
      new StringBuilder("Close:").append(exception.getMessage());
      SdkLog.trace();
      return;
    }
  }
}
