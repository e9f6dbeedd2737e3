/*
 * Generates a 2048-bit RSA key pair and returns its keys as Base64 strings. genKeyPair stores both
 * keys in a map under fixed string keys, and the two getters read from that map, so they need a
 * map produced by genKeyPair. main runs this chain once and prints both keys.
 */
package com.synovan.xlzr.g.jy.utils;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class MyRSAUtils {
    public static final String KEY_ALGORITHM = "RSA";     //定义非对称加密算法RSA
    private static final String PUBLIC_KEY = "JDPublicKey";

    private static final String PRIVATE_KEY = "JDPrivateKey";

    public static Map<String, Object> genKeyPair() throws Exception {
        //    生成一个非对称加密的秘钥对
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        //    初始化秘钥长度
        keyPairGen.initialize(2048);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        //    拿到密匙对中的公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
//    拿到密匙对中的私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
//开辟两位长度，放公钥和私钥，键值对保存
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }
    //  拿到私钥
    public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
        // Without this entry the key is null and getEncoded throws NullPointerException. An RSA
        // private key encodes as PKCS#8 bytes.
        Key key = (Key) keyMap.get(PRIVATE_KEY);
        return base64Encode(key.getEncoded());
    }

    //   拿到公钥
    public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
        // The public key bytes are in X.509 form before Base64 encoding.
        Key key = (Key) keyMap.get(PUBLIC_KEY);
        return base64Encode(key.getEncoded());
    }

    private static String base64Encode(byte[] data) {
        return new String(Base64.encodeBase64(data));
    }

    public static void main(String[] args) throws Exception {
        Map<String, Object> keyMap = MyRSAUtils.genKeyPair();
        System.out.println("公钥:" + MyRSAUtils.getPublicKey(keyMap));
        System.out.println("私钥:" + MyRSAUtils.getPrivateKey(keyMap));
    }


}
