package com.bradanix.medicinemanager.wxshare;

import lombok.Data;

/**
 * 页面要分享到微信的内容；scene 0=好友会话 1=朋友圈 2=收藏
 */
@Data
public class WxShareBean {
    String title;
    String description;
    int scene;
    /**
     * 图片或封面，可带 data:image/xxx;base64, 头
     */
    String base64;
    String webpageUrl;
    /**
     * 小程序原始id
     */
    String userName;
}
