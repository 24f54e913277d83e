/*
 * Returns the SHA-1 of a file's whole contents as lowercase hex, reading it in 1 KB chunks, or an
 * empty string if anything fails.
 */
package com.game.app;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.security.MessageDigest;

public class FileHasher {
    public static String computeSha1(FileHandle handle) {
        String ret = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            InputStream input = handle.read();

            byte[] buffer = new byte[1024];

            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
            input.close();
            byte[] hash = digest.digest();

            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits, so dropping the first keeps leading zeros:
                // byte 0x0A gives "10a" and then "0a"; byte -1 masks to 0xFF and gives "ff".
                sb.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
            };
            return sb.toString();
        } catch (Exception e) {
        }
        return ret;
    }
}
