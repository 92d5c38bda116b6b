package com.dorvario.core.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the core library.
 */
public class StringHelper {

    private static final String LOG_TAG = StringHelper.class.getSimpleName();

    private static final String ERROR_CODE_RESOURCE_PREFIX = "error_code_";
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    // BBCode tag -> HTML replacement
    private static final String[][] BBCODES = {
            {"(?is)\\[b\\](.*?)\\[/b\\]", "<b>$1</b>"},
            {"(?is)\\[i\\](.*?)\\[/i\\]", "<i>$1</i>"},
            {"(?is)\\[u\\](.*?)\\[/u\\]", "<u>$1</u>"},
            {"(?is)\\[s\\](.*?)\\[/s\\]", "<s>$1</s>"},
            {"(?is)\\[center\\](.*?)\\[/center\\]", "<div style=\"text-align:center\">$1</div>"},
            {"(?is)\\[quote\\](.*?)\\[/quote\\]", "<blockquote>$1</blockquote>"},
            {"(?is)\\[color=([^\\]]+)\\](.*?)\\[/color\\]", "<span style=\"color:$1\">$2</span>"},
            {"(?is)\\[size=([^\\]]+)\\](.*?)\\[/size\\]", "<span style=\"font-size:$1\">$2</span>"},
            {"(?is)\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>"},
            {"(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>"},
            {"(?is)\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\" />"},
    };

    /**
     * @return a random string of letters and digits with the given length
     */
    public static String getRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * @return the text without its HTML tags
     */
    public static String removeHtmlTags(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ");
    }

    /**
     * Converts the BBCode tags of the text to HTML.
     */
    public static String bbcode(String text) {
        if (text == null) {
            return "";
        }
        String html = text;
        for (String[] code : BBCODES) {
            html = html.replaceAll(code[0], code[1]);
        }
        return html;
    }

    /**
     * @return every part of the text that begins with start and ends with end (both included)
     */
    public static List<String> findFromStartToEndString(String text, String start, String end) {
        List<String> found = new ArrayList<>();
        if (text == null || start == null || end == null || start.isEmpty() || end.isEmpty()) {
            return found;
        }
        Matcher matcher = Pattern.compile(Pattern.quote(start) + ".*?" + Pattern.quote(end), Pattern.DOTALL).matcher(text);
        while (matcher.find()) {
            found.add(matcher.group());
        }
        return found;
    }

    /**
     * Resolves an error code sent by the server against the string resource
     * "error_code_&lt;code&gt;" of the given R.string class.
     *
     * @return the resource text, or the code itself if there is no such resource
     */
    public static String getErrorCodeString(Context context, String errorCode, Class<?> stringResources) {
        if (context == null || errorCode == null || stringResources == null) {
            return errorCode;
        }
        try {
            Field field = stringResources.getField(ERROR_CODE_RESOURCE_PREFIX + errorCode);
            return context.getString(field.getInt(null));
        } catch (Exception e) {
            Log.w(LOG_TAG, "errorCode not found: " + errorCode);
            return errorCode;
        }
    }
}
