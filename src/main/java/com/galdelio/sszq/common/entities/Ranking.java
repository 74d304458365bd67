/*
 * Plain holder for one ranking entry that Gson fills from JSON: bonus and point totals, a user's
 * info, a number and a city count. Each field has a getter and setter, and the class has no other
 * logic.
 */
package com.galdelio.sszq.common.entities;

import com.google.gson.annotations.SerializedName;

public class Ranking {

    /**
     * Gson reads the JSON key _id into ranking_id, so the server's identifier arrives under a
     * different field name.
     */
    @SerializedName("_id")
    private String ranking_id;

    /**
     * Bonus is the only fractional total and is kept as a double; the point totals and counts are
     * ints.
     */
    private double total_bonus;
    private int total_points;
    private int total_store_points;
    private UserInfo user_info;
    private int number;
    private int city_count;

    public String getRanking_id() {
        return ranking_id;
    }

    public void setRanking_id(String ranking_id) {
        this.ranking_id = ranking_id;
    }

    public double getTotal_bonus() {
        return total_bonus;
    }

    public void setTotal_bonus(double total_bonus) {
        this.total_bonus = total_bonus;
    }

    public int getTotal_points() {
        return total_points;
    }

    public void setTotal_points(int total_points) {
        this.total_points = total_points;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTotal_store_points() {
        return total_store_points;
    }

    public void setTotal_store_points(int total_store_points) {
        this.total_store_points = total_store_points;
    }

    public int getCity_count() {
        return city_count;
    }

    public void setCity_count(int city_count) {
        this.city_count = city_count;
    }
}
