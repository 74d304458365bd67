/*
 * Implements a keypad popup that edits an arithmetic expression as text and evaluates it on
 * demand. setParams must run before each showing to set the int mode, the slash key and the
 * starting answer. Every key goes through onKey, which edits the StringBuilder text under a few
 * rules (one decimal point per number, no two operators in a row, a minus allowed only as the
 * first number's sign), refreshes the display and posts the text to the handler. The = key and
 * confirm both pass the text to evaluate, which splits it into numbers and operators and folds ×
 * and ÷ into terms before summing them; format then turns the BigDecimal back into text.
 */
package com.galdelio.sszq.common.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom keypad for int and float blanks that also calculates: + − × ÷ with × and ÷ taken first.
 * Every change sends what 101 with the text being typed; confirm sends what 100 with the value
 * (an int blank's result rounded half up to a whole number), or with the slash string when the
 * question allows a divided answer and the slash key was used, and closes the keypad.
 */
public class CalculatorPopupWindow extends PopupWindow {
    private static final int INPUTTING = 101;
    private static final int FINISHED = 100;
    /**
     * The typographic minus is used rather than '-'; evaluate treats it as a sign only at index 0
     * and maps it to '-' for BigDecimal.
     */
    private static final String OPERATORS = "+−×÷";
    /**
     * One array per keypad row, each becoming a line of equal-width keys; "/" and "OK" are key
     * codes whose shown labels come from resources.
     */
    private static final String[][] KEYS = {
            {"7", "8", "9", "÷"},
            {"4", "5", "6", "×"},
            {"1", "2", "3", "−"},
            {".", "0", "←", "+"},
            {"/", "C", "=", "OK"}};

    private Handler handler;
    private TextView tvDisplay;
    private TextView tvDot;
    private TextView tvSlash;
    /**
     * Slash string from resources; while it is the whole text, the answer is the slash itself and
     * operators are ignored.
     */
    private String slash;
    /**
     * The expression as shown, with '−' for minus; together with isNeedClear it is all the input
     * state onKey works on.
     */
    private StringBuilder text = new StringBuilder();
    private boolean isInt;
    /**
     * Set when setParams shows an existing answer: the next digit starts a new number instead of
     * extending it.
     */
    private boolean isNeedClear;

    public CalculatorPopupWindow(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        slash = context.getString(R.string.slash);
        Resources res = context.getResources();
        int gap = res.getDimensionPixelSize(R.dimen.calculator_key_gap);
        int keyHeight = res.getDimensionPixelSize(R.dimen.calculator_key_height);
        int textSize = res.getDimensionPixelSize(R.dimen.calculator_text_size);

        LinearLayout popView = new LinearLayout(context);
        popView.setOrientation(LinearLayout.VERTICAL);
        popView.setBackgroundColor(ContextCompat.getColor(context, R.color.calculator_background));
        popView.setPadding(0, 0, 0, gap);

        tvDisplay = new TextView(context);
        tvDisplay.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        tvDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvDisplay.setTextColor(Color.BLACK);
        tvDisplay.setSingleLine(true);
        tvDisplay.setPadding(gap * 16, 0, gap * 16, 0);
        popView.addView(tvDisplay, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyHeight));

        for (String[] row : KEYS) {
            LinearLayout llRow = new LinearLayout(context);
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                TextView tvKey = new TextView(context);
                tvKey.setGravity(Gravity.CENTER);
                tvKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tvKey.setTextColor(Color.BLACK);
                tvKey.setBackgroundColor(ContextCompat.getColor(context, R.color.calculator_key));
                String label = key;
                switch (key) {
                    case ".":
                        // Kept so setParams can hide the dot for int blanks.
                        tvDot = tvKey;
                        break;
                    case "/":
                        tvSlash = tvKey;
                        label = slash;
                        break;
                    case "OK":
                        label = context.getString(R.string.confirm);
                        tvKey.setTextColor(Color.WHITE);
                        tvKey.setBackgroundColor(ContextCompat.getColor(context, R.color.calculator_confirm));
                        break;
                }
                tvKey.setText(label);
                // The listener captures the key code, not the label, so onKey sees "/" and "OK"
                // whatever the resource strings say.
                tvKey.setOnClickListener(v -> onKey(key));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, keyHeight, 1);
                // Each key gets a gap on its left and top, and the row's right padding adds the
                // last one, so the gaps come out even.
                lp.setMargins(gap, gap, 0, 0);
                llRow.addView(tvKey, lp);
            }
            llRow.setPadding(0, 0, gap, 0);
            popView.addView(llRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    /**
     * @param isInt             an int blank: no decimal point, whole-number result
     * @param allowDivideAnswer shows the slash key
     * @param numberAnswer      the current answer, shown to start from; null for none
     */
    public void setParams(boolean isInt, boolean allowDivideAnswer, String numberAnswer) {
        this.isInt = isInt;
        // INVISIBLE rather than GONE keeps the other keys of the row at the same width and place.
        tvDot.setVisibility(isInt ? View.INVISIBLE : View.VISIBLE);
        tvSlash.setVisibility(allowDivideAnswer ? View.VISIBLE : View.INVISIBLE);
        text.setLength(0);
        if (!TextUtils.isEmpty(numberAnswer)) {
            // A stored answer uses '-', which the keypad shows and parses as '−', e.g. "-3.5"
            // becomes "−3.5".
            text.append(numberAnswer.replace('-', '−'));
        }
        isNeedClear = text.length() > 0;
        tvDisplay.setText(text);
    }

    /**
     * Screen Y of the keypad's top edge; valid once the popup is showing.
     */
    public int getScreenTopY() {
        int[] location = new int[2];
        getContentView().getLocationOnScreen(location);
        return location[1];
    }

    private void onKey(String key) {
        if (key.equals("OK")) {
            confirm();
            return;
        }
        // Both are read before the key edits the text.
        boolean isSlash = text.toString().equals(slash);
        // 0 stands for empty text; it is not in OPERATORS, so the operator case treats it as no
        // operator last.
        char last = text.length() > 0 ? text.charAt(text.length() - 1) : 0;
        switch (key) {
            case "C":
                text.setLength(0);
                break;
            case "←":
                // The slash text is removed whole, never one character at a time.
                if (isSlash) {
                    text.setLength(0);
                } else if (text.length() > 0) {
                    text.deleteCharAt(text.length() - 1);
                }
                break;
            case "/":
                text.setLength(0);
                text.append(slash);
                break;
            case "=": {
                BigDecimal result = evaluate(text.toString());
                // An unfinished expression such as "3+" or a division by zero leaves text, display
                // and handler unchanged.
                if (result == null) return;
                text.setLength(0);
                // Worked: "1÷3" in a float blank shows 0.3333333333, and "7÷2" in an int blank
                // shows 4; isNeedClear is false afterwards, so a digit typed next extends the
                // result.
                text.append(format(result).replace('-', '−'));
                break;
            }
            case "+":
            case "−":
            case "×":
            case "÷":
                if (isSlash) return;
                if (OPERATORS.indexOf(last) >= 0) {
                    // A second operator replaces the first, except the minus sign of a number at
                    // the start.
                    if (text.length() == 1) return;
                    // E.g. "5+" followed by × gives "5×"; a lone "−" at the start is kept by the
                    // check above.
                    text.setCharAt(text.length() - 1, key.charAt(0));
                } else if (text.length() > 0) {
                    // On empty text only the minus is taken, as the sign of the first number.
                    text.append(key);
                } else if (key.equals("−")) {
                    text.append(key);
                }
                break;
            case ".":
                // A shown answer or the slash is dropped first, so the dot starts a fresh "0.".
                if (isSlash || isNeedClear) text.setLength(0);
                // E.g. for "1.5+2" currentNumber is "2", so a dot is allowed there but never twice
                // in one number.
                if (currentNumber().contains(".")) return;
                // A dot at the start or right after an operator gets a leading zero: "3+" becomes
                // "3+0.".
                if (currentNumber().isEmpty()) text.append('0');
                text.append('.');
                break;
            default:
                // A digit.
                if (isSlash || isNeedClear) text.setLength(0);
                text.append(key);
                break;
        }
        // Every key that reaches here ends the shown-answer state; keys that returned early above
        // leave isNeedClear as it was.
        isNeedClear = false;
        tvDisplay.setText(text);
        // Posted to the handler's queue rather than handled inside the key press.
        handler.obtainMessage(INPUTTING, text.toString()).sendToTarget();
    }

    private void confirm() {
        String value;
        if (text.length() == 0) {
            // Nothing typed: close without an answer.
            dismiss();
            return;
        } else if (text.toString().equals(slash)) {
            // The slash is sent as it is and never goes through evaluate.
            value = slash;
        } else {
            BigDecimal result = evaluate(text.toString());
            // An unfinished expression or a division by zero keeps the keypad open.
            if (result == null) return;
            value = format(result);
        }
        handler.obtainMessage(FINISHED, value).sendToTarget();
        dismiss();
    }

    /**
     * The number being typed at the end of the text.
     */
    private String currentNumber() {
        // Scans back to the last operator; text ending in an operator gives "".
        int i = text.length();
        while (i > 0 && OPERATORS.indexOf(text.charAt(i - 1)) < 0) i--;
        return text.substring(i);
    }

    private String format(BigDecimal value) {
        if (isInt) {
            // Worked: 2.5 gives 3 and −2.5 gives −3, since HALF_UP rounds away from zero; the
            // result carries '-', which onKey swaps for '−' while confirm sends it as is.
            return value.setScale(0, RoundingMode.HALF_UP).toPlainString();
        }
        // Ten places match the division scale; 100.0000000000 strips to 1E+2, which toPlainString
        // prints as 100, and the signum check makes every zero print as plain "0".
        value = value.setScale(10, RoundingMode.HALF_UP).stripTrailingZeros();
        return value.signum() == 0 ? "0" : value.toPlainString();
    }

    /**
     * Evaluates e.g. "−2+3×4÷2" as −2 + (3 × 4 ÷ 2). Returns null for an empty or unfinished
     * expression or a division by zero.
     */
    private static BigDecimal evaluate(String expression) {
        List<BigDecimal> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < expression.length(); i++) {
            char c = expression.charAt(i);
            // A '−' at index 0 is the sign of the first number; anywhere else it splits, so only
            // the first number can be negative.
            if (OPERATORS.indexOf(c) >= 0 && !(i == 0 && c == '−')) {
                // An operator with no number before it makes the expression unfinished.
                if (number.length() == 0) return null;
                numbers.add(new BigDecimal(number.toString()));
                operators.add(c);
                number.setLength(0);
            } else {
                // Digits, '.' and the leading sign gather into the current number; BigDecimal
                // needs the ASCII '-'.
                number.append(c == '−' ? '-' : c);
            }
        }
        // A trailing operator or a lone sign is unfinished.
        if (number.length() == 0 || number.toString().equals("-")) return null;
        numbers.add(new BigDecimal(number.toString()));

        // sum holds the terms already closed, term the product or quotient being built, and sign
        // how term will join sum.
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal term = numbers.get(0);
        char sign = '+';
        for (int i = 0; i < operators.size(); i++) {
            char op = operators.get(i);
            BigDecimal next = numbers.get(i + 1);
            if (op == '×') {
                term = term.multiply(next);
            } else if (op == '÷') {
                if (next.signum() == 0) return null;
                // A fixed scale of ten, rounded half up, keeps quotients such as 1÷3 from throwing
                // for a non-terminating result.
                term = term.divide(next, 10, RoundingMode.HALF_UP);
            } else {
                // A + or − closes the term: it joins sum with the sign before it, and the new
                // operator becomes the sign of the next term.
                sum = sign == '+' ? sum.add(term) : sum.subtract(term);
                sign = op == '+' ? '+' : '-';
                term = next;
            }
        }
        // Worked: "8−6÷3×2" gives numbers 8, 6, 3, 2; at − sum becomes 8, sign − and term 6, then
        // term 2 and 4, and the end gives 8 − 4 = 4.
        return sign == '+' ? sum.add(term) : sum.subtract(term);
    }
}
