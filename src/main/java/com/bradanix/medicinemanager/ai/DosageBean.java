/*
 * Holds the medication details that ImageIdentifyPresenter builds from recognized label text and,
 * when a search record matches, overwrites from that record. Every value is kept as a string, so
 * counts and doses stay in their parsed text form, and no field is checked or converted here.
 */
package com.bradanix.medicinemanager.ai;

public class DosageBean {
    private String drugName;
    private String drugDosage;
    /**
     * Kept as text, for example as returned by TextParsingPresenter.oneDayCountParsingReturn.
     */
    private String oneDayCount;
    private String dosageUnit;
    private String guoyaoZhunzhi;
    private String precautions;
    private String yfyl;

    /**
     * ImageIdentifyPresenter fills this only when a search record scores above 0.4, and in that
     * case the name, yfyl, unit, dose and daily count are replaced from the same record.
     */
    private ShuMaiDosageBean.DrugList allDataObj;
    private String allData;

    public String getAllData() {
        return allData;
    }

    public void setAllData(String allData) {
        this.allData = allData;
    }

    public ShuMaiDosageBean.DrugList getAllDataObj() {
        return allDataObj;
    }

    public void setAllDataObj(ShuMaiDosageBean.DrugList allDataObj) {
        this.allDataObj = allDataObj;
    }

    public String getDosageUnit() {
        return dosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.dosageUnit = dosageUnit;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugDosage() {
        return drugDosage;
    }

    public void setDrugDosage(String drugDosage) {
        this.drugDosage = drugDosage;
    }

    public String getYfyl() {
        return yfyl;
    }

    public void setYfyl(String yfyl) {
        this.yfyl = yfyl;
    }

    public String getOneDayCount() {
        return oneDayCount;
    }

    public void setOneDayCount(String oneDayCount) {
        this.oneDayCount = oneDayCount;
    }

    public String getPrecautions() {
        return precautions;
    }

    public void setPrecautions(String precautions) {
        this.precautions = precautions;
    }

    public String getGuoyaoZhunzhi() {
        return guoyaoZhunzhi;
    }

    public void setGuoyaoZhunzhi(String guoyaoZhunzhi) {
        this.guoyaoZhunzhi = guoyaoZhunzhi;
    }
}
