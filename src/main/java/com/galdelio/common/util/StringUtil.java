/*
 * Static string helpers for Android UI code: regex checks on input, a hex digest, console printing
 * in chunks, and span builders that color, resize or bold marked ranges or the first match of a
 * keyword. The methods share no state, and each call compiles its own pattern.
 */
package com.galdelio.common.util;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 字符串处理工具类
 **/
@SuppressWarnings("unused")
public class StringUtil {

    /**
     * 是否为手机号码
     */
    public static boolean isMobileNumber(String mobiles) {
        //手机号码
        if (mobiles == null) return false;
        Pattern p = Pattern.compile("");

        // Leading and trailing spaces are trimmed, and matches() requires the whole string to fit
        // the pattern; null gives false.
        Matcher m = p.matcher(mobiles.trim());
        return m.matches();
    }

    /**
     * 是否为数字
     */
    public static boolean isNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Accepts an optional minus, at least one digit, an optional dot and trailing digits.
        // "-12", "3." and "4.50" pass, while ".5" and "+1" fail.
        return str.matches("-?[0-9]+\\.?[0-9]*");
    }

    /**
     * 是否为纯数字
     */
    public static boolean isBarCode(String str) {
        if (str == null) {
            return false;
        }
        // The star also matches an empty string, so "" returns true while null returns false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        } else {
            return true;
        }
    }


    public static boolean isNumeric(String str) {
        // Same check as isBarCode but without the null guard, so null throws NullPointerException
        // from the matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 利用java原生的摘要算法生成十六进制字符串
     */
    public static String MD5(String sourceStr) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // Bytes come from the platform default charset, so non-ASCII input can digest
            // differently on devices with different charsets.
            byte[] source = sourceStr.getBytes();
            md.update(source);
            byte[] b = md.digest();
            StringBuilder stringBuilder = new StringBuilder("");
            // Each signed byte is shifted into 0 to 255 and padded to two hex digits: -1 becomes
            // 255 and "ff", and 10 becomes "0a".
            for (int aB : b) {
                int i = aB;
                if (aB < 0)
                    i += 256;
                if (i < 16)
                    stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(i));
            }
            String result = stringBuilder.toString();
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the digest algorithm is unavailable.
        return null;
    }

    /**
     * 将过长的字符串按每段1000个字符分段打印
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static void showSystemOutPrintln(String xml) {
        int step = 1000;
        // A string of exactly 1000 chars still prints as a single line.
        if (xml.length() > step) {
            // For 2500 chars, the slices printed are 0 to 1000, 1000 to 2000 and 2000 to 2500.
            for (int i = 0; i < xml.length(); i = i + step) {
                if (i + step < xml.length()) {
                    System.out.println(xml.substring(i, i + step));
                } else {
                    System.out.println(xml.substring(i, xml.length()));
                }
            }
        } else {
            System.out.println(xml);
        }
    }

    /**
     * 为 startStr 与 endStr 之间（含标记）的文字设置颜色、字号及粗体，isReplace 为 true 时去掉标记
     */
    public static SpannableStringBuilder changeStrStyle(@NonNull String str, @NonNull String startStr,
                                                        @NonNull String endStr, int color, int txtSize, boolean isBold, boolean isReplace) {
        // Null or empty text returns null rather than an empty builder. Identical markers, or a
        // marker that is missing, return the text unstyled.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(str);

        if (startStr.equals(endStr)) {
            return style;
        }

        if (!str.contains(startStr) || !str.contains(endStr)) {
            return style;
        }

        List<Integer> startIndex = new ArrayList<>(), endIndex = new ArrayList<>();
        int startSt = 0, endSt = 0;
        // Each pass records the next start marker and the next end marker independently, so the
        // i-th start pairs with the i-th end by order, not by nesting. i then jumps past each end
        // found.
        for (int i = 0; i < str.length(); i++) {
            int startIndexSt = str.indexOf(startStr, startSt);
            if (startIndexSt != -1) {
                startSt = startIndexSt + startStr.length();
                startIndex.add(startIndexSt);
            }
            int endIndexEnd = str.indexOf(endStr, endSt);
            if (endIndexEnd != -1) {
                endSt = endIndexEnd + endStr.length();
                endIndex.add(endIndexEnd);
                i = endSt;
            }
        }

        // Unequal marker counts leave the text unstyled.
        if (startIndex.size() != endIndex.size()) {
            return style;
        }

        for (int i = 0; i < startIndex.size(); i++) {
            // Each span runs from the start marker through the end marker, with both markers
            // included.
            style.setSpan(new ForegroundColorSpan(color), startIndex.get(i), endIndex.get(i) + endStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            if (isBold) {
                style.setSpan(new StyleSpan(Typeface.BOLD), startIndex.get(i), endIndex.get(i) + endStr.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            style.setSpan(new AbsoluteSizeSpan(txtSize), startIndex.get(i), endIndex.get(i) + endStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (isReplace) {
            // replaceStart counts the characters already removed and shifts later indexes left.
            // For "a[b]c" with markers [ and ], start 1 and end 3 turn the text into "ab]c" and
            // then "abc".
            int replaceStart = 0;
            for (int i = 0; i < startIndex.size(); i++) {
                style.replace(startIndex.get(i) - replaceStart, startIndex.get(i) + startStr.length() - replaceStart, "");
                replaceStart += startStr.length();
                style.replace(endIndex.get(i) - replaceStart, endIndex.get(i) + endStr.length() - replaceStart, "");
                replaceStart += endStr.length();
            }
        }


        return style;
    }


    public static SpannableStringBuilder changeKeyColor(@NonNull String str, @NonNull String key, int color) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);

        if (!str.contains(key)) {
            return style;
        }

        // Only the first occurrence of key is colored.
        int index = str.indexOf(key);

        style.setSpan(new ForegroundColorSpan(color), index, index + key.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return style;
    }
}
