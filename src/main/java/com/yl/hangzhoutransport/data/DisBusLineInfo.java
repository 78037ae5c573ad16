/*
 * Plain bean holding start and end station names, use time, bus id and name, money as text, ticket
 * and vehicle, exposed through getters and setters.
 */
package com.yl.hangzhoutransport.data;

public class DisBusLineInfo {
    private String start_station;
    /**
     * use_time is stored as free text; this class does not parse or check it.
     */
    private String use_time;
    private int dis_bus_id;
    private String bus_name;
    private String end_station;
    /**
     * money is kept as a String, so any arithmetic on it needs the caller to parse it first.
     */
    private String money;
    private int ticket;
    private String vehicle;

    public String getStart_station() {
        return start_station;
    }

    public void setStart_station(String start_station) {
        this.start_station = start_station;
    }

    public String getUse_time() {
        return use_time;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public int getDis_bus_id() {
        return dis_bus_id;
    }

    public void setDis_bus_id(int dis_bus_id) {
        this.dis_bus_id = dis_bus_id;
    }

    public String getBus_name() {
        return bus_name;
    }

    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }

    public String getEnd_station() {
        return end_station;
    }

    public void setEnd_station(String end_station) {
        this.end_station = end_station;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    /**
     * This setter has no matching getter; vehicle is stored but this class does not return it.
     */
    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }
}
