/*
 * Fetches a set of values for the logged-in customer, draws them as a QR code, and lets the
 * customer save that image back to the server. onCreate runs GetArray when a connection is
 * available; parse flattens the reply's "result" array into StrArray. On OK, GenerateQr encodes
 * StrArray into a bitmap, displays it, stores a Base64 JPEG copy in Qrcode and reveals the save
 * button. Tapping the button runs SaveQr, which posts Custid and Qrcode. Both tasks share the
 * Progressbar singleton.
 */
package isdo.cashlessatm;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRcodegeneratorActivity extends BaseActivity {
    SessionManager manager;
    CheckInternetConnnection Connection;
    boolean connected;
    /**
     * Filled only by GenerateQr; this is the value SaveQr posts.
     */
    String Qrcode;
    ActivityHandler activityHandler;
    Progressbar progress;
    SpannableStringBuilder ssbuilder;
    /**
     * StrArray is the text encoded into the QR code. status1 holds the "error" field of the array
     * reply and status2 that of the save reply; they start as "" so the string calls in
     * onPostExecute work before any reply is parsed.
     */
    String status,StrArray="",status1="",status2="";
    ImageView Qrimage;
    RequestBody postBody;
    String text2Qr;
    Button SaveQR;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addContentView(R.layout.activity_qrcodegenerator);
        Title.setText("Generate QR Code");
        manager=new SessionManager();
        Connection=new CheckInternetConnnection(this);
        activityHandler=new ActivityHandler(this);
        progress=Progressbar.getInstance();
        SaveQR=findViewById(R.id.genqr);
        Qrimage=findViewById(R.id.qrimage);
        connected=Connection.Checkconnection();
        if(connected){
            new GetArray().execute();
        }else{
            activityHandler.DismissDialog(QRcodegeneratorActivity.this,"No internet Connection");
        }

        SaveQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connected=Connection.Checkconnection();
                if(connected){
                    new SaveQr().execute();
                     // The button is disabled as soon as the save starts, to block duplicate
                     // saves; SaveQr.onPostExecute decides whether to enable it again.
                     SaveQR.setClickable(false);
                }else{
                    activityHandler.DismissDialog(QRcodegeneratorActivity.this,"No internet Connection");
                }
            }
        });
    }
    /**
     * Posts the generated image; status "1" means a reply body was read and "0" means an
     * IOException.
     */
    private class SaveQr extends AsyncTask<String, Void, String> {
        private String status = "0";
        private  String our_response;
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(QRcodegeneratorActivity.this,"Please wait....");
        }
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            postBody = new FormBody.Builder()
                    .add("Custid", manager.getCustId(QRcodegeneratorActivity.this, "custid"))
                    .add("Qrcode", Qrcode)
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/save_QRcode.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();
                // Runs on the background thread, so status2 is set before onPostExecute reads it.
                parseSaveQrCode(our_response);
            } catch (IOException ex) {
                 ex.printStackTrace();
                status = "0";
            }
            return status;
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equalsIgnoreCase("1")) {
                        // This check trims and matches "OK" case-sensitively, unlike GetArray's
                        // case-insensitive check. Success shows a dialog and keeps the button
                        // disabled; any other verdict enables it again for a retry.
                        if (status2.trim().equals("OK")) {
                            activityHandler.DismissDialog(QRcodegeneratorActivity.this, "QR Code Save Successfully");
                            SaveQR.setClickable(false);
                        } else {
                           SaveQR.setClickable(true);
                        }
            } else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAIL")){
            } else if(result.equalsIgnoreCase("1") && status2.equalsIgnoreCase("FAILED")){
            } else if (result.equalsIgnoreCase("0")) {
                Toast.makeText(QRcodegeneratorActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
        }
    }
    public void parseSaveQrCode(String response) {
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                status2 = jObject.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts only Custid and receives the values the QR code is built from.
     */
    private class GetArray extends AsyncTask<String, Void, String> {
        private String status = "0";
        private  String our_response;
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(QRcodegeneratorActivity.this,"Please wait....");
        }
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();
            postBody = new FormBody.Builder()
                    .add("Custid", manager.getCustId(QRcodegeneratorActivity.this, "custid"))
                    .build();
            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/get_ArrayFor_QR.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();
                parse(our_response);
            } catch (IOException ex) {
                ex.printStackTrace();
                status = "0";
            }
            return status;
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equalsIgnoreCase("1")) {
                // Only an OK verdict draws the code and shows the save button; any other verdict
                // hides the button.
                if (status1.trim().equalsIgnoreCase("OK")) {
                    GenerateQr();
                    SaveQR.setVisibility(View.VISIBLE);
                } else {
                    SaveQR.setVisibility(View.GONE);
                }
            } else if(result.equalsIgnoreCase("1") && status1.equalsIgnoreCase("FAIL")){
            } else if(result.equalsIgnoreCase("1") && status1.equalsIgnoreCase("FAILED")){
            } else if (result.equalsIgnoreCase("0")) {
                Toast.makeText(QRcodegeneratorActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();
            }
            progress.dismiss();
        }
    }
    public void parse(String response) {
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                // optJSONArray returns null when "result" is missing or not an array, so StrArray
                // becomes "" rather than an exception being thrown. "error" is read with
                // getString, which throws if the key is absent.
                JSONArray jarray = jObject.optJSONArray("result");
                status1 = jObject.getString("error");
                StrArray = jarray == null ? "" : jarray.toString();
                // Every '[' and ']' is removed, including any inside values. For example,
                // ["a","b"] becomes "a","b", with the quotes and comma kept.
                StrArray = StrArray.replace("[", "");
                StrArray = StrArray.replace("]", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void GenerateQr() {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // Encodes StrArray as a 400×400 pixel QR matrix; a WriterException is logged,
                // leaving the image and Qrcode unchanged.
                BitMatrix bitMatrix = multiFormatWriter.encode(StrArray, BarcodeFormat.QR_CODE, 400, 400);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                Qrimage.setImageBitmap(bitmap);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The on-screen bitmap stays uncompressed. Only the upload copy is a quality-20
                // JPEG, Base64-encoded without line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                 Qrcode = Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
            } catch (WriterException e) {
                e.printStackTrace();
            }
    }
}
