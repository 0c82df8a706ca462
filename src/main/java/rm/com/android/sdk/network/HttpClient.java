/*
 * Sends API, click and error-report requests and returns the response body as a string, or null on
 * failure. request parses the URL and routes https to requestHttps and every other protocol to
 * requestHttp. requestHttps first installs a certificate-checking trust manager as the process
 * default. Both paths set timeouts and headers, encrypt the body and decrypt the response when
 * AesCipher.enabled is set, and report failures through ErrorReport with a location suffixed by
 * the caller's tag.
 */
package rm.com.android.sdk.network;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.DisplayUtil;
import rm.com.android.sdk.core.AesCipher;
import rm.com.android.sdk.request.AdEventRequest;

public class HttpClient {

	/**
	 * Shared by all requests; null until setUserAgent has run.
	 */
	private static String userAgent;

	public static String apiUrl = "https://android.adserver.example/api/v5";
	public static String trafficShieldUrl = "https://shield.adserver.example";

	static final HostnameVerifier hostnameVerifier = new HostVerifier();

	/**
	 * The media id from the AdEventRequest singleton forms part of the error endpoint path; the
	 * request carries an empty tag.
	 */
	public static String sendErrorReport(String body) {
		String mediaId = AdEventRequest.getInstance().getMediaId();
		return request(trafficShieldUrl + "/api/v4/mobile_apps/" + mediaId + "/errors.json", body, "POST", "");
	}

	public static String get(String url, String data) {
		return request(url, data, "GET", "");
	}

	/**
	 * Returns null for a malformed URL; otherwise it returns whatever the chosen transport
	 * returns, which is null on failure.
	 */
	public static String request(String url, String data, String method, String tag) {
		URL parsedUrl;
		try {
			parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
            e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("postHttpOrHttps" + tag).setUrl(url).build().report();
			return null;
		}
		String response = "";
		// Any protocol other than https goes through the plain connection.
		if ("https".equals(parsedUrl.getProtocol())) {
			response = requestHttps(parsedUrl, data, method, tag);
		} else {
			response = requestHttp(parsedUrl, data, method, tag);
		}
		return response;
	}

	private static String requestHttps(URL url, String data, String method, String tag) {
		AesCipher cipher = new AesCipher();

		// Must run before openConnection, because an HttpsURLConnection takes the default socket
		// factory when it is created.
		installTrustManager(tag);
		HttpsURLConnection connection = null;

		try {
			connection = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("openConnectionHttps" + tag).setUrl(url.toString()).build().report();
            return null;
		}

		connection.setHostnameVerifier(hostnameVerifier);
		// Both timeouts are 15 seconds.
		connection.setReadTimeout(15000);
		connection.setConnectTimeout(15000);

		// Here a rejected method is only reported, and the request continues with the connection's
		// default method.
		try {
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("setRequestMethodHttps" + tag).setUrl(url.toString()).build().report();
		}
		connection.setDoInput(true);
		// Only non-GET requests write a body; for GET the write block below is skipped and data is
		// not sent.
		connection.setDoOutput(!"GET".equals(method));
		// Redirects are not followed, so a 3xx response lands in the non-OK branch below.
		connection.setInstanceFollowRedirects(false);

		connection.setRequestProperty("User-Agent", userAgent);

		// With encryption on, the body is encrypted before writing and a header carries
		// AesCipher.version; otherwise the body is labelled as JSON.
		if (AesCipher.enabled) {
			connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("x-revmobads-crypt", AesCipher.version);
			data = cipher.encrypt(data);
		} else {
			connection.setRequestProperty("Content-Type", "application/json");
		}

		if (connection.getDoOutput()) {
		OutputStream os = null;
		try {
			os = connection.getOutputStream();
		} catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("getOutputStreamHttps" + tag).setUrl(url.toString()).build().report();
		}

		// If the stream or the writer cannot be created, the request ends with null after the
		// error is reported.
		if (os == null) {
			return null;
		}

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("BufferedWriterHttps" + tag).setUrl(url.toString()).build().report();
		}

		if (writer == null) {
			return null;
		}

