/*
 * Makes four-character image captchas and remembers the last code made, for checking what a user
 * types. Each createBitmap() call picks a new random code, stores it lower-cased, and draws it as
 * coloured, skewed characters on a grey 200x80 bitmap crossed by four random lines. getCode()
 * returns the code from the last draw, or null before the first.
 */
package com.galdelio.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Image captcha: createBitmap() draws a new random code, getCode() returns the code last drawn.
 */
public class BPUtil {

    private static final char[] CHARS = {
            '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u',
            'v', 'w', 'x', 'y', 'z',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    // Bitmap size and code layout, in px
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int CODE_LENGTH = 4;
    private static final int FONT_SIZE = 50;
    private static final int LINE_NUMBER = 4;

    /**
     * One shared instance, so getCode() holds whatever the most recent createBitmap() drew for any
     * caller.
     */
    private static BPUtil bpUtil;

    private final Random random = new Random();
    private String code;

    public static BPUtil getInstance() {
        if (bpUtil == null) {
            bpUtil = new BPUtil();
        }
        return bpUtil;
    }

    /**
     * Draws a new code with noise lines on a light background
     */
    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        String drawn = sb.toString();
        // The typed text is compared lower-cased, so the code is kept in lower case.
        code = drawn.toLowerCase();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        // Splits the width into five 40 px slots, leaving half a slot of margin on each side.
        int charWidth = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            // Skew ranges from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            // Example: for i = 3, x = 20 + 120 + (0 to 19), so from 140 to 159.
            float x = charWidth / 2f + i * charWidth + random.nextInt(charWidth / 2);
            // The baseline lands between about 48.7 and 63.7 (40 + 16.7 + 0 to 15 - 8).
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(HEIGHT / 5) - HEIGHT / 10f;
            canvas.drawText(String.valueOf(drawn.charAt(i)), x, y, paint);
        }

        paint.setStrokeWidth(2);
        // The lines are drawn after the text, so they cross it.
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /**
     * The code last drawn, in lower case
     */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, darker than the 238 grey background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
