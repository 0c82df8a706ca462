/*
 * Loads the VAST icon for a VpaidLayout and wires it up. onLoadStart marks the icon as loaded and
 * starts an ImageDownloadTask, whose result comes back to onImageLoaded. A null bitmap clears
 * iconLoaded. Otherwise a runnable on the main handler sets the click handler, the image and the
 * timing fields that onStarted reads.
 */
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
  public final void onImageLoaded(boolean loaded, Object image)
  {
    // The cast sits outside the try, so a non-Bitmap value throws to the caller instead of being
    // logged.
    final Bitmap bitmap = (Bitmap)image;
    try
    {
      if (bitmap == null)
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
            // Without a click-through URL the icon gets no click listener, and clicks do nothing.
            if ((clickUrl != null) && (!clickUrl.isEmpty()))
              layout.iconView.setOnClickListener(new View.OnClickListener()
              {
                @Override
                public final void onClick(View view)
                {
                  try
                  {
                    // Opens the link, then sends icon click tracking only when the VAST listed
                    // some URLs; eventFlags gets iconClick only in that case.
                    AdUtils.openUrl(layout.context, clickUrl);
                    Set<String> trackingUrls = parser.getIconClickTracking();
                    if ((trackingUrls != null) && (!trackingUrls.isEmpty()))
                    {
                      String[] urls = new String[trackingUrls.size()];
                      trackingUrls.toArray(urls);
                      SdkLog.debug("Sending icon click tracking: ");
                      layout.eventFlags.put("iconClick", Integer.valueOf(1));
                      VpaidLayout.sendTracking(layout, urls);
                    }
                  }
                  catch (Exception exception)
                  {
                    SdkLog.error("Icon clicked failed:" + exception.getMessage());
                  }
                  // Whether or not tracking worked, a playing or paused video is stopped and
                  // onDone is scheduled after the click refresh time, so a click ends the ad.
                  if ((layout.videoView != null) && ((layout.videoPlaying) || (layout.videoPaused)))
                    layout.videoView.stopPlayback();
                  layout.refreshAfter(layout.adConfig.getClickRefreshTime());
                }
              });
            layout.iconView.setImageBitmap(bitmap);
            layout.iconLoaded = true;
            new StringBuilder("offset: ").append(offset).append(", duration: ").append(duration);
            SdkLog.trace();
            // With an HH:MM:SS offset, iconOffset becomes whole seconds ("00:00:05" gives 5), and
            // a duration in that form becomes milliseconds ("00:00:10" gives 10000). In this
            // branch visibility is left to onStarted's timers.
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
              // Without a parsable offset the icon is shown at once, and iconOffset keeps its
              // earlier value, 0 unless already set. A duration in HH:MM:SS form is still stored
              // for onStarted to use if it runs later.
              if ((duration != null) && (duration.contains(":")))
              {
                try
                {
                  layout.iconView.setVisibility(View.VISIBLE);
                  layout.iconDuration = VpaidLayout.parseTime(duration);
                  return;
                }
                catch (Exception exception)
                {
                  SdkLog.errorWithCause("Exception in icon time delay: duration", exception);
                  return;
                }
              }
              layout.iconView.setVisibility(View.VISIBLE);
            }
            return;
          }
          catch (Exception exception)
          {
            SdkLog.errorWithCause("Exception in icon time delay", exception);
          }
        }
      });
    }
    catch (Exception exception)
    {
      SdkLog.errorWithCause("FormatIcon issue", exception);
    }
  }

  @Override
  public final void onLoadStart()
  {
    // iconLoaded is set before the download finishes, so an onStarted that runs in between
    // schedules the icon timers while the image is still loading.
    layout.iconLoaded = true;
    new ImageDownloadTask(this.iconUrl, this).execute(new Void[0]);
  }
}