        // Write failures are reported, but the request still goes on to read the response code.
        try {
			writer.write(data);
			writer.flush();
			writer.close();
            os.close();
		} catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("writerMethodsHttps" + tag).setUrl(url.toString()).build().report();
		}
		}

		// Stays 0 if reading the code fails, which leads to the error report and the null return.
		int responseCode = 0;
		try {
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
            new ErrorReport.Builder(e).setLocation("getResponseCodeHttps" + tag).setUrl(url.toString()).build().report();
		}

		if (responseCode == HttpURLConnection.HTTP_OK) {

			BufferedReader reader = null;

            try {
				reader = new BufferedReader( new InputStreamReader( connection.getInputStream() ) );
			} catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e).setLocation("BufferedReaderHttps" + tag).setUrl(url.toString()).build().report();
                return null;
            }

            String responseData = "";

			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with their line breaks dropped, so a multi-line body comes
					// back as one line.
					responseData += line;
				}
			} catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.Builder(e).setLocation("readLineHttps" + tag).setUrl(url.toString()).build().report();
                return null;
            }

			// The whole joined body is decrypted at once.
			if (AesCipher.enabled) {
				responseData = cipher.decrypt(responseData);
			}

			if(connection!=null){
				connection.disconnect();
			}

			return responseData;
		} else if(responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
			new ErrorReport.Builder(new Exception())
					.setLocation("responseNotOkHttps:" + tag + responseCode)
					.setUrl(url.toString())
					.build()
					.report();
		}
		return null;
	}

	/**
	 * Starts from the JVM http.agent property. It replaces that with the WebView's user agent when
	 * a context is given and DisplayUtil allows WebView use.
	 */
	public static void setUserAgent(Context context) {
		userAgent = System.getProperty("http.agent");
		if (context != null && DisplayUtil.canUseWebView()) {
			userAgent = new WebView(context).getSettings().getUserAgentString();
		}
	}

    public static String postApi(String data) {
        return request(apiUrl, data, "POST", "");
    }

    /**
     * Plain counterpart of requestHttps, with no trust manager or hostname verifier. Here every
     * setup, write or read failure returns null right after being reported.
     */
    private static String requestHttp(URL url, String data, String method, String tag) {
        AesCipher cipher = new AesCipher();

		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("openConnection" + tag).setUrl(url.toString()).build().report();
            return null;
        }

        connection.setReadTimeout(15000);
        connection.setConnectTimeout(15000);

        try {
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
			e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("setRequestMethod" + tag).setUrl(url.toString()).build().report();
            return null;
        }
		connection.setDoInput(true);
		connection.setDoOutput(!"GET".equals(method));
		connection.setInstanceFollowRedirects(false);

		connection.setRequestProperty("User-Agent", userAgent);

		if (AesCipher.enabled) {
			connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("x-revmobads-crypt", AesCipher.version);
			data = cipher.encrypt(data);
		} else {
			connection.setRequestProperty("Content-type", "application/json");
		}

		String responseData = "";

		if (connection.getDoOutput()) {
        OutputStream os = null;

        try {
			os = connection.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("getOutputStream" + tag).setUrl(url.toString()).build().report();
            return null;
        }

        BufferedWriter writer = null;

        try {
			writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("BufferedWriter" + tag).setUrl(url.toString()).build().report();
			return null;
        }

		try {
			writer.write(data);
			writer.flush();
			writer.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("writerMethods" + tag).setUrl(url.toString()).build().report();
			return null;
		}
		}

		int responseCode = 0;

		try {
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			new ErrorReport.Builder(e).setLocation("getResponseCode" + tag).setUrl(url.toString()).build().report();
			return null;
        }

		if (responseCode == HttpURLConnection.HTTP_OK) {

			String line = "";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(connection
						.getInputStream()));
			} catch (IOException e) {
				e.printStackTrace();
				new ErrorReport.Builder(e).setLocation("BufferedReader" + tag).setUrl(url.toString()).build().report();
				return null;
            }

            try {
				while ((line = reader.readLine()) != null) {
					responseData += line;
				}
			} catch (IOException e) {
				e.printStackTrace();
				new ErrorReport.Builder(e).setLocation("readLine" + tag).setUrl(url.toString()).build().report();
				return null;
            }

			if (AesCipher.enabled) {
				responseData = cipher.decrypt(responseData);
			}

			if (connection != null) {
				connection.disconnect();
			}

			return responseData;
		} else {
			new ErrorReport.Builder(new Exception())
					.setLocation("responseNotOk:" + tag + responseCode)
					.setUrl(url.toString())
					.build()
					.report();
			return null;
        }
	}

	/**
	 * Same as postApi but tagged CLICK, so error locations from click requests can be told apart.
	 */
	public static String postClick(String data) {
		return request(apiUrl, data, "POST", "CLICK");
	}

	/**
	 * Replaces the process-wide default HTTPS socket factory with one whose trust manager carries
	 * this request's tag, so later HTTPS connections in the app use it too. If setup throws, the
	 * error is only printed and the previous default stays in place.
	 */
	private static void installTrustManager(String tag) {
		TrustManager[] tm = {new CertificateValidityTrustManager(tag)};
		SSLContext sc;

		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, tm, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
