/*
 * Drives the boss side's person-KPI screens: openRole taps a home tile, picks a KPI row by its
 * label and opens the chart, and the tests then read the bar chart's points after switching
 * between the by-day and by-area views or after a big-region screening. Each step that starts a
 * load waits until the activity's progress dialog stops showing, so points are read only once the
 * figures are drawn. Each point reads as its label followed by five figures.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.PersonChatActivity;
import com.galdelio.mengniu.boss_model.activities.PersonKPIActivity;
import com.galdelio.mengniu.boss_model.activities.PersonScreeningActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

/** Person KPIs: a role's workload (stores visited per channel) by day and by area, with screening. */
public class PersonKpiTest extends BossTestBase {

    /**
     * Expected day labels are built from this date: by day, index 9 of the chart is today and
     * index 8 yesterday.
     */
    private final LocalDate today = LocalDate.now();

    /**
     * Index 3 of the entrance grid is the person-KPI tile; the chart is returned only after both
     * the KPI list and the chart have stopped loading.
     */
    private PersonChatActivity openRole(String row) {
        EntrancesActivity home = bossHome();
        tapRow((GridView) home.findViewById(R.id.gvEntrance), 3);
        PersonKPIActivity kpis = next(home, PersonKPIActivity.class);
        waitUntil(() -> !kpis.safePd.isShowing());
        tapKpi(kpis.findViewById(R.id.lvKPIs), null, row);
        PersonChatActivity chart = next(kpis, PersonChatActivity.class);
        waitUntil(() -> !chart.safePd.isShowing());
        return chart;
    }

    /**
     * Used for the dimension switches tvArea and tvTime, each of which refetches the chart.
     */
    private static void tapAndWait(PersonChatActivity chart, int id) {
        chart.findViewById(id).performClick();
        waitUntil(() -> !chart.safePd.isShowing());
    }

    /**
     * The big region is picked from the list that tapping tvBigArea shows, the choice is committed
     * and returned to the chart, and the wait after returnResult lets any reload finish before the
     * caller reads points.
     */
    private static void screenBigRegion(PersonChatActivity chart, String bigRegion) {
        chart.findViewById(R.id.tvScreening).performClick();
        PersonScreeningActivity screening = next(chart, PersonScreeningActivity.class);
        screening.findViewById(R.id.tvBigArea).performClick();
        tapItem(bigRegion);
        screening.findViewById(R.id.tvCommit).performClick();
        returnResult(chart, screening);
        waitUntil(() -> !chart.safePd.isShowing());
    }

    @Test
    public void marketManagersWorkloadByDayAndByAreaWithScreening() {
        PersonChatActivity chart = openRole("【城市经理】工作量");
        List<String> byDay = points(shownChart(chart, R.id.barChart));
        // Yesterday has 1.0 in the first and fifth figures and today 1.0 in the second only.
        assertEquals(10, byDay.size());
        assertEquals(today.minusDays(1) + " 1.0 0.0 0.0 0.0 1.0", byDay.get(8));
        assertEquals(today + " 0.0 1.0 0.0 0.0 0.0", byDay.get(9));

        // By area both big regions are listed even when one has only zeros, as 华东大区 does here.
        tapAndWait(chart, R.id.tvArea);
        assertEquals(List.of("华北大区 0.0 1.0 0.0 0.0 0.0", "华东大区 0.0 0.0 0.0 0.0 0.0"),
                points(shownChart(chart, R.id.barChart)));

        // Screening to 华北大区 moves the area view one level down, to that big region's provinces.
        screenBigRegion(chart, "华北大区");
        assertEquals(List.of("北京省区 0.0 1.0 0.0 0.0 0.0", "河北省区 0.0 0.0 0.0 0.0 0.0"),
                points(shownChart(chart, R.id.barChart)));
    }

    /** After a screening, the other dimension is fetched again and shows the new figures. */
    @Test
    public void aScreeningRefreshesTheOtherDimensionToo() {
        PersonChatActivity chart = openRole("【城市经理】工作量");
        tapAndWait(chart, R.id.tvArea);
        screenBigRegion(chart, "华东大区");

        // Unscreened, today's row had 1.0 in its second figure; after screening to 华东大区 it is all
        // zeros, which shows the by-day data was fetched again with the screening.
        tapAndWait(chart, R.id.tvTime);
        List<String> byDay = points(shownChart(chart, R.id.barChart));
        assertEquals(today + " 0.0 0.0 0.0 0.0 0.0", byDay.get(9));
    }

    /** Head patrollers by area: the boss's user regions first, then what the patrollers' own regions say. */
    @Test
    public void headPatrollersByAreaListTheUserRegions() {
        // Area labels are the boss's user regions 北京一区 and 北京二区, plus 其他, under which all of the
        // patrollers' figures fall here.
        PersonChatActivity chart = openRole("【总部巡查】工作量");
        tapAndWait(chart, R.id.tvArea);
        assertEquals(List.of("北京一区 0.0 0.0 0.0 0.0 0.0", "北京二区 0.0 0.0 0.0 0.0 0.0", "其他 1.0 0.0 1.0 1.0 0.0"),
                points(shownChart(chart, R.id.barChart)));
    }
}
