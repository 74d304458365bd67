package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galdelio.mengniu.activities.MNRankingActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.sszq.common.activities.PersonalCenterActivity;

import org.junit.Test;

/**
 * The personal centre from the map. This app keeps only the name and the ranking entry: invite,
 * point shop, achievements, bonus and points are hidden for its package.
 */
public class PersonalCenterTest extends AccountTestBase {

    @Test
    public void personalCentreShowsTheUserAndOpensTheRanking() {
        MapActivity map = signInToMap("13800000002", "field1234");
        map.findViewById(R.id.llUserInfo).performClick();
        PersonalCenterActivity centre = next(map, PersonalCenterActivity.class);

        assertTrue(screenText(centre).contains("李明"));
        for (int id : new int[]{R.id.tvToInvite, R.id.tvPointShop, R.id.rlAch, R.id.llBonus, R.id.llPoints}) {
            assertEquals(View.GONE, centre.findViewById(id).getVisibility());
        }
        centre.findViewById(R.id.tvRank).performClick();
        next(centre, MNRankingActivity.class);
    }
}
