/*
 * Checks that MyRSAUtils.main prints a working RSA key pair: a public-key line and a private-key
 * line, each Base64 text after its label.
 */
package com.synovan.xlzr.g.jy.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class MyRSAUtilsTest {

    @Test
    public void mainPrintsAKeyPairThatWorks() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is captured as UTF-8 so the labelled lines can be parsed, and the
        // finally block restores the real stream even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            MyRSAUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The first printed line must hold an X.509 public key with a 2048-bit modulus, and the
        // second must hold a PKCS#8 private key, each after its label.
        String[] lines = printed.toString("UTF-8").trim().split("\n");
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        PublicKey publicKey = rsa.generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(lines[0].substring("公钥:".length()))));
        assertEquals(2048, ((RSAPublicKey) publicKey).getModulus().bitLength());
        PrivateKey privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.decodeBase64(lines[1].substring("私钥:".length()))));

        // Round-trips a message both ways with PKCS#1 padding: public-encrypt then
        // private-decrypt, and private-encrypt then public-decrypt, so each key must match the
        // other.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] sealed = cipher.doFinal("order 1001".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        assertEquals("order 1001", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        sealed = cipher.doFinal("order 1001".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        assertEquals("order 1001", new String(cipher.doFinal(sealed), StandardCharsets.UTF_8));
    }
}
