/*
 * A one-field bean filled from the page's JSON after login.
 */
package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * 页面登录后传来的令牌 {"loginToken": "..."}
 */
@Data
public class Token {
    String loginToken;
}
