/*
 * Settings screen for the server host. On creation it fills the text box with whatever
 * FileHelper.readFromFile returns. The save button writes the box's text back through
 * FileHelper.writeToFile and starts a fresh MainActivity, which reads the same store when it is
 * created. SaveFile is a second way to save: it writes the text straight into a private app file
 * of the given name.
 */
package com.example.dinosoft.resposgarson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.dinosoft.resposgarson.contants.FileHelper;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class SettingActivity extends Activity {
    private EditText text;
    private Button btn;
    Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        text = findViewById(R.id.myInputText);
        btn = findViewById(R.id.saveExternalStorage);
        // The application context is kept for the FileHelper read and write calls.
        this.context = getApplicationContext();
        String readFile = FileHelper.readFromFile(context);
        text.setText(readFile);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is saved before MainActivity starts, so its onCreate sees the new host.
                // This activity does not call finish() here.
                FileHelper.writeToFile(text.getText().toString(), context);
                text.setText("");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name. The field is cleared and MainActivity
     * started only if the write succeeds; on an exception only the stack trace is printed. The
     * return value is always an empty string.
     */
    public String SaveFile(String FILENAME) {
        try (FileOutputStream fos = openFileOutput(FILENAME, MODE_PRIVATE);
             OutputStreamWriter os = new OutputStreamWriter(fos)) {
            os.write(text.getText().toString());
            os.flush();
            text.setText("");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
