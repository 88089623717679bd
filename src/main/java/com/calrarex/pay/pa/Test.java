/*
 * Runs an AESUtils round trip on a mixed Chinese and ASCII string, printing the encrypted text and
 * then the decrypted result.
 */
package com.calrarex.pay.pa;

import com.calrarex.pay.pa.Utile.AESUtils;

public class Test {
    public static void main(String[] arg){
        String s = AESUtils.encrypt("拉萨看见了圣诞节dskdskdsklsdfgsdf");
        System.out.println(s);
        String decrypted = AESUtils.decrypt(s);
        System.out.println(decrypted);
    }
}
