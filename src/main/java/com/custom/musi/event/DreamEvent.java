/*
 * Holds one set of device status values, each kept as a String with no parsing or checks. The
 * constructor fills the eight status fields, while type stays null until setType is called. Each
 * field has a plain getter and setter, and toString prints all nine fields in declaration order.
 */
package com.custom.musi.event;

public class DreamEvent {
    /**
     * Not a constructor argument, so a newly built event has null here and toString shows
     * type='null'.
     */
    private String type;
    /**
     * 模式
     */
    private String mode_status;
    /**
     * 音乐状态
     */
    private String mp3_status;
    /**
     * 加热开关
     */
    private String heating_switch;
    /**
     * 空气模式
     */
    private String air_mode;
    /**
     * 时间
     */
    private String time;
    /**
     * 电池电压
     */
    private String battery_voltage;
    /**
     * 电机工作状态
     */
    private String motor_work;
    /**
     * 备用
     */
    private String reserve;

    /**
     * Arguments are stored as given, in the same order as the fields they fill; null or empty
     * strings are kept without any check.
     */
    public DreamEvent(String mode_status, String mp3_status, String heating_switch, String air_mode, String time, String battery_voltage, String motor_work, String reserve) {
        this.mode_status = mode_status;
        this.mp3_status = mp3_status;
        this.heating_switch = heating_switch;
        this.air_mode = air_mode;
        this.time = time;
        this.battery_voltage = battery_voltage;
        this.motor_work = motor_work;
        this.reserve = reserve;
    }

    /**
     * Returns whatever setType last stored, or null if it was never called.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMp3_status() {
        return mp3_status;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes; a null field appears as 'null' because string
        // concatenation converts null to that text.
        return "DreamEvent{" +
                "type='" + type + '\'' +
                ", mode_status='" + mode_status + '\'' +
                ", mp3_status='" + mp3_status + '\'' +
                ", heating_switch='" + heating_switch + '\'' +
                ", air_mode='" + air_mode + '\'' +
                ", time='" + time + '\'' +
                ", battery_voltage='" + battery_voltage + '\'' +
                ", motor_work='" + motor_work + '\'' +
                ", reserve='" + reserve + '\'' +
                '}';
    }

    public void setMp3_status(String mp3_status) {
        this.mp3_status = mp3_status;
    }

    public String getMode_status() {
        return mode_status;
    }

    public void setMode_status(String mode_status) {
        this.mode_status = mode_status;
    }

    public String getHeating_switch() {
        return heating_switch;
    }

    public void setHeating_switch(String heating_switch) {
        this.heating_switch = heating_switch;
    }

    public String getAir_mode() {
        return air_mode;
    }

    public void setAir_mode(String air_mode) {
        this.air_mode = air_mode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBattery_voltage() {
        return battery_voltage;
    }

    public void setBattery_voltage(String battery_voltage) {
        this.battery_voltage = battery_voltage;
    }

    public String getMotor_work() {
        return motor_work;
    }

    public void setMotor_work(String motor_work) {
        this.motor_work = motor_work;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
