package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * One row of the card_info table.
 */
@Data
public class CardDto {
    /**
     * The fields are package-private, so code in other packages reaches them only through the
     * Lombok getters and setters.
     */
    int cardId;
    String cardName;
    String cardDimensions;
    String cardDescription;
}
