// Stands in for JumpingBeans (net.frakbot.jumpingbeans, not served by any registry): only the members this app calls.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Makes characters of a TextView jump: each character of the span hops up and back once per
 * loop, all together or, as a wave, one after another. stopJumping puts the text back still.
 */
public class JumpingBeans {
    private final TextView mTextView;
    private final JumpingBeanSpan[] mSpans;

    private JumpingBeans(TextView textView, JumpingBeanSpan[] spans) {
        mTextView = textView;
        mSpans = spans;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        for (JumpingBeanSpan span : mSpans) {
            span.stop();
        }
        CharSequence text = mTextView.getText();
        if (text instanceof Spanned) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            for (JumpingBeanSpan span : sb.getSpans(0, sb.length(), JumpingBeanSpan.class)) {
                sb.removeSpan(span);
            }
            mTextView.setText(sb);
        }
    }

    public static class Builder {
        private final TextView mTextView;
        private int mStart;
        private int mEnd;
        private boolean mIsWave = true;
        private int mLoopDuration = 1300;

        Builder(TextView textView) {
            mTextView = textView;
            mEnd = textView.getText().length();
        }

        /**
         * The characters from start (inclusive) to end (exclusive) jump.
         */
        public Builder makeTextJump(int start, int end) {
            mStart = start;
            mEnd = end;
            return this;
        }

        public Builder setIsWave(boolean isWave) {
            mIsWave = isWave;
            return this;
        }

        public Builder setLoopDuration(int loopDuration) {
            mLoopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            SpannableStringBuilder text = new SpannableStringBuilder(mTextView.getText());
            int start = Math.max(0, mStart);
            int end = Math.min(text.length(), mEnd);
            int count = Math.max(0, end - start);
            JumpingBeanSpan[] spans = new JumpingBeanSpan[count];
            for (int i = 0; i < count; i++) {
                // In a wave the characters start one after another within the first half of a loop.
                int delay = mIsWave ? mLoopDuration / 2 * i / count : 0;
                spans[i] = new JumpingBeanSpan(mTextView, mLoopDuration, delay);
                text.setSpan(spans[i], start + i, start + i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTextView.setText(text);
            for (JumpingBeanSpan span : spans) {
                span.start();
            }
            return new JumpingBeans(mTextView, spans);
        }
    }

    /**
     * Raises one character by a shift that an animator changes: up and down in the first half of
     * each loop, at rest in the second half.
     */
    static class JumpingBeanSpan extends MetricAffectingSpan {
        private final TextView mTextView;
        private final ValueAnimator mAnimator;
        private int mShift;

        JumpingBeanSpan(TextView textView, int loopDuration, int delay) {
            mTextView = textView;
            float height = textView.getTextSize() / 4;
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(loopDuration);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setStartDelay(delay);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(animation -> {
                float fraction = animation.getAnimatedFraction();
                mShift = fraction < 0.5f ? -(int) (height * Math.sin(Math.PI * fraction * 2)) : 0;
                mTextView.invalidate();
            });
        }

        void start() {
            mAnimator.start();
        }

        void stop() {
            mAnimator.cancel();
            mShift = 0;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += mShift;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += mShift;
        }
    }
}
