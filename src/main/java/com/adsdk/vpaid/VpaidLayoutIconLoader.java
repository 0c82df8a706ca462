package com.adsdk.vpaid;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Set;

final class VpaidLayoutIconLoader
  implements ImageLoadListener
{
  final VpaidLayout layout;
  final String clickUrl;
  final XmlParser.IconParser parser;
  final String offset;
  final String duration;
  final String iconUrl;

  VpaidLayoutIconLoader(VpaidLayout layout, String clickUrl, XmlParser.IconParser parser, String offset, String duration, String iconUrl)
  {
    this.layout = layout;
    this.clickUrl = clickUrl;
    this.parser = parser;
    this.offset = offset;
    this.duration = duration;
    this.iconUrl = iconUrl;
  }

  @Override
  public final void onImageLoaded(boolean paramBoolean, Object paramObject)
  {
    final Bitmap localBitmap = (Bitmap)paramObject;
    try
    {
      if (localBitmap == null)
      {
        layout.iconLoaded = false;
        return;
      }
      layout.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          try
          {
            if ((clickUrl != null) && (!clickUrl.isEmpty()))
              layout.iconView.setOnClickListener(new View.OnClickListener()
              {
                @Override
                public final void onClick(View paramView)
                {
                  try
                  {
                    AdUtils.openUrl(layout.context, clickUrl);
                    Set<String> localSet = parser.getIconClickTracking();
                    if ((localSet != null) && (!localSet.isEmpty()))
                    {
                      String[] arrayOfString = new String[localSet.size()];
                      localSet.toArray(arrayOfString);
                      SdkLog.debug("Sending icon click tracking: ");
                      layout.eventFlags.put("iconClick", Integer.valueOf(1));
                      VpaidLayout.access$2600(layout, arrayOfString);
                    }
                  }
                  catch (Exception localException)
                  {
                    SdkLog.error("Icon clicked failed:" + localException.getMessage());
                  }
                  if ((layout.videoView != null) && ((layout.videoPlaying) || (layout.videoPaused)))
                    layout.videoView.stopPlayback();
                  layout.refreshAfter(layout.adConfig.getClickRefreshTime());
                }
              });
            layout.iconView.setImageBitmap(localBitmap);
            layout.iconLoaded = true;
            new StringBuilder("offset: ").append(offset).append(", duration: ").append(duration);
            SdkLog.trace();
            if ((offset != null) && (offset.contains(":")))
            {
              layout.iconOffset = VpaidLayout.parseTime(offset) / 1000L;
              if ((duration != null) && (duration.contains(":")))
              {
                layout.iconDuration = VpaidLayout.parseTime(duration);
                return;
              }
            }
            else
            {
              if ((duration != null) && (duration.contains(":")))
              {
                try
                {
                  layout.iconView.setVisibility(0);
                  layout.iconDuration = VpaidLayout.parseTime(duration);
                  return;
                }
                catch (Exception localException)
                {
                  SdkLog.errorWithCause("Exception in icon time delay: duration", localException);
                  return;
                }
              }
              layout.iconView.setVisibility(0);
            }
            return;
          }
          catch (Exception localException1)
          {
            SdkLog.errorWithCause("Exception in icon time delay", localException1);
          }
        }
      });
    }
    catch (Exception localException)
    {
      SdkLog.errorWithCause("FormatIcon issue", localException);
    }
  }

  @Override
  public final void onLoadStart()
  {
    layout.iconLoaded = true;
    new ImageDownloadTask(this.iconUrl, this).execute(new Void[0]);
  }
}
