/*
 * Parses a VAST XML string once, in the constructor, into fields that VpaidLayout and its helpers
 * read. Each single value comes from the first element with that tag anywhere in the document, in
 * document order. Tracking URLs are grouped by event name in insertion-ordered sets, so equal URLs
 * collapse into one. Parse errors propagate out of the constructor.
 */
package com.adsdk.vpaid;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** A VAST answer: its media file (a video, or a VPAID script), tracking URLs by event, icon and end card. */
public final class XmlParser {
    public final String mediaUrl;
    final boolean vpaid, skippable;
    final String adParameters, clickThrough, endcardHtml;
    final Map<String, Set<String>> tracking = new HashMap<>();
    final IconParser icon;

    public XmlParser(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        // Without a MediaFile, mediaUrl is null and vpaid is false.
        Element media = first(root, "MediaFile");
        mediaUrl = text(media);
        // apiFramework is compared ignoring case; a missing attribute reads as an empty string, so
        // the ad counts as a video.
        vpaid = media != null && "VPAID".equalsIgnoreCase(media.getAttribute("apiFramework"));
        // Skippable only means the first Linear has a skipoffset attribute; its value is never
        // read.
        skippable = first(root, "Linear") != null && first(root, "Linear").hasAttribute("skipoffset");
        adParameters = text(first(root, "AdParameters"));
        clickThrough = text(first(root, "ClickThrough"));
        // first returns null for a null parent, so a VAST without CompanionAds gives a null
        // endcardHtml.
        endcardHtml = text(first(first(root, "CompanionAds"), "HTMLResource"));
        tracking.put("impression", texts(root, "Impression"));
        tracking.put("clickTracking", texts(root, "ClickTracking"));
        // Every Tracking element, wherever it sits, adds its trimmed text under its event
        // attribute. A missing event attribute files the URL under the empty string.
        NodeList events = root.getElementsByTagName("Tracking");
        for (int i = 0; i < events.getLength(); i++) {
            Element e = (Element) events.item(i);
            tracking.computeIfAbsent(e.getAttribute("event"), k -> new LinkedHashSet<>()).add(text(e));
        }
        Element iconElement = first(root, "Icon");
        icon = iconElement == null ? null : new IconParser(iconElement);
    }

    /** The tracking URLs of one event. */
    String[] events(String event) {
        // An unknown event gives an empty array, not null, so sendTracking can loop over the
        // result directly.
        return tracking.getOrDefault(event, new LinkedHashSet<>()).toArray(new String[0]);
    }

    /**
     * Tolerates null: a null parent or no match gives null, so calls can be chained as in
     * endcardHtml.
     */
    static Element first(Element in, String tag) {
        NodeList list = in == null ? null : in.getElementsByTagName(tag);
        return list == null || list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    /**
     * Trimmed texts of all matching descendants in document order; a repeated URL appears once.
     */
    static Set<String> texts(Element in, String tag) {
        Set<String> all = new LinkedHashSet<>();
        NodeList list = in.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) all.add(list.item(i).getTextContent().trim());
        return all;
    }

    /** A VAST Icon: its image, when it shows, where a click goes and what it reports. */
    static final class IconParser {
        final String offset, duration, url, clickUrl;
        private final Set<String> clickTracking;

        IconParser(Element icon) {
            // getAttribute returns an empty string for a missing attribute; the icon loader treats
            // that as no timing because it has no colon.
            offset = icon.getAttribute("offset");
            duration = icon.getAttribute("duration");
            url = text(first(icon, "StaticResource"));
            clickUrl = text(first(icon, "IconClickThrough"));
            clickTracking = texts(icon, "IconClickTracking");
        }

        Set<String> getIconClickTracking() {
            return clickTracking;
        }
    }
}
