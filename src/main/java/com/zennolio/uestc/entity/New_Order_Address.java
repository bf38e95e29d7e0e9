/*
 * Holds one address for a user: area and building ids with their names, a free-text address and a
 * floor number. The getters and setters pass values through without change or checks.
 */
package com.zennolio.uestc.entity;

/**
 * 注释说明：  保修地点
 */
public class New_Order_Address {
    private String areaname;
    private String address;
    private String buildname;
    /**
     * The ids and the floor number are primitive int, so an object that was never filled reports 0
     * for each of them rather than null. A caller can't tell an unset id from a real 0.
     */
    private int userid;
    private int floornum;
    private int areaid;
    private int buildid;

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBuildname() {
        return buildname;
    }

    public void setBuildname(String buildname) {
        this.buildname = buildname;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getFloornum() {
        return floornum;
    }

    public void setFloornum(int floornum) {
        this.floornum = floornum;
    }

    public int getAreaid() {
        return areaid;
    }

    public void setAreaid(int areaid) {
        this.areaid = areaid;
    }

    public int getBuildid() {
        return buildid;
    }

    public void setBuildid(int buildid) {
        this.buildid = buildid;
    }

    @Override
    public String toString() {
        // Prints every field. String fields that were never set show as null, and int fields that
        // were never set show as 0.
        return "New_Order_Address [areaname=" + areaname + ", address=" + address + ", buildname=" + buildname
                + ", userid=" + userid + ", floornum=" + floornum + ", areaid=" + areaid + ", buildid=" + buildid + "]";
    }

}
