/*
 * Holds a display name and a list of Statistics, each of which pairs a channel string with an
 * integer count.
 */
package com.galdelio.mengniu.boss_model.entities;

import java.util.ArrayList;
import java.util.List;

public class PersonChartData {

    public static final String BY_AREA = "area";
    public static final String BY_TIME = "day";

    public String display_name;
    public List<Statistics> statistics = new ArrayList<>();

    @Override
    public String toString() {
        // Relies on List.toString, which calls Statistics.toString for each entry.
        return "PersonChartData{" +
                "display_name='" + display_name + '\'' +
                ", statistics=" + statistics +
                '}';
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing PersonChartData.
     */
    public class Statistics {
        public String mengniu_first_channel;
        public int count;

        @Override
        public String toString() {
            return "Statistics{" +
                    "mengniu_first_channel='" + mengniu_first_channel + '\'' +
                    ", count=" + count +
                    '}';
        }
    }
}
