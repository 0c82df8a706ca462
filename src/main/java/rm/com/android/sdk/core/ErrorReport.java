/*
 * Collects context about a caught error through a Builder and, when asked to report, starts a
 * ReportThread with itself. send turns the collected fields, details of the first stack frame and
 * a flattened stack trace into a JSON object. It hands that object to AdEventReporter with the ad
 * unit, key and type. report only acts when a throwable is present and Settings.debugEnabled is
 * true, and a static counter caps the started threads at five per process.
 */
package rm.com.android.sdk.core;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.imagecache.report.AdEventReporter;

public class ErrorReport {

    private final String tag = "rmBugTracker";
    /**
     * Shared by all instances and never reset, so the cap in report lasts for the life of the
     * process.
     */
    private static int reportCount;
    private JSONObject params;

    private String campaignId;
    private String url;
    private String location;
    private String type;
    private X509Certificate certificate;
    private String key;
    private String extra;
    private Throwable throwable;
    private Rm.AdUnit adUnit;

    public ErrorReport(ErrorReport.Builder builder) {
        this.params = new JSONObject();
        this.adUnit = builder.adUnit;
        this.key = builder.key;
        this.type = builder.type;
        this.throwable = builder.throwable;
        this.campaignId = builder.campaignId;
        this.url = builder.url;
        this.location = builder.location;
        this.extra = builder.extra;
        this.certificate = builder.certificate;
    }

    /**
     * Each top-level put sits in its own try, so one failing key does not stop the rest from being
     * recorded.
     */
    final void send() {

        try {
            params.put("certificate", certificate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            params.put("location", location);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            params.put("campaignId", campaignId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            params.put("url", url);

            Throwable t = throwable;
            while (t != null) {
                try {
                    String stack = "";
                    StackTraceElement[] elementArray = t.getStackTrace();
                    boolean firstStep = true;
                    for (StackTraceElement trace : elementArray) {

                        // Only the first frame supplies file, lineNumber, method and error; a
                        // frame without a file name is recorded as "Unknown".
                        if (firstStep) {
                            if (trace.getFileName() == null) {
                                params.put("file", "Unknown");
                            } else {
                                params.put("file", trace.getFileName());
                            }
                            params.put("lineNumber", String.valueOf(trace.getLineNumber()));
                            params.put("method", trace.getClassName() + "." + trace.getMethodName());
                            params.put("error", t);
                            firstStep = false;
                        }

                        try {
                            // Each frame gets a leading space, e.g. " a.B.c(B.java:1)
                            // a.B.d(B.java:2)".
                            stack = stack + " " + trace.toString();
                            if (t != null) {
                                t = t.getCause();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    params.put("stackTrace", stack);


                } catch (Throwable ignored) {
                    // A failure while walking frames stops the walk, but the report is still sent
                    // with whatever params were already set.
                    ignored.printStackTrace();
                    break;
                }
            }

            new AdEventReporter().report(adUnit, key, type, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void report() {

        if (throwable != null) {
            // For example, after five started reports the sixth call does nothing; calls made
            // while debugging is off do not count toward the five.
            if (reportCount < 5 && Settings.debugEnabled) {
                new ReportThread(this).start();
                reportCount++;
            }
        }

    }

    /**
     * Only the throwable is required, as a constructor argument; the setters return the builder so
     * calls can be chained.
     */
    public static class Builder {
        private Rm.AdUnit adUnit;
        private String key;
        private X509Certificate certificate;
        private String campaignId;
        private String type;
        private String url;
        private String location;
        private Throwable throwable;
        private String extra;

        public Builder(Throwable throwable) {
            this.throwable = throwable;
        }

        public Builder setAdUnit(Rm.AdUnit adUnit) {
            this.adUnit = adUnit;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public ErrorReport build() {
            return new ErrorReport(this);
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setCertificate(X509Certificate certificate) {
            this.certificate = certificate;
            return this;
        }

        public Builder setCampaignId(String campaignIdValue) {
            this.campaignId = campaignIdValue;
            return this;
        }

        public Builder setUrl(String urlValue) {
            this.url = urlValue;
            return this;
        }

        public Builder setLocation(String locationValue) {
            this.location = locationValue;
            return this;
        }
    }

}
