/*
 * Drives BranchPopupWindow in a Robolectric activity. The callback records confirm and the dismiss
 * listener records dismiss, so events shows whether a confirm came before the popup closed, and in
 * what order. Each test shows the popup over three branches A, B and C with A selected, taps rows
 * and buttons found by walking the content view, then reads which branches ended up selected.
 */
package com.galdelio.sszq.common.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Branch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TableAdapter and PriceCellAdapter take what 999 and refill the cell's own branch list from obj
 * (clear, then addAll), then show the selected branches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BranchPopupWindowTest {

    private Activity activity;
    private BranchPopupWindow popup;
    private final List<Branch> cellBranches = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void create() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback returns false, which lets the Handler go on to its own handleMessage; a
        // plain Handler does nothing there.
        popup = new BranchPopupWindow(activity, new Handler(msg -> {
            if (msg.what == 999) {
                @SuppressWarnings("unchecked")
                List<Branch> branches = (List<Branch>) msg.obj;
                // The size-3 checks after a confirm show that msg.obj still holds its branches
                // after cellBranches.clear(), so it is not the same list object.
                cellBranches.clear();
                cellBranches.addAll(branches);
                events.add("confirm");
            }
            return false;
        }));
        popup.setOnDismissListener(() -> events.add("dismiss"));
        for (String name : new String[]{"A", "B", "C"}) {
            Branch branch = new Branch();
            branch.setDisplay_value(name);
            cellBranches.add(branch);
        }
        cellBranches.get(0).setSelected(true);
    }

    private void show(boolean isSingle) {
        popup.setData(cellBranches, isSingle);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void tapBranch(int position) {
        // Builds the row view from the adapter and passes the position as both position and id.
        ListView lv = (ListView) find(popup.getContentView(), ListView.class, null);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private void tap(int textRes) {
        find(popup.getContentView(), TextView.class, activity.getString(textRes)).performClick();
    }

    /**
     * Depth-first search that returns the first view of the type and, when text is given, the
     * first whose text equals it; the cast assumes text is passed only with a TextView type. It
     * does not descend into a ListView, so a button search cannot hit a row's label, and it
     * returns null when nothing matches.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The display values of the selected branches in list order, e.g. "AB" when A and B are
     * selected.
     */
    private String selected() {
        StringBuilder sb = new StringBuilder();
        for (Branch branch : cellBranches) {
            if (branch.isSelected()) sb.append(branch.getDisplay_value());
        }
        return sb.toString();
    }

    @Test
    public void singleChoiceConfirmsOnTheTapBeforeClosing() {
        show(true);
        // In single mode, tapping C confirms at once: the handler sees confirm before dismiss, and
        // C replaces A as the only selection.
        tapBranch(2);
        // The callers' dismiss listeners tell a confirm from a cancel by what the handler did.
        assertEquals(Arrays.asList("confirm", "dismiss"), events);
        assertEquals(3, cellBranches.size());
        assertEquals("C", selected());
    }

    @Test
    public void multiChoiceConfirmsWithTheButton() {
        show(false);
        // In multi mode, a row tap only toggles: no event comes until confirm, and A stays
        // selected beside B.
        tapBranch(1);
        assertEquals(0, events.size());
        tap(R.string.confirm);
        assertEquals(Arrays.asList("confirm", "dismiss"), events);
        assertEquals(3, cellBranches.size());
        assertEquals("AB", selected());
    }

    @Test
    public void cancelLeavesTheCellAsItWas() {
        show(false);
        tapBranch(1);
        // Cancel closes without a 999 message, so cellBranches keeps A alone selected even though
        // B was tapped in the popup.
        tap(R.string.cancel);
        assertEquals(Arrays.asList("dismiss"), events);
        assertEquals("A", selected());
    }
}
