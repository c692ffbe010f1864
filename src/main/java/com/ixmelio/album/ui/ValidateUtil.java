/*
 * Checks e-mail shape: word, dot, plus or minus characters, at sign, dotted domain ending in two
 * letters; null fails.
 */
package com.ixmelio.album.ui;

import java.util.regex.Pattern;

public class ValidateUtil {
    private static final Pattern EMAIL = Pattern
            .compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
