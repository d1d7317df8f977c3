/*
 * Drains an InputStream into a byte array, a String, or a caller's ByteArrayOutputStream. Each
 * method closes the input stream on success and returns null after printing an IOException.
 */
package com.bradanix.medicinemanager.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    public static byte[] streamToByte(InputStream is) {

        try {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readInputStreams(InputStream is){
        ByteArrayOutputStream bos  = new ByteArrayOutputStream();
        String content=null;
        byte[] buffer = new byte[1024];
        int len =0;
        try {
            // Reads up to 1024 bytes per pass and writes only the len bytes read, so a short final
            // read adds no stale buffer bytes.
            while( (len = is.read(buffer))!=-1){
                bos.write(buffer, 0, len);
            };
            bos.flush();
            // toString() decodes the bytes with the platform default charset.
            content = bos.toString();
            is.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return content;
    }

    public static ByteArrayOutputStream readInputToOutputStream(InputStream is, ByteArrayOutputStream os) {
        byte[] buffer = new byte[1024];
        int len =0;
        try {
            while( (len = is.read(buffer))!=-1){
                os.write(buffer, 0, len);
            };
            os.flush();
            is.close();

            // Returns the same stream that was passed in, with the data appended after any bytes
            // it already held; it is left open for the caller.
            return os;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
