/*
 * Builds a random password by shuffling a pool of strings and cutting a prefix, retrying until it
 * holds at least one digit, one lowercase and one uppercase letter.
 */
package com.obbemex.passwalletfree;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PassGenerator {

    public static String processRandomPassword(int prefsPasswordLength, String[] letters) {
        int intDigit = 0, intAlphabetSmale = 0, intAlphabetBig = 0,
                reRandomPasswordLength = prefsPasswordLength + 4;
        String subShuffled = null;
        // Arrays.asList is backed by the array, so shuffling also reorders the caller's letters.
        List<String> listLetters = Arrays.asList(letters);
        SecureRandom random = new SecureRandom();


        // The length must be at least 3 and the pool must hold all three kinds, or this loop never
        // ends.
        while (intDigit < 1 || intAlphabetSmale < 1 || intAlphabetBig < 1) {
            // starts as null, so the joined string begins with "null"; substring(4, ...) skips it
            String shuffledString = null;
            Collections.shuffle(listLetters, random);
            for (String alpha : listLetters) {
                shuffledString = shuffledString + alpha;
            }
            subShuffled = shuffledString.substring(4, reRandomPasswordLength);

            intDigit = intAlphabetSmale = intAlphabetBig = 0;

            for (int i = 0; i < subShuffled.length(); i++) {
                if (Character.isDigit(subShuffled.charAt(i))) {
                    intDigit++;
                } else if (Character.isLowerCase(subShuffled.charAt(i))) {
                    intAlphabetSmale++;
                } else if (Character.isUpperCase(subShuffled.charAt(i))) {
                    intAlphabetBig++;
                }
            }
        }

        return subShuffled;


    }
}
