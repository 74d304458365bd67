/*
 * Gson-mapped ranking row for users in other roles, giving city and total counts.
 */
package com.galdelio.mengniu.entities;

public class OtherRolesRanking {
    public String nickname;
    public String username;
    public int city_count;
    public int total_count;
}
