/*
 * One shared instance holds the preferences file, an encrypt flag and a passphrase. init must run
 * first; until then reads give null and writes are dropped. setEncrypt may run before or after
 * init and affects only later writes. putString marks encrypted values with a prefix, and
 * getString decrypts any value carrying it regardless of the current flag, so plain and encrypted
 * values can sit in the same file.
 */
package com.hikvision.cloud.sdk.util.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.hikvision.cloud.sdk.util.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK的SharedPreferences。开启加密后，值以AES（密钥为key的SHA-256）加密、Base64保存，读取时解密。
 * init之前读取返回null，写入不做处理。
 */
public class SPHelper {

    private static final String SP_NAME = "hik_cloud_open_sdk";

    /** 加密保存的值带此前缀，读取时据此解密*/
    private static final String ENCRYPT_PREFIX = "enc:";

    /**
     * Created on the first getInstance call; the synchronized second check keeps two racing
     * threads from each creating one.
     */
    private static SPHelper mInstance;

    private SharedPreferences mSharedPreferences;

    private volatile boolean mEncrypt = false;

    /**
     * Read by putString and decrypt; volatile, so a setEncrypt on one thread is seen by reads and
     * writes on another.
     */
    private volatile String mKey;

    public static SPHelper getInstance() {
        if (mInstance == null) {
            synchronized (SPHelper.class) {
                if (mInstance == null) {
                    mInstance = new SPHelper();
                }
            }
        }
        return mInstance;
    }

    private SPHelper() {
    }

    /**
     * @param isDebug 调试模式下打印存储位置
     */
    public void init(Context context, boolean isDebug) {
        // The file is looked up by its fixed name, so a second init opens the same file and stored
        // values survive.
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (isDebug) {
            LogUtils.deBug("SharedPreferences: " + SP_NAME + ", encrypt: " + mEncrypt);
        }
    }

    /**
     * 设置持久化数据是否加密保存
     */
    public void setEncrypt(boolean isEncrypt, String key) {
        mEncrypt = isEncrypt;
        mKey = key;
    }

    public void putString(String key, String value) {
        if (mSharedPreferences == null) {
            return;
        }
        // Encryption needs both the flag and a non-empty passphrase; with the flag on but no
        // passphrase the value is stored plain. A null value is passed on as null, which
        // SharedPreferences treats as removing the key.
        if (value != null && mEncrypt && !TextUtils.isEmpty(mKey)) {
            value = ENCRYPT_PREFIX + encrypt(value);
        }
        // commit writes to storage before returning rather than in the background.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public String getString(String key) {
        if (mSharedPreferences == null) {
            return null;
        }
        String value = mSharedPreferences.getString(key, null);
        // The stored prefix alone decides decryption, so values written while encryption was on
        // can still be read after it is turned off, as long as a passphrase is still set.
        if (value != null && value.startsWith(ENCRYPT_PREFIX)) {
            return decrypt(value.substring(ENCRYPT_PREFIX.length()));
        }
        return value;
    }

    public void clearSharedPreferences() {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().clear().commit();
        }
    }

    /**
     * 随机IV放在密文之前
     */
    private String encrypt(String value) {
        try {
            // Each write uses a fresh random 16-byte IV, so the same value encrypts differently
            // every time; the IV goes in front of the ciphertext so decrypt can recover it.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Failures are rethrown unchecked, so putString throws instead of storing anything.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 没有密钥或密钥不对时返回null
     */
    private String decrypt(String value) {
        if (TextUtils.isEmpty(mKey)) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 decoded bytes are the IV and the rest is ciphertext, matching encrypt's
            // layout; input that is too short or a padding failure from a wrong passphrase ends in
            // the catch and yields null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.error("decrypt failed: " + e.getMessage());
            return null;
        }
    }

    private SecretKeySpec secretKey() throws Exception {
        // SHA-256 gives 32 bytes, so the AES key is 256-bit whatever the passphrase length, and
        // the same passphrase always yields the same key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(mKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
