/*
 * Computes SHA-1 digests of strings as upper-case hexadecimal text. SHA1 hashes the string's UTF-8
 * bytes and passes the digest to toHex, which writes two characters per byte through appendHex, so
 * a 20-byte digest becomes 40 characters. SHA1 returns null when the algorithm or the encoding is
 * unavailable.
 */
package de.jalviria.android.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security
{
    private static final String HEX = "0123456789ABCDEF";

    public static String SHA1(String text)
    {
        try
        {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("UTF-8"), 0, text.length());
            byte[] sha1hash = md.digest();
            return toHex(sha1hash);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String toHex(byte[] raw)
    {
        // Null input gives an empty string rather than an exception.
        if (raw == null)
        {
            return "";
        }
        final StringBuffer hex = new StringBuffer( 2 * raw.length );
        for ( final byte b : raw )
        {
            appendHex(hex, b);
        }
        return hex.toString();
    }

    //used by toHex
    private static void appendHex(StringBuffer sb, byte b)
    {
        // Writes the high nibble first. The & 0x0f masks off the sign bits that shifting a
        // negative byte brings in, so byte -1 gives "FF" and byte 10 gives "0A".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }
}
