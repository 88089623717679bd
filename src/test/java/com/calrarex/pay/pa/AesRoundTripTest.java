/*
 * Runs Test.main with System.out redirected into a UTF-8 buffer. It checks the two printed lines:
 * the first must differ from the sample text and the second must equal it.
 */
package com.calrarex.pay.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class AesRoundTripTest {
    @Test
    public void mainPrintsTheCipherTextThenTheSameTextBack() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            com.calrarex.pay.pa.Test.main(new String[0]);
        } finally {
            // Restored in finally, so a failure inside main does not leave later tests writing
            // into the buffer.
            System.setOut(out);
        }
        // \R splits on any line break, including \r\n.
        String[] lines = buffer.toString("UTF-8").split("\\R");
        assertNotEquals("拉萨看见了圣诞节dskdskdsklsdfgsdf", lines[0]);
        assertEquals("拉萨看见了圣诞节dskdskdsklsdfgsdf", lines[1]);
    }
}
