/*
 * Appends one message to a request log file under external storage on its own thread.
 */
package com.zendatro.API;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogStoreThread extends Thread {
    private String message;
    /**
     * Must be called before start(); run reads the message once, and a Thread starts only once, so
     * each entry needs a new instance.
     */
    public void setLogMsg(String msg){
        message = msg;
    }
    @Override
    public void run() {
        super.run();
        File sdcardFile = null;
        FileOutputStream out = null;
        String path = Environment.getExternalStorageDirectory() + "/BangBangBear/log/";
        sdcardFile = new File(path);
        if (!sdcardFile.exists()) {
            // The result of mkdirs is not checked; if the folder still does not exist, opening the
            // file throws FileNotFoundException, which is printed.
            sdcardFile.mkdirs();
        }
        try {
            // The true flag opens in append mode; no separator is added, so entries run together
            // unless each message ends with its own newline.
            out = new FileOutputStream(new File(sdcardFile, "requestLogs.txt"), true);

            byte[] bytes = message.getBytes();
            out.write(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
