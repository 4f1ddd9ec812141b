package gg.draretix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class CrypterTest {
    @Test
    void decryptUndoesEncryptOfAnAddress() throws Exception {
        String address = "http://localhost:18080/upload";
        String sent = new Crypter().encrypt(address);
        assertNotEquals(address, sent);
        assertEquals("Zmfi", sent.substring(0, 4), "14 off the even bytes, 7 off the odd ones");
        assertEquals(address, new Crypter().decrypt(sent));
    }
}
