package com.obbemex.passwalletfree;

public class PassUtil {

    /**
     * Replaces every character, line breaks included, with '*' and keeps the length. For example,
     * "ab\n" becomes "***", and null becomes "".
     */
    public static String hidePass(String sPass) {
        if (sPass == null) {
            sPass = "";
        } else {
            try {
                sPass = sPass.replaceAll("(?s).", "*");
            } catch (Exception e) {
            }
        }

        return sPass;
    }

    /**
     * True when a password field's text is what it shows for sPass: sPass itself when shown,
     * else its mask.
     */
    public static boolean isShownAs(CharSequence fieldText, String sPass, boolean isShowPass) {
        return fieldText.toString().equals(isShowPass ? sPass : hidePass(sPass));
    }
}
