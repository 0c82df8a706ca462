/*
 * Shows the logged-in customer's profile as returned by a server, and lets the customer replace
 * the profile photo. onCreate wires the views and, when a connection is available, runs
 * ProfileAsyn. ProfileAsyn posts the id, imei and token as JSON; parse stores the reply in
 * activity fields, and onPostExecute copies those fields into the TextViews and loads the photo
 * URL with Glide. Tapping the photo opens a camera/gallery chooser, and onActivityResult turns the
 * result into a Base64 JPEG in image_str. ProfilepicAsyn then posts that string and restarts the
 * activity when the server answers OK. Both tasks share the Progressbar singleton: they show it in
 * onPreExecute and dismiss it in onPostExecute.
 */
package isdo.cashlessatm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity{
    SessionManager manager;
    CheckInternetConnnection Connection;
    boolean connected;
    ActivityHandler activityHandler;
    Progressbar progress;
    SpannableStringBuilder ssbuilder;
    /**
     * status2, Error_code and Messagetext are written by parse, and status3 by parsePicUpload, on
     * the background thread; onPostExecute reads them later. A reply that fails to parse leaves
     * whatever an earlier call stored, or null, which is why they are compared as
     * "OK".equalsIgnoreCase(field).
     */
    String status,Strid,status2,Error_code,status3,Messagetext;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Assigned in ProfileAsyn.doInBackground; if building the JSON throws, it keeps its previous
     * value.
     */
    RequestBody postBody;
    TextView Name,Sponsorid,Account,Contact,DOB,Email;
    /**
     * Copied out of a successful profile reply by parse; Image holds the photo URL handed to
     * Glide.
     */
    String StrSponsorid,StrAccount,StrName,StrDOB,StrContact,StrEmail,Image;
    ImageView Profileic,Edit;
    private Bitmap bitmap;
    /**
     * Base64 JPEG of the chosen photo; the camera branch uploads only once this is non-empty.
     */
    String image_str="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addContentView(R.layout.activity_profile);
        Title.setText("User Profile");
        manager=new SessionManager();
        Connection=new CheckInternetConnnection(this);
        activityHandler=new ActivityHandler(this);
        progress=Progressbar.getInstance();
        Strid=manager.getCustId(ProfileActivity.this,"custid");
        Profileic=findViewById(R.id.profile_photo);
        Sponsorid=findViewById(R.id.sponsorid);
        Account=findViewById(R.id.account);
        Name=findViewById(R.id.name);
        DOB=findViewById(R.id.dob);
        Contact=findViewById(R.id.contact);
        Email=findViewById(R.id.email);
        Edit=findViewById(R.id.editprofile);
        Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(ProfileActivity.this,EditProfile.class);
                startActivity(in);
                // finish removes this screen from the back stack, so EditProfile replaces it
                // rather than sitting on top of it.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        Profileic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        // The profile is fetched only when the connection check passes; otherwise activityHandler
        // shows a message dialog.
        connected=Connection.Checkconnection();
        if(connected){
            new ProfileAsyn().execute();
        }else{
            activityHandler.DismissDialog(ProfileActivity.this,"No internet Connection");
        }
    }
    private void selectImage() {
        // The labels double as identifiers: onClick compares the tapped label's text, so renaming
        // one means changing its equals check too.
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                   Intent takePicture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                   // Request code 1 marks a camera result in onActivityResult and 2 marks a
                   // gallery pick.
                   startActivityForResult(takePicture, 1);
                }
                else if (options[item].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto , 2);
                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
              // A capture intent with no output URI returns only a small thumbnail Bitmap in the
              // "data" extra.
              Bitmap btmap = (Bitmap) data.getExtras().get("data");
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              // JPEG quality 20 (on the 0–100 scale) keeps the form field small; NO_WRAP keeps the
              // Base64 text on one line without line breaks.
              btmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
              image_str = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
              if(!image_str.equals("")){
                  new ProfilepicAsyn().execute();
              }
        }else if(requestCode==2 && resultCode==RESULT_OK) {
            if (data != null && data.getData() != null) {
                 Uri path = data.getData();
                try {
                        // The gallery branch decodes the full-size image from its content URI; an
                        // IOException is logged and nothing is uploaded.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                        image_str = Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
                        if(!path.equals("")){
                            new ProfilepicAsyn().execute();
                        }
                  } catch (IOException e) {
                       e.printStackTrace();
                  }
            }
        }
    }
    /**
     * Uploads image_str as the "image" form field alongside Custid. The returned status "1" only
     * means a reply body was read and "0" means an IOException; the server's own verdict goes into
     * status3.
     */
    private class ProfilepicAsyn extends AsyncTask<String, Void, String> {
         private String status = "0";
        private  String our_response;
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(ProfileActivity.this,"Please wait....");
        }
        @Override
        protected String doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("Custid",manager.getCustId(ProfileActivity.this,"custid"))
                        .add("image",image_str);
                RequestBody postBody = formBuilder.build();
                Request request = new Request.Builder()
                        .url("https://payments.example/apisevices1/update_Pic.php")
                        .post(postBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    our_response = response.body().string().trim();
                    status = "1";
                    response.body().close();
                    // Parsing runs here on the background thread, so status3 is set before
                    // onPostExecute reads it.
                    parsePicUpload(our_response);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    status = "0";
                }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success needs both a read reply and error "OK", ignoring case. Starting a fresh
            // ProfileActivity and finishing this one reruns ProfileAsyn, which fetches the new
            // photo.
            if (result.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status3)) {
                 Toast.makeText(ProfileActivity.this,"Profile Image Upload Successfully",Toast.LENGTH_SHORT).show();
                 Intent in = new Intent(ProfileActivity.this, ProfileActivity.class);
                 startActivity(in);
                 finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if(result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status3)){
            } else if(result.equalsIgnoreCase("1") && "FAILED".equalsIgnoreCase(status3)){
            } else if (result.equalsIgnoreCase("0")) {
                Toast.makeText(ProfileActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();
            }
            // Reached on every outcome, so the dialog shown in onPreExecute always gets a dismiss
            // call.
            progress.dismiss();
        }
    }
    /**
     * Fetches the profile: the result is "1" when a reply body was read, and the parsed fields
     * carry the server's verdict.
     */
    private class ProfileAsyn extends AsyncTask<String, Void, String> {

        private String status = "0";
        private  String our_response;
        @Override
        protected void onPreExecute() {
            progress.ShowProgressbar(ProfileActivity.this,"Please wait....");
        }
        @Override
        protected String doInBackground(String... params) {
            try{
                JSONObject jTrans = new JSONObject();
                jTrans.put("id",manager.getCustId(ProfileActivity.this,"custid"));
                jTrans.put("imei", manager.getIMEI(ProfileActivity.this,"imei"));
                jTrans.put("token", manager.getToken(ProfileActivity.this,"token"));
                // The body is a JSON object {"id","imei","token"} built from values stored by
                // SessionManager.
                postBody = RequestBody.create(JSON, jTrans.toString());
            } catch (JSONException e) {
            }
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // Timeouts are 10 s for connect and write and 20 s for read; an expired timeout is an
            // IOException and so yields status "0".
            b.connectTimeout(10, TimeUnit.SECONDS);
            b.writeTimeout(10, TimeUnit.SECONDS);
            b.readTimeout(20, TimeUnit.SECONDS);
            OkHttpClient client = b.build();

            Request request = new Request.Builder()
                    .url("https://payments.example/apisevices1/cust_Profile.php")
                    .post(postBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                our_response = response.body().string().trim();
                status = "1";
                response.body().close();
                // Fills status2, Error_code, Messagetext and, on success, the Str fields before
                // onPostExecute runs.
                parse(our_response);
            } catch (IOException ex) {
                ex.printStackTrace();
                status = "0";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
             try{
                 // Requires a read reply, error "OK" and error_code "200" together; this is the
                 // same condition under which parse filled the Str fields.
                 if (result.equalsIgnoreCase("1") && "OK".equalsIgnoreCase(status2) && "200".equalsIgnoreCase(Error_code)) {
                     Sponsorid.setText(StrSponsorid);
                     Account.setText(StrAccount);
                     Name.setText(StrName);
                     DOB.setText(StrDOB);
                     Contact.setText(StrContact);
                     Email.setText(StrEmail);
                     // Glide is skipped when the URL equals that fixed folder address exactly,
                     // with no file name after the slash. DiskCacheStrategy.NONE stops a replaced
                     // photo at the same URL from being served from the disk cache.
                     if(!Image.equalsIgnoreCase("http://payments.example/apisevices1/Custpic/")){
                         Glide.with(ProfileActivity.this).load(Image).diskCacheStrategy(DiskCacheStrategy.NONE).into(Profileic);
                     }
                 } else if(result.equalsIgnoreCase("1") && "FAIL".equalsIgnoreCase(status2) && ("101".equalsIgnoreCase(Error_code) || "102".equalsIgnoreCase(Error_code))){
                      Toast.makeText(ProfileActivity.this,Messagetext,Toast.LENGTH_SHORT).show();
                 } else if (result.equalsIgnoreCase("0")) {
                     Toast.makeText(ProfileActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();
                 }
                 progress.dismiss();
             }catch (Exception e){
                 e.printStackTrace();
             }
        }
    }
    /**
     * error, error_code and Message are read first with getString, which throws if a key is
     * missing and skips the rest. The profile fields are read only for OK/200, so a failed reply
     * leaves the earlier values in place.
     */
    public void parse(String response) {
        if (response != null) {
            try {
                JSONObject jObject;
                jObject = new JSONObject(response);
               status2 = jObject.getString("error");
                Error_code = jObject.getString("error_code");
                Messagetext = jObject.getString("Message");
                if (status2.equalsIgnoreCase("OK") && Error_code.equalsIgnoreCase("200")) {
                    StrSponsorid = jObject.getString("sponsorid");
                    StrAccount = jObject.getString("custac");
                    StrName = jObject.getString("name");
                    StrDOB = jObject.getString("dob");
                    StrContact = jObject.getString("contact");
                    StrEmail = jObject.getString("email");
                    Image = jObject.getString("image");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only the "error" key is read; a reply that is not JSON, or lacks the key, leaves status3
     * unchanged.
     */
    public void parsePicUpload(String response) {
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                status3 = jObject.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
