/*
 * Login screen: the digit buttons build a numeric password, and the logo button sends it to the
 * server whose host is read through FileHelper. On creation, if a host is saved, two background
 * tasks start: one downloads a logo image into the logo button, and the other calls the server's
 * connection endpoint and shows a toast when the reply is empty. A successful login passes the
 * returned user details as extras to TableActivity and closes this screen. The fields below are
 * shared between the UI callbacks and the AsyncTask subclasses, whose doInBackground methods write
 * them from worker threads.
 */
package com.example.dinosoft.resposgarson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.dinosoft.resposgarson.Model.AutoritiesModel;
import com.example.dinosoft.resposgarson.contants.FileHelper;
import com.example.dinosoft.resposgarson.util.JSONHttpClient;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends Activity {
    private ImageView btn;
    private Button btn0,btnClear;
    private ImageView btnLogo;
    private ImageView setting;
    String personalId = "0";
    String passText = "";
    /**
     * pers holds the PersonalId from the last login reply; 0 means failure, and TableActivity
     * opens only when it is non-zero.
     */
    int pers=0;int userGroupId=0;
    String connection;
    AutoritiesModel loginModel;
    /**
     * These are copied from the login reply, so BranchCode keeps its initial 01 only until a reply
     * replaces it, possibly with null.
     */
    boolean isPersonCount = false;
    String PosLocation ="";
    String BranchCode = "01";

    String conIp = "";
    String conName="";

    public String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "//dinoTutorial";
    /**
     * The ten digit buttons share this listener. It appends the pressed button's label to both the
     * EditText and passText, so the two stay equal: with 12 shown, pressing 3 gives 123 in both.
     */
    private View.OnClickListener getBtnText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Editable pass_text1 = pass_text.getText();
            Button btn = (Button) v;
            pass_text.setText(pass_text1 + btn.getText().toString());
            passText = pass_text1 + btn.getText().toString();
        }
    };

    private EditText pass_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btn0=findViewById(R.id.btn0);
        btn0.setOnClickListener(getBtnText);
        Button btn1=findViewById(R.id.btn1);
        btn1.setOnClickListener(getBtnText);
        Button btn2=findViewById(R.id.btn2);
        btn2.setOnClickListener(getBtnText);
        Button btn3=findViewById(R.id.btn3);
        btn3.setOnClickListener(getBtnText);
        Button btn4=findViewById(R.id.btn4);
        btn4.setOnClickListener(getBtnText);
        Button btn5=findViewById(R.id.btn5);
        btn5.setOnClickListener(getBtnText);
        Button btn6=findViewById(R.id.btn6);
        btn6.setOnClickListener(getBtnText);
        Button btn7=findViewById(R.id.btn7);
        btn7.setOnClickListener(getBtnText);
        Button btn8=findViewById(R.id.btn8);
        btn8.setOnClickListener(getBtnText);
        Button btn9=findViewById(R.id.btn9);
        btn9.setOnClickListener(getBtnText);
        setting = findViewById(R.id.setting);
        // The activity finishes before SettingActivity starts, so this screen is not kept;
        // SettingActivity comes back by starting a new MainActivity.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                finish();
                startActivity(intent);
            }
        });
        pass_text = findViewById(R.id.textPassword);
        // Starting empty keeps the field in step with passText, which also starts empty.
        pass_text.setText("");
        btnLogo = findViewById(R.id.logoButton);
        btnClear = findViewById(R.id.btnClear);
        // Both copies of the password are cleared together so the next login does not send stale
        // digits.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pass_text.setText("");
                passText = "";
            }
        });
        // Login runs off the UI thread in LoadAllUsers, which sends the current passText.
        btnLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadAllUsers().execute();
            }
        });
        btn = findViewById(R.id.powerButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit is confirmed through dialogClickListener, which onBackPressed also uses.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Uygulama kapatılacak.Emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                        .setNegativeButton("Hayır", dialogClickListener).show();
            }
        });
        // A null value, an empty value and the literal text null all mean no server is configured;
        // in that case neither the logo download nor the connection test runs.
        conName = FileHelper.readFromFile(this);
        if(conName!=null && !conName.isEmpty() && !conName.equals("null")) {
            conIp = "http://"+FileHelper.readFromFile(this);
            // The logo is requested from conIp plus /img/respos.png, and it replaces the logo
            // button's image when the request returns.
            new DownLoadImageTask(btnLogo).execute(conIp+"/img/respos.png");
            //veritabanı bağlantısı test edilir
            new Connection().execute();
        }
    }
    /**
     * The positive choice finishes the activity and then ends the whole process with
     * System.exit(0). The negative choice only lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    System.exit(0);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
    /**
     * Back does not leave directly; it shows the same confirmation as the power button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Uygulama kapatılacak.Emin misiniz?").setPositiveButton("Evet", dialogClickListener)
                .setNegativeButton("Hayır", dialogClickListener).show();
    }
    /* Set Logo */
    public class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used. Any failure while opening or decoding is printed and
            // leaves logo null.
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try (InputStream is = new URL(urlOfImage).openStream()) {
                //decode
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        /*
         * onPostExecute(Result) Runs on the UI thread after doInBackground(Params...).
         * The specified result is the value returned by doInBackground(Params...).
         * This method won't be invoked if the task was cancelled.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result from a failed download clears the ImageView's image.
            imageView.setImageBitmap(result);
        }
    }
    /* Login */
    class LoadAllUsers extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            // The password is sent as a single pass parameter, and the reply is built into an
            // AutoritiesModel.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            BasicNameValuePair pass = new BasicNameValuePair("pass", passText);
            params.add(pass);
            JSONHttpClient jsonhttpclient= new JSONHttpClient();
            // This is the same host check as in onCreate. Without a host, pers is reset to 0 so
            // that onPostExecute shows the failure toast.
            if(conName!=null && !conName.isEmpty() && !conName.equals("null")) {
                loginModel = jsonhttpclient.Get(conIp+"/Android/Login", params, AutoritiesModel.class);
                if (loginModel!=null) {
                    pers = loginModel.getPersonalId();
                    // getUserGroupId parses text, so a reply with a null or non-numeric
                    // UserGroupId throws NumberFormatException here on the worker thread.
                    userGroupId = loginModel.getUserGroupId();
                    PosLocation = loginModel.PosLocation;
                    isPersonCount = loginModel.IsPersonCount;
                    BranchCode = loginModel.BranchCode;
                } else {
                    // A null reply also counts as failure. pers must be reset because the field
                    // keeps its value from earlier attempts.
                    pers=0;
                }
            }
            else {
                pers=0;
            }
            return null;
        }
        protected void onPostExecute(String file_url) {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
            // once.
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A reply whose PersonalId is 0 is treated like no reply. Every extra is
                    // passed as a String except isPersonCount, which is a boolean.
                    if (pers != 0) {
                        Intent intent = new Intent(getApplicationContext(), TableActivity.class);
                        intent.putExtra("personalId", String.valueOf(pers));
                        intent.putExtra("userGroupId", String.valueOf(userGroupId));
                        intent.putExtra("userName", String.valueOf(loginModel.getName()));
                        intent.putExtra("PosLocation", String.valueOf(loginModel.PosLocation));
                        intent.putExtra("BranchCode", String.valueOf(loginModel.BranchCode));
                        intent.putExtra("isPersonCount", isPersonCount);
                        // The login screen is finished before TableActivity starts, so it is not
                        // kept.
                        finish();
                        startActivity(intent);
                    } else {
                        // On failure the typed password is wiped from both the field and passText.
                        pass_text.setText("");
                        passText = "";
                        Context context = getApplicationContext();
                        String text = "Lütfen Ayarlarınızı Kontrol Ediniz!";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }});
        }
    }
    /* Bağlantı Testi */
    class Connection extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... args) {
            // The connection test sends no parameters and asks for the reply as a String, which is
            // stored in the shared connection field.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            JSONHttpClient jsonhttpclient = new JSONHttpClient();
            connection = jsonhttpclient.Get(conIp+"/Android/Connection", params, String.class);
            return null;
        }
        protected void onPostExecute(String file_url) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A null reply, an empty reply and the literal text null all count as no
                    // database connection.
                    if (connection==null || connection.isEmpty() || connection.equals("null")) {
                        Context context = getApplicationContext();
                        String text = "Veritabanı Bağlantısı Kurulamadı!";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                    }
                }});
        }
    }
}
