/*
 * Gson-mapped row of a sales ranking: a user, the store they sold at, the sales figure and a
 * number.
 */
package com.galdelio.mengniu.entities;

public class SaleRanking {
    public static final String SALES_RANKINGS = "sales_rankings";

    public String nickname;
    public String username;
    public double sales;
    public String poi_id;
    public String poi_name;
    public int number;
}
