package com.fr.privilege.filter.core;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA helpers for the digital-signature privilege filter.
 */
public class RSAUtils {

    // 签名方的签名算法
    private static final String SIGN_ALGORITHM = "SHA1withRSA";

    private RSAUtils() {
    }

    /**
     * The RSA public key of that modulus and public exponent.
     */
    public static PublicKey generateRSAPublicKey(BigInteger modulus, BigInteger exponent) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
    }

    /**
     * True when sign is the signature (SHA1withRSA) of data by the key's owner.
     */
    public static boolean verify(byte[] data, byte[] sign, PublicKey key) throws Exception {
        if (sign == null) {
            return false;
        }
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sign);
    }

    /**
     * The bytes a hexadecimal string (two digits a byte, any case) stands for; null when it is
     * null, of odd length or not hexadecimal.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
