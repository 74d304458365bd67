/*
 * Checks that splitList cuts a list into chunks of a given size, keeping their order, with the
 * remainder last.
 */
package com.galdelio.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListUtilTest {

    @Test
    public void splitKeepsOrderAndPutsTheRestLast() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            list.add(i);
        }
        // 120 items in chunks of 50 give two full chunks and a last one of 120 - 100 = 20.
        List<List<Integer>> split = ListUtil.splitList(list, 50);
        assertEquals(3, split.size());
        assertEquals(50, split.get(0).size());
        assertEquals(50, split.get(1).size());
        assertEquals(20, split.get(2).size());
        List<Integer> joined = new ArrayList<>();
        for (List<Integer> part : split) {
            joined.addAll(part);
        }
        assertEquals(list, joined);

        // An exact multiple gives no empty trailing chunk, and an empty list gives no chunks at
        // all.
        assertEquals(2, ListUtil.splitList(list.subList(0, 100), 50).size());
        assertEquals(0, ListUtil.splitList(new ArrayList<Integer>(), 50).size());
    }
}
