package com.bradanix.medicinemanager.bean;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One entry of the backend's version list; type 5 is the web bundle, version is "n.n.n".
 */
@Data
@Accessors(chain = true)
public class VersionDetailsBean {
    int type;
    /**
     * Compare the parts as numbers, not as text: as strings "1.10.0" sorts before "1.9.0".
     */
    String version;
    String description;
}
