package com.adsdk.vpaid;

import java.util.HashMap;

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
      HashMap<String, Object> localHashMap = this.view.layout.eventFlags;
      byte shift = encodedBytes[13];
      int index = 3 - 2 * shift;
      byte[] arrayOfByte = encodedBytes;
      int scaled = shift * 4;
      int length = 12 - scaled;
      int current = scaled + 101;
      byte[] arrayOfByte2 = new byte[length];
      int last = length - 1;
      int position;
      if (arrayOfByte == null)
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
        arrayOfByte2[position] = (byte)current;
        int next = position + 1;
        if (position == last)
        {
          localHashMap.put(new String(arrayOfByte2, 0).intern(), Integer.valueOf(1));
          this.view.layout.closeEndcard(this.view, this.view.layout.adConfig.getCloseRefreshTime());
          return;
        }
        current = current + arrayOfByte[index] + 4;
        position = next;
      }
    }
    catch (Exception localException)
    {
      new StringBuilder("Close:").append(localException.getMessage());
      SdkLog.trace();
      return;
    }
  }
}
