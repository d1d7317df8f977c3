package com.bradanix.medicinemanager.ai;

import java.util.List;

/**
 * Data of a drug search answer (/medicine/searchByName): the matching drugs.
 */
public class ShuMaiDosageBean {
    private List<DrugList> drugList;

    public List<DrugList> getDrugList() {
        return drugList;
    }

    /**
     * One drug: name, approval number (with "国药准字") and usage text; similarity is set by the
     * caller when it scores the drug against the label.
     */
    public static class DrugList {
        private String drugName;
        private String pzwh;
        private String yfyl;
        /**
         * Boxed, so null means not yet scored; unboxing it before setSimilarity throws.
         */
        private Double similarity;

        public String getDrugName() {
            return drugName;
        }

        public String getPzwh() {
            return pzwh;
        }

        public String getYfyl() {
            return yfyl;
        }

        public Double getSimilarity() {
            return similarity;
        }

        public void setSimilarity(Double similarity) {
            this.similarity = similarity;
        }
    }
}
