package com.selnotec.main.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.norraVik.jni.CCJNI;
import com.norraVik.jni.NetDiskJNI;
import com.selnotec.main.offlinefile.WpUrlEncryptor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ciphers as the app uses them: WriteBuffer encrypts a whole packet with its static CCJNI and
 * the reading side (NodeServerClient.getJni) decrypts it with its own CCJNI, same key, own
 * position; WpUrlEncryptor ciphers web-disk URL parameters with NetDiskJNI.
 */
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class WireCipherTest {

    private static byte[] packet(WriteBuffer wb) {
        wb.writeHeader(513, 7, 0);
        wb.writeUtf8String("密码 password");
        wb.writeInt(154);
        wb.finish();
        return Arrays.copyOf(wb.getData(), wb.getLength());
    }

    @Test
    public void packetEncryptedByWriteBufferDecryptsOnTheReadSide() {
        byte[] key = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        WriteBuffer.getCipher().SetKey(key);
        WriteBuffer.getCipher().SetIndex(0);
        CCJNI reader = new CCJNI();
        reader.SetKey(key);
        reader.SetIndex(0);

        WriteBuffer first = new WriteBuffer();
        byte[] plain = packet(first);
        first.encrypt();
        WriteBuffer second = new WriteBuffer();
        packet(second);
        second.encrypt();
        byte[] sent1 = Arrays.copyOf(first.getData(), first.getLength());
        byte[] sent2 = Arrays.copyOf(second.getData(), second.getLength());
        assertFalse(Arrays.equals(plain, sent1));
        // the stream goes on: the same packet again is ciphered differently
        assertFalse(Arrays.equals(sent1, sent2));

        // the reader may get the bytes in pieces (ReadBuffer.decryptFrom on each new read)
        reader.DecryptRange(sent1, 0, 5);
        reader.DecryptRange(sent1, 5, sent1.length - 5);
        reader.DecryptRange(sent2, 0, sent2.length);
        assertArrayEquals(plain, sent1);
        assertArrayEquals(plain, sent2);

        CCJNI otherKey = new CCJNI();
        otherKey.SetKey(new byte[] {9, 9, 9});
        byte[] sent3 = Arrays.copyOf(sent2, sent2.length);
        WriteBuffer.getCipher().SetIndex(0);
        WriteBuffer.getCipher().EncryptRange(sent3, 0, sent3.length);
        otherKey.DecryptRange(sent3, 0, sent3.length);
        assertFalse(Arrays.equals(plain, sent3));
    }

    @Test
    public void webDiskUrlParametersDecryptWithTheSameKey() {
        WpUrlEncryptor.setKey("00112233445566ff");
        String sent = WpUrlEncryptor.encryptUrlParams("42", "报告.txt");
        byte[] data = Base64.decode(sent, Base64.DEFAULT);
        assertFalse("0|42|报告.txt".equals(new String(data, StandardCharsets.UTF_8)));
        NetDiskJNI.encrypt(data, data.length);
        assertEquals("0|42|报告.txt", new String(data, StandardCharsets.UTF_8));
        // each parameter block is ciphered on its own
        assertEquals(sent, WpUrlEncryptor.encryptUrlParams("42", "报告.txt"));
    }
}
