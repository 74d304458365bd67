/*
 * Encrypts and decrypts strings and byte buffers with javax.crypto ciphers whose transformation
 * names, algorithm name, key prefix and charset names come from the table z built by the static
 * initializer. a(String,String) and b(String,String) are a matched pair that share a 16-character
 * key, which also serves as the IV, with Base64 text on the outside. a(byte[],int) keeps a 24-byte
 * header, encrypts the remaining bytes under a key that a(long) derives from a seed, and rewrites
 * the header's first two bytes. That seed comes from cn.jiguang.c.a.a.s() or from b, which a(int)
 * must set beforehand, and each derivation also caches its key in a_3.
 */
package cn.jiguang.c.f.a;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class a {

    /**
     * Seven entries are filled in index order by the static initializer. Below, z[0], z[3] and
     * z[5] are passed to Cipher.getInstance, z[1] to SecretKeySpec, z[2] is prepended to the seed,
     * and z[4] and z[6] are used as charset names.
     */
    private static final String[] z;
    /**
     * Key string most recently produced by a(long), exposed through a().
     */
    private static String a_3;
    /**
     * Seed that a(byte[],int) uses when type is 0; it is set only through a(int).
     */
    private static int b;

    // Decodes the XOR-masked string table
    static {
        String[] array = new String[7];
        int i = -1;
        String str = "";
        int j = 0;
        // Each pass of the outer loop decodes the current str and stores it at array[j], while i
        // selects which slot and state come next.
        outer:
        while (true) {
            char[] charArr = str.toCharArray();
            int i2 = 0;
            boolean decode = false;
            int length = charArr.length;
            if (length <= 1) {
                decode = true;
            }
            while (true) {
                if (decode) {
                    int i3 = i2;
                    while (true) {
                        int mask;
                        // The mask repeats every five character positions, so positions 0 and 5
                        // both use 127 and position 1 uses 2.
                        switch (i3 % 5) {
                            case 0:
                                mask = 127;
                                break;
                            case 1:
                                mask = 2;
                                break;
                            case 2:
                                mask = 116;
                                break;
                            case 3:
                                mask = 89;
                                break;
                            default:
                                mask = 99;
                                break;
                        }
                        charArr[i2] = (char) (charArr[i2] ^ mask);
                        i3++;
                        // The inner pass breaks after one character, so each pass XORs exactly one
                        // position and i2 then advances by one.
                        if (length != 0) {
                            break;
                        }
                        i2 = length;
                    }
                    i2 = i3;
                    decode = false;
                } else if (length <= i2) {
                    String intern = new String(charArr).intern();
                    int i4;
                    // State i goes -1, 0 to 5: the default case fills array[0], cases 0 to 4 fill
                    // array[1] to array[5], and case 5 fills array[6] and ends the loop.
                    switch (i) {
                        case 0:
                            array[j] = intern;
                            str = "";
                            i4 = 1;
                            j = 2;
                            break;
                        case 1:
                            array[j] = intern;
                            str = "";
                            i4 = 2;
                            j = 3;
                            break;
                        case 2:
                            array[j] = intern;
                            str = "";
                            i4 = 3;
                            j = 4;
                            break;
                        case 3:
                            array[j] = intern;
                            str = "";
                            i4 = 4;
                            j = 5;
                            break;
                        case 4:
                            array[j] = intern;
                            i4 = 5;
                            str = "";
                            j = 6;
                            break;
                        case 5:
                            array[j] = intern;
                            break outer;
                        default:
                            array[j] = intern;
                            str = "";
                            i4 = 0;
                            j = 1;
                            break;
                    }
                    i = i4;
                    break;
                } else {
                    decode = true;
                }
            }
        }
        z = array;
        a_3 = "";
        b = 0;
    }

    public static String a() {
        return a_3;
    }

    // Derives the key string from the given seed
    private static String a(long paramLong) {
        String deriveString = String.valueOf(paramLong);
        int i2 = deriveString.length();
        int i3 = 8;
        long i4 = 74;
        // Only the last decimal digit selects the pair. For 1234, "34" gives 34 % 10 = 4. A
        // negative seed such as -5 keeps "-5", giving -5, so like digit 0 it falls to the defaults
        // 8 and 74.
        if (i2 >= 2) {
            deriveString = deriveString.substring(i2 - 2, i2);
        }

        int i = Integer.parseInt(deriveString) % 10;

        switch (i) {
            case 1:
                i3 = 5;
                i4 = 88;
                break;
            case 2:
                i3 = 23;
                i4 = 15;
                break;
            case 3:
                i3 = 3;
                i4 = 73;
                break;
            case 4:
                i3 = 13;
                i4 = 96;
                break;
            case 5:
                i3 = 17;
                i4 = 49;
                break;
            case 6:
                i3 = 7;
                i4 = 68;
                break;
            case 7:
                i3 = 31;
                i4 = 39;
                break;
            case 8:
                i3 = 29;
                i4 = 41;
                break;
            case 9:
                i3 = 37;
                i4 = 91;
                break;
        }
        // For 1234: 1234 % 96 = 82, plus 13 * 1234 = 16042, gives 16124. Large seeds wrap silently
        // on long overflow.
        paramLong = (paramLong % i4) + (i3 * paramLong);

        // The z[2] prefix plus the decimal result is passed through cn.jiguang.f.a.a, and that
        // output is both cached in a_3 and returned.
        return a_3 = cn.jiguang.f.a.a(new StringBuilder().append(z[2])
                .append(String.valueOf(paramLong)).toString());
    }

    public static String a(String context, String key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only a key of exactly 16 chars is accepted; any other length returns null, and a null
        // key throws NullPointerException.
        if (key.length() != 16) {
            return null;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), z[1]);
        Cipher cipher = Cipher.getInstance(z[0]);
        // The key bytes double as the IV, so b(String,String) needs the same key to reverse this.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(key.getBytes()));
        // Flag 2 is Base64.NO_WRAP, so the output has no line breaks; b decodes it with the same
        // flag.
        return Base64.encodeToString(cipher.doFinal(context.getBytes()), 2);
    }

    public static void a(int paramInt) {
        b = paramInt;
    }

    public static byte[] a(String key, byte[] bytes) {
        byte[] result = null;
        try {
            // Decrypts with cipher z[5] and no IV parameter, with the key bytes encoded in charset
            // z[4]. A null argument also ends in null because the exception is caught.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(z[4]), z[1]);
            Cipher cipher = Cipher.getInstance(z[5]);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            result = cipher.doFinal(bytes);
        } catch (Exception e) {
            // decryption failure yields null
        }
        return result;
    }

    public static byte[] a(byte[] bytes, int type) {
        // The input needs at least 24 bytes; a shorter array makes length negative and the array
        // allocation throws.
        int length = bytes.length - 24;
        byte[] head = new byte[24];
        byte[] content = new byte[length];
        System.arraycopy(bytes, 0, head, 0, 24);
        System.arraycopy(bytes, 24, content, 0, length);
        String key = "";
        long seed;
        // Type 1 seeds from cn.jiguang.c.a.a.s(), type 0 from b, and other values skip derivation.
        // Each derivation also overwrites a_3.
        if (type == 1) {
            seed = cn.jiguang.c.a.a.s();
            key = a(seed);
        } else if (type == 0) {
            seed = a.b;
            key = a(seed);
        }

        byte[] result = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(z[4]), z[1]);
            Cipher cipher = Cipher.getInstance(z[3]);
            // Mode 1 is Cipher.ENCRYPT_MODE, and cipher z[3] runs without an IV parameter.
            cipher.init(1, secretKeySpec);
            byte[] doFinal = cipher.doFinal(content);
            int i = doFinal.length + 24;
            result = new byte[i];
            System.arraycopy(head, 0, result, 0, 24);
            System.arraycopy(doFinal, 0, result, 24, doFinal.length);
            // Bytes 0 and 1 become the total output length, big-endian, and then the top bit of
            // byte 0 is set. For example, 40 ciphertext bytes give 64, so byte 0 becomes 0x80 and
            // byte 1 becomes 64.
            result[0] = (byte) (i >>> 8 & 255);
            result[1] = (byte) (i & 255);
            result[0] = (byte) (result[0] | 128);
        } catch (Exception e) {
            // Any failure is printed, and the method returns null instead of throwing.
            e.printStackTrace();
        }
        return result;
    }

    public static String b(String content, String key) {
        // Mirrors a(String,String): a null key or a key that is not 16 chars returns null.
        if (key == null) {
            return null;
        }
        Cipher cipher;
        byte[] decode;
        try {
            if (key.length() != 16) {
                return null;
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(z[6]), z[1]);
            cipher = Cipher.getInstance(z[0]);
            // Mode 2 is Cipher.DECRYPT_MODE. The IV again comes from the key bytes, here in the
            // default charset, while the key spec uses charset z[6].
            cipher.init(2, secretKeySpec, new IvParameterSpec(key.getBytes()));
            decode = Base64.decode(content, 2);
        } catch (Exception e) {
            return null;
        }
        // Padding or block-size errors from doFinal also return null, and the plaintext is read
        // with the platform default charset.
        try {
            return new String(cipher.doFinal(decode));
        } catch (Exception e2) {
            return null;
        }
    }
}
