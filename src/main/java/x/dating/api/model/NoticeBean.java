/*
 * Response model extending XResp that holds an id and name, a photo verify status, and pairs of
 * counters, a new count and a total, for visitors, likes, matches, private access, moment likes,
 * moment comments and winks.
 */
package x.dating.api.model;

import x.dating.api.response.XResp;

public class NoticeBean extends XResp {
    /**
     * The id is an int here, while MomentsNoticeBean uses a String id.
     */
    private int id;
    private String name;
    /**
     * Every counter is a primitive int, so a counter that was never set reads as 0; nothing checks
     * that a new count stays at or below its total.
     */
    private int newVisitors;
    private int totalVisitors;
    private int newLikes;
    private int totalLikes;
    private int newMatches;
    private int totalMatches;
    private int newPrivateAccess;
    private int totalPrivateAccess;
    /**
     * Moment likes and comments have their own counter pairs, separate from newLikes and
     * totalLikes.
     */
    private int newMomentsLikes;
    private int totalMomentsLikes;
    private int newMomentsComments;
    private int totalMomentsComments;
    private int newWinks;
    private int totalWinks;
    /**
     * An int status code whose meanings are not defined in this class.
     */
    private int photoVerifyStatus;


    public int getId() {
        return id;
    }

    /**
     * Setters store values exactly as given, so negative counts are kept.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNewVisitors() {
        return newVisitors;
    }

    public void setNewVisitors(int newVisitors) {
        this.newVisitors = newVisitors;
    }

    public int getTotalVisitors() {
        return totalVisitors;
    }

    public void setTotalVisitors(int totalVisitors) {
        this.totalVisitors = totalVisitors;
    }

    public int getNewLikes() {
        return newLikes;
    }

    public void setNewLikes(int newLikes) {
        this.newLikes = newLikes;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    public int getNewMatches() {
        return newMatches;
    }

    public void setNewMatches(int newMatches) {
        this.newMatches = newMatches;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public void setTotalMatches(int totalMatches) {
        this.totalMatches = totalMatches;
    }

    public int getNewPrivateAccess() {
        return newPrivateAccess;
    }

    public void setNewPrivateAccess(int newPrivateAccess) {
        this.newPrivateAccess = newPrivateAccess;
    }

    public int getTotalPrivateAccess() {
        return totalPrivateAccess;
    }

    public void setTotalPrivateAccess(int totalPrivateAccess) {
        this.totalPrivateAccess = totalPrivateAccess;
    }

    public int getNewMomentsLikes() {
        return newMomentsLikes;
    }

    public void setNewMomentsLikes(int newMomentsLikes) {
        this.newMomentsLikes = newMomentsLikes;
    }

    public int getTotalMomentsLikes() {
        return totalMomentsLikes;
    }

    public void setTotalMomentsLikes(int totalMomentsLikes) {
        this.totalMomentsLikes = totalMomentsLikes;
    }

    public int getNewMomentsComments() {
        return newMomentsComments;
    }

    public void setNewMomentsComments(int newMomentsComments) {
        this.newMomentsComments = newMomentsComments;
    }

    public int getTotalMomentsComments() {
        return totalMomentsComments;
    }

    public void setTotalMomentsComments(int totalMomentsComments) {
        this.totalMomentsComments = totalMomentsComments;
    }

    public int getNewWinks() {
        return newWinks;
    }

    public void setNewWinks(int newWinks) {
        this.newWinks = newWinks;
    }

    public int getTotalWinks() {
        return totalWinks;
    }

    public void setTotalWinks(int totalWinks) {
        this.totalWinks = totalWinks;
    }

    public int getPhotoVerifyStatus() {
        return photoVerifyStatus;
    }

    public void setPhotoVerifyStatus(int photoVerifyStatus) {
        this.photoVerifyStatus = photoVerifyStatus;
    }
}
