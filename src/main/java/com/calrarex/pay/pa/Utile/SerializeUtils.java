/*
 * Stores the account map and the SdkMainBean list as text. Each is written with ObjectOutputStream
 * and the bytes are Base64 encoded; reading reverses both steps. The typed methods only cast, so
 * reading a list's text as accounts throws ClassCastException there, while element types are not
 * checked until the entries are used.
 */
package com.calrarex.pay.pa.Utile;

import android.util.Base64;

import com.calrarex.pay.pa.dto.AccountBean;
import com.calrarex.pay.pa.dto.SdkMainBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;

/** Java object serialization to a Base64 String and back; an empty String reads as null. */
public class SerializeUtils {

    public static String serializeAccount(Map<String, AccountBean> accounts) throws IOException {
        return serialize(accounts);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, AccountBean> deSerializationAccount(String str) throws IOException, ClassNotFoundException {
        return (Map<String, AccountBean>) deSerialize(str);
    }

    public static String serializeList(List<SdkMainBean> list) throws IOException {
        return serialize(list);
    }

    @SuppressWarnings("unchecked")
    public static List<SdkMainBean> deSerializeList(String str) throws IOException, ClassNotFoundException {
        return (List<SdkMainBean>) deSerialize(str);
    }

    private static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The value and every object it reaches must be Serializable, else writeObject throws
        // NotSerializableException.
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(obj);
        } finally {
            // Closing flushes the object stream's buffered bytes into bytes; reading bytes before
            // the close could miss the tail.
            out.close();
        }
        // NO_WRAP keeps the text on one line, and deSerialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Object deSerialize(String str) throws IOException, ClassNotFoundException {
        if (str == null || str.length() == 0) {
            return null;
        }
        byte[] data;
        try {
            // Base64.decode reports malformed input with IllegalArgumentException; rewrapping it
            // keeps IOException and ClassNotFoundException as the only declared failures.
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("not a serialized value", e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            // Reading needs the same classes, with compatible serial versions, to be present as
            // when the value was written.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
