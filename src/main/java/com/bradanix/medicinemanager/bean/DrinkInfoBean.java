package com.bradanix.medicinemanager.bean;

import java.util.List;

import lombok.Data;

/**
 * Today's water plan from /drink/getDrinkInfo: the plan id, its drink times ("09:00;12:00"), which
 * of them count ("1;0;1") and the day's check-ins.
 */
@Data
public class DrinkInfoBean {
    private String id;
    private String drinkTime;
    private String drinkTimeCheckList;
    /**
     * Only its size is used, which is why Clock needs no fields.
     */
    private List<Clock> clockList;

    /**
     * One recorded drink; the widget only counts them, so no field of it is read.
     */
    public static class Clock {
    }
}
