/*
 * Boolean checks for form input: blankness, minimum lengths, email shape, and regex checks for
 * names and free text. What true means differs per method, as noted on each.
 */
package com.melvolin.celebi.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {

    /**
     * True for null, empty or whitespace-only text, since trim strips leading and trailing
     * whitespace.
     */
    public static boolean isEmpty(@Nullable String text) {
        if (text == null) {
            return true;
        } else if (text.isEmpty()) {
            return true;
        } else if (text.equals("")) {
            return true;
        } else if (text.trim().isEmpty()) {
            return true;
        } else if (text.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * True when fewer than 3 characters remain after removing all whitespace.
     */
    public static boolean isUsernameLength(@Nullable String username) {
        String text = username.replaceAll("\\s", ""); //boşlukları temizlemek için.
        return text.length() < 3;
    }

    /**
     * True when at least 6 non-whitespace characters remain, so "abc def" passes.
     */
    public static boolean isPasswordLength(@Nullable String password) {
        String text = password.replaceAll("\\s", ""); //boşlukları temizlemek için.
        return text.length() >= 6;
    }

    public static boolean isEmptyArray(@Nullable ArrayList arrayList) {
        return arrayList == null || arrayList.isEmpty();
    }

    /**
     * True for null or for text that does not match Android's email pattern; false for a matching
     * address.
     */
    public static boolean isValidEmail(@Nullable CharSequence target) {
        if (target == null)
            return true;
        else
            return !Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Accepts 2 to 50 characters: a letter or digit first, then more of them, where a dot, a dot
     * and space, a space, or a space and dot may join two of them, so "Ab. Cd" passes. Java's \w
     * covers only ASCII, so the Turkish letters are listed explicitly.
     */
    public static boolean isValidFullName(CharSequence fullname) {
        if (TextUtils.isEmpty(fullname) || fullname.length() > 50)
            return false;
        else {
            Pattern pattern = Pattern.compile("[\\wöçşığüÖÇŞİĞÜ](?:[\\wöçşığüÖÇŞİĞÜ]|(?:\\.\\s?\\.?|\\s\\.?)[\\wöçşığüÖÇŞİĞÜ])+");
            Matcher matcher = pattern.matcher(fullname);
            return matcher.matches();
        }
    }

    /**
     * Needs 3 to 20 characters: one or more ASCII letters, then at least one letter, digit,
     * underscore or dot; "a.b" passes and "1ab" fails.
     */
    public static boolean isValidUserName(CharSequence username) {
        if (TextUtils.isEmpty(username) || username.length() < 3 || username.length() > 20)
            return false;
        else {
            Pattern pattern = Pattern.compile("[A-Za-z]+[\\w.]+");
            Matcher matcher = pattern.matcher(username);
            return matcher.matches();
        }
    }

    /**
     * Same pattern as isValidFullName, without the 50-character cap.
     */
    public static boolean isValidText(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("[\\wöçşığüÖÇŞİĞÜ](?:[\\wöçşığüÖÇŞİĞÜ]|(?:\\.\\s?\\.?|\\s\\.?)[\\wöçşığüÖÇŞİĞÜ])+");
            Matcher matcher = pattern.matcher(target);
            return matcher.matches();
        }
    }
}
