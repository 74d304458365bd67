/*
 * A plain data holder for one invited user, with getters and setters only. It is not persisted or
 * parcelled here, invitation_time stays the string it was given, and total_bonus defaults to 0.0
 * until set.
 */
package com.galdelio.sszq.common.entities;

/**
 * A user invited by the current user, with the total bonus earned through them.
 */
public class Inviter {

    private String nickname;
    private String head_photo;
    private String invitation_time;
    private double total_bonus;

    public Inviter() {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_photo() {
        return head_photo;
    }

    public void setHead_photo(String head_photo) {
        this.head_photo = head_photo;
    }

    public String getInvitation_time() {
        return invitation_time;
    }

    public void setInvitation_time(String invitation_time) {
        this.invitation_time = invitation_time;
    }

    public double getTotal_bonus() {
        return total_bonus;
    }

    public void setTotal_bonus(double total_bonus) {
        this.total_bonus = total_bonus;
    }
}
