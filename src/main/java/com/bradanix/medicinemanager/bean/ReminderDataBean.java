/*
 * Carries one medication reminder's data as a plain mutable bean: identifiers, medicine details,
 * dosing and scheduling text, audit fields and a list of clock entries. Every field is private,
 * and its hand-written getter and setter only return or assign it. Nothing is validated or
 * converted, so times, dates and flags stay as the strings or numbers the caller supplied. Only
 * clockList carries a Gson annotation, which pins its JSON key.
 */
package com.bradanix.medicinemanager.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A few accessors, such as getImage and getRepeatWeekFrequency, sit above the field they use. Java
 * resolves field names across the whole class, so this ordering has no effect.
 */
public class ReminderDataBean {
    /**
     * Primitive int, so an id that was never set reads as 0 rather than null. The same holds for
     * medicineId, frequency, createBy, updateBy and isPause.
     */
    private int id;
    /**
     * 药品id
     */
    private int medicineId;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getMedicineId() {
        return medicineId;
    }

    public void setMedicineId(int medicineId) {
        this.medicineId = medicineId;
    }

    /**
     * 重复频率
     */
    private String repeatFrequency;

    /**
     * repeatFrequency, executeFrequency and repeatWeekFrequency are free-form strings. Nothing
     * here parses them or checks them against the int frequency field.
     */
    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    /**
     * 执行频率
     */
    private String executeFrequency;

    public String getExecuteFrequency() {
        return executeFrequency;
    }

    public void setExecuteFrequency(String executeFrequency) {
        this.executeFrequency = executeFrequency;
    }


    /**
     * 提醒时间
     */
    private String remindTime;

    /**
     * Returns the reminder time exactly as it was set; no format is enforced, so callers must
     * parse it themselves.
     */
    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }
    /**
     * 用户昵称
     */
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    /* 备注*/
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     *药品说明
     */
    private String medicineInfo;

    public void setMedicineInfo(String medicineInfo) {
        this.medicineInfo = medicineInfo;
    }

    public String getMedicineInfo() {
        return medicineInfo;
    }

    /**
     *药品照片
     */
    private String picture;

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture() {
        return picture;
    }

    /**
     *药品留档
     */
    private String record;

    public void setRecord(String record) {
        this.record = record;
    }

    public String getRecord() {
        return record;
    }

    /**
     * 药品名称
     */
    private String medicineName;

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getMedicineName() {
        return medicineName;
    }

    /**
     *服药时间
     */
    private String takeTime;

    public void setTakeTime(String takeTime) {
        this.takeTime = takeTime;
    }

    public String getTakeTime() {
        return takeTime;
    }

    /**
     *剂量
     */
    private String dose;

    public void setDose(String dose) {
        this.dose = dose;
    }

    public String getDose() {
        return dose;
    }

    /**
     *单位
     */
    private String unit;

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * 频率
     */
    private int frequency;

    /**
     * Unlike the string-typed frequency fields, frequency is an int and defaults to 0 when never
     * set.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * 提醒方式
     */
    private String remindWay;

    public void setRemindWay(String remindWay) {
        this.remindWay = remindWay;
    }

    /**
     * image is a separate field from picture, and each pair of accessors reads and writes only its
     * own field.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRemindWay() {
        return remindWay;
    }

    /**
     * 图片
     */
    private String image;

    /**
     * 日历id
     */
    private String calendarId;

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getCalendarId() {
        return calendarId;
    }

    /**
     * 服药人
     */
    private String takeUser;

    public void setTakeUser(String takeUser) {
        this.takeUser = takeUser;
    }

    public String getTakeUser() {
        return takeUser;
    }

    /**
     * 过期时间
     */
    private String expirationDate;

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * 来源
     */
    private String medicineResource;

    public void setMedicineResource(String medicineResource) {
        this.medicineResource = medicineResource;
    }

    public String getMedicineResource() {
        return medicineResource;
    }

    /**
     * 是否停药
     */
    private String isCutOff;

    /**
     * Stored as a String rather than a boolean, so its allowed values are whatever callers put in;
     * this bean does not restrict them.
     */
    public void setIsCutOff(String isCutOff) {
        this.isCutOff = isCutOff;
    }

    public String getIsCutOff() {
        return isCutOff;
    }

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * The time fields are text and createBy and updateBy are ints. None of them is filled in
     * automatically here, so callers must set them.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * 创建人
     */
    private int createBy;

    public void setCreateBy(int createBy) {
        this.createBy = createBy;
    }

    public int getCreateBy() {
        return createBy;
    }

    /**
     * 更新时间
     */
    private String updateTime;

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * 更新人
     */
    private int updateBy;

    public void setUpdateBy(int updateBy) {
        this.updateBy = updateBy;
    }

    public int getUpdateBy() {
        return updateBy;
    }

    /**
     * Like isCutOff, this is a String flag with no value checking.
     */
    private String isOneself;

    public String getIsOneself() {
        return isOneself;
    }

    public void setIsOneself(String isOneself) {
        this.isOneself = isOneself;
    }

    /**
     * Fixes this field's JSON key as clockList whenever Gson reads or writes the bean, regardless
     * of any field naming policy.
     */
    @SerializedName("clockList")
    private List<ClickListBean> clockList;
    /**
     * The field is named isClock but is exposed as isClock() and setClock(boolean), following the
     * JavaBean boolean accessor pattern.
     */
    private boolean isClock;

    public List<ClickListBean> getClockList() {
        return clockList;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getClockList, and a null list stays null.
     */
    public void setClockList(List<ClickListBean> clockList) {
        this.clockList = clockList;
    }

    public boolean isClock() {
        return isClock;
    }

    public void setClock(boolean clock) {
        isClock = clock;
    }

    public String getRepeatWeekFrequency() {
        return repeatWeekFrequency;
    }

    public void setRepeatWeekFrequency(String repeatWeekFrequency) {
        this.repeatWeekFrequency = repeatWeekFrequency;
    }

    /**
     * 重复日频率
     */
    private String repeatWeekFrequency;
    /**
     * An int flag rather than a boolean, so any integer can be stored; the bean does not limit it
     * to particular values.
     */
    private int isPause;

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }
}
