/*
 * Keeps one text value, the connection address, in the app-private file connection.txt.
 * writeToFile replaces the file's whole contents. readFromFile returns those contents, or an empty
 * string when the file cannot be opened or read.
 */
package com.example.dinosoft.resposgarson.contants;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper {

    static String fileName = "connection.txt";

    public static String readFromFile(Context context) {
        StringBuilder text = new StringBuilder();
        try {
            InputStreamReader is = new InputStreamReader(context.openFileInput(fileName));
            char[] buffer = new char[256];
            // read returns -1 at end of stream, which ends the loop, and each pass appends only
            // the n chars it filled.
            for (int n; (n = is.read(buffer)) > 0; )
                text.append(buffer, 0, n);
            is.close();
        } catch (Exception e) {
            // Nothing saved yet: the callers get an empty address.
            return "";
        }
        return text.toString();
    }

    public static void writeToFile(String data, Context context) {
        try {
            // MODE_PRIVATE truncates an existing file, so each save replaces the old value instead
            // of appending to it.
            OutputStreamWriter os = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            os.write(data);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
