package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.entities.KPI;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The boss's screens from the sign-in on: opening the next screen, tapping rows and dialog items. */
public abstract class BossTestBase extends AppTestBase {

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Signs the boss in from the launcher and opens the home the sign-in led to, once its tiles unlock. */
    protected EntrancesActivity bossHome() {
        assertEquals(EntrancesActivity.class, LaunchTest.signInFromLauncher("13800000001", "boss1234"));
        EntrancesActivity home = Robolectric.buildActivity(EntrancesActivity.class).setup().get();
        waitUntil(() -> (boolean) field(home, "isGotAreaTree") && (boolean) field(home, "isGotPersonArea"));
        return home;
    }

    /** A screen's own state that shows nowhere on it. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object screen, String name) {
        try {
            Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen the activity asked for last (also one started for a result). */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a list row the way the list reports it (position counts header rows). */
    protected static void tapRow(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The dialog on top, a list dialog of material-dialogs. */
    private static MaterialDialog listDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return (MaterialDialog) d;
    }

    /** Taps the item with this text in the latest list dialog. */
    protected static void tapItem(String text) {
        MaterialDialog dialog = listDialog();
        int index = dialog.getItems().indexOf(text);
        if (index < 0) throw new AssertionError(text + " not in " + dialog.getItems());
        RecyclerView rv = dialog.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        rv.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Taps the positive button of the latest dialog (multiple choice dialogs). */
    protected static void confirmDialog() {
        listDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps the KPI row of this name (under the title row of this channel, when one is given). */
    protected static void tapKpi(ListView list, String channel, String name) {
        String under = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            KPI kpi = (KPI) list.getAdapter().getItem(i);
            if (kpi.isTitle) {
                under = kpi.name;
            } else if (kpi.name.equals(name) && (channel == null || channel.equals(under))) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no KPI " + channel + "/" + name);
    }

    /** The chart of this id in the fragment on show. */
    protected static <T extends View> T shownChart(FragmentActivity activity, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no chart shown");
    }

    /** The chart's points as "label v1 v2 ..." per x position: the lines' values, or a bar's stack. */
    protected static List<String> points(BarLineChartBase<?> chart) {
        List<String> rows = new ArrayList<>();
        if (chart.getData() == null) return rows;
        IDataSet<?> first = chart.getData().getDataSetByIndex(0);
        for (int i = 0; i < first.getEntryCount(); i++) {
            StringBuilder row = new StringBuilder(chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()));
            Entry e = first.getEntryForIndex(i);
            if (e instanceof BarEntry) {
                for (float v : ((BarEntry) e).getYVals()) row.append(' ').append(v);
            } else {
                for (int j = 0; j < chart.getData().getDataSetCount(); j++) {
                    row.append(' ').append(chart.getData().getDataSetByIndex(j).getEntryForIndex(i).getY());
                }
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Picks a day in the date picker the field opens. */
    protected static DatePickerDialog pickDay(Activity screen, TextView field, LocalDate day) {
        DatePickerDialog picker = openPicker(screen, field);
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        waitUntil(() -> !picker.isAdded());
        return picker;
    }

    /** Opens the date picker of the field, as a tap does. */
    protected static DatePickerDialog openPicker(Activity screen, TextView field) {
        field.performClick();
        waitUntil(() -> screen.getFragmentManager().findFragmentByTag("picker date") != null);
        return (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("picker date");
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The texts of this view in the list's rows, header and footer rows left out. */
    protected static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView text = adapter.getView(i, null, list).findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Taps the "load more" footer of a pull-to-refresh list. */
    protected static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        View footer = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
    }

    /** Runs the action and waits until the list's rows change (a reply was shown). */
    protected static void awaitRows(ListView list, Runnable action) {
        boolean[] changed = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        };
        list.getAdapter().registerDataSetObserver(observer);
        action.run();
        waitUntil(() -> changed[0]);
        list.getAdapter().unregisterDataSetObserver(observer);
    }
}
