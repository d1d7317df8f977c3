/*
 * Wraps the WeChat Open SDK so the app can open WeChat and share text, images, mini-program cards,
 * web pages and videos. init creates the one static IWXAPI kept in wxApi, registers the app id,
 * and installs a receiver that registers again whenever WeChat broadcasts a refresh. Every public
 * share method first checks wxApi for null and shows a toast instead, so init must run before any
 * share. Image shares shrink the thumbnail with thumbBmp and quality compression until it fits a
 * byte limit, wrap everything in a SendMessageToWX.Req, and report the sendReq result as a toast.
 */
package com.bradanix.medicinemanager.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bradanix.medicinemanager.MainActivity;

public class WxShareUtil {
    //放自己在微信开放平台上注册应用的AppId
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Null until init runs; every other method reads this one shared instance, and a later init
     * replaces it.
     */
    private static IWXAPI wxApi;
    /**
     * The anonymous receiver reads the static field at broadcast time, so it always re-registers
     * whichever instance the latest init stored.
     */
    public static void init(Context ctx){
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(ctx, WX_APP_ID, true);
        //将应用的appId注册到微信
        boolean registered=wxApi.registerApp(WX_APP_ID);
        System.out.println("WRYCHH "+ (!registered ? "注册失败":"注册成功"));
        //建议动态监听微信启动广播进行注册到微信
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wxApi.registerApp(WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Returns false without touching the SDK when init has not run; otherwise it passes back the
     * SDK's own result.
     */
    public static boolean openWXApp() {
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return false;
        }
        return wxApi.openWXApp();
    }

    /**
     * flag goes straight into req.scene and picks the target chat, timeline or favorites; the
     * returned boolean is the sendReq result that also drives the toast.
     */
    public static boolean shareText(String description,String text, int flag){
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return false;
        }
        //初始化一个WXTextObject对象，填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        //分享描述
        msg.description = description;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text"+System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag; //SendMessageToWX.Req.WXSceneSession是分享到好友会话 WXSceneTimeline为朋友圈  SendMessageToWX.Req.WXSceneFavorite为微信收藏

        //调用api接口，发送数据到微信
        boolean success = wxApi.sendReq(req);
        ToastUtils.showShort(success ?"分享成功":"分享失败");
        return success;
    }


    /**
     * Unlike the base64 overload this returns nothing, so callers learn the outcome only from the
     * toast. The full image goes to WeChat as a FileProvider URI under "wx_share_cache", and a
     * smaller thumbnail is built separately.
     */
    public static void shareImage(Bitmap bmp,int flag) {
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return ;
        }
        if(bmp==null){
            ToastUtils.showShort("未找到图片");
            return ;
        }
        // imageBytes is reused in steps: first the full image, then whatever becomes the thumbnail.
        byte[] imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(bmp);
        // 1024 * 1024 * 25 = 26,214,400 bytes; only larger encodings are quality-compressed before
        // being written to the cache file.
        int wxShareMaxSize = 1024 * 1024 * 25;// 限制最大图片大小
        // 分享到微信的缩略图有大小限制  不能大于32768
        int thumbMaxSize = 1024 * 32;
        if(imageBytes.length>wxShareMaxSize){
            // 图片超过微信分享大小 进行压缩
            imageBytes = BitmapUtil.INSTANCE.qualityCompression(bmp,wxShareMaxSize);
        }
        //初始化一个WXImageObject对象
        Uri uri = FileUtil.getFileProviderUri(MainActivity.getMainActivity(),BitmapUtil.INSTANCE.byteToBitmap(imageBytes),"wx_share_cache");
        // A null URI means the cache file could not be produced, so the share stops before any
        // request is built.
        if(uri==null){
            ToastUtils.showShort("图片处理异常");
            return ;
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = uri.toString();

        //用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        if(imageBytes.length>thumbMaxSize){
            // The shrink factor is integer division by 300. A 1200-px-wide image gives 4 and a
            // 300-px thumbnail, while a 450-px image gives 1 and keeps its size. Images 300 px
            // wide or less skip resizing and keep the full-image bytes.
            if(bmp.getWidth()>300){
                Bitmap thumbBmp = WxShareUtil.thumbBmp(bmp,bmp.getWidth()/300);
                imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(thumbBmp);
            }
            // This second check covers both the resized bytes and, for narrow images, the
            // full-image bytes, quality-compressing whichever is still over 32,768 bytes.
            if(imageBytes.length>thumbMaxSize){
                imageBytes = BitmapUtil.INSTANCE.qualityCompression(BitmapUtil.INSTANCE.byteToBitmap(imageBytes),thumbMaxSize);
            }
        }else{
            // Small images are re-encoded from bmp rather than reusing the bytes already in imageBytes.
            imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(bmp);
        }
        // Holds the final thumbnail bytes, which are the compressed or resized result above or,
        // for small images, a fresh encoding of bmp.
        msg.thumbData = imageBytes;


        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img"+System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag; //SendMessageToWX.Req.WXSceneSession是分享到好友会话 WXSceneTimeline为朋友圈  SendMessageToWX.Req.WXSceneFavorite为微信收藏

        //调用api接口，发送数据到微信
        boolean success = wxApi.sendReq(req);
        ToastUtils.showShort(success ?"分享成功":"分享失败");
    }

    /**
     * Same pipeline as the Bitmap overload, but it starts from the decoded input bytes and returns
     * the sendReq result. The size checks therefore measure the caller's own encoding rather than
     * a bitmap2Byte encoding.
     */
    public static boolean shareImage(String base64, int flag) {
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return false;
        }
        if(base64==null||base64.isEmpty()){
            ToastUtils.showShort("未找到图片");
            return false;
        }

        // Strips the data-URL header of any image type so only the raw base64 payload reaches decode.
        base64 = base64.replaceFirst("^data:image/[^;,]*;base64,","");
        // android.util.Base64.decode throws IllegalArgumentException on malformed input, and
        // nothing here catches it.
        byte[] imageBytes = Base64.decode(base64, Base64.NO_WRAP);

        Bitmap bmp = BitmapUtil.INSTANCE.byteToBitmap(imageBytes);

        int wxShareMaxSize = 1024 * 1024 * 25;// 限制最大图片大小
        // 分享到微信的缩略图有大小限制  不能大于32768
        int thumbMaxSize = 1024 * 32;
        // Compression starts from bmp, the bitmap decoded from the original bytes, not from the
        // bytes themselves.
        if(imageBytes.length>wxShareMaxSize){
            // 图片超过微信分享大小 进行压缩
            imageBytes = BitmapUtil.INSTANCE.qualityCompression(bmp,wxShareMaxSize);
        }
        //初始化一个WXImageObject对象
        Uri uri = FileUtil.getFileProviderUri(MainActivity.getMainActivity(),BitmapUtil.INSTANCE.byteToBitmap(imageBytes),"wx_share_cache");
        if(uri==null){
            ToastUtils.showShort("图片处理异常");
            return false;
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = uri.toString();

        //用WXImageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        if(imageBytes.length>thumbMaxSize){
            // Same 300-px rule as the Bitmap overload: width / 300 is at least 1 here, so thumbBmp
            // never divides by zero.
            if(bmp.getWidth()>300){
                Bitmap thumbBmp = WxShareUtil.thumbBmp(bmp,bmp.getWidth()/300);
                imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(thumbBmp);
            }
            if(imageBytes.length>thumbMaxSize){
                imageBytes = BitmapUtil.INSTANCE.qualityCompression(BitmapUtil.INSTANCE.byteToBitmap(imageBytes),thumbMaxSize);
            }
        }else{
            // Small inputs are re-encoded from bmp, so the thumbnail's size can differ from the
            // imageBytes.length just checked.
            imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(bmp);
        }
        msg.thumbData = imageBytes;


        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img"+System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag; //SendMessageToWX.Req.WXSceneSession是分享到好友会话 WXSceneTimeline为朋友圈  SendMessageToWX.Req.WXSceneFavorite为微信收藏

        //调用api接口，发送数据到微信
        boolean success = wxApi.sendReq(req);
        ToastUtils.showShort(success ?"分享成功":"分享失败");
        return success;
    }

    /**
     * id goes into userName, and the cover limit is 131,072 bytes. There is no else branch, so a
     * cover already under the limit is sent as the raw decoded bytes.
     */
    public static boolean shareMimiProgram(String id,String base64, String wxTitle, String wxDes){
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return false;
        }
        if(base64==null||base64.isEmpty()){
            ToastUtils.showShort("未找到封面图片");
            return false;
        }
        base64 = base64.replaceFirst("^data:image/[^;,]*;base64,","");
        byte[] imageBytes = Base64.decode(base64, Base64.NO_WRAP);
        Bitmap bmp = BitmapUtil.INSTANCE.byteToBitmap(imageBytes);
        // 分享到微信的缩略图有大小限制  不能大于128k
        int thumbMaxSize = 1024*128;
        // Width reduction uses the same width / 300 factor as the image shares, followed by
        // quality compression if the result is still over 128 KB.
        if(imageBytes.length>thumbMaxSize){
            if(bmp.getWidth()>300){
                Bitmap thumbBmp = thumbBmp(bmp,bmp.getWidth()/300);
                imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(thumbBmp);
            }
            if(imageBytes.length>thumbMaxSize){
                imageBytes = BitmapUtil.INSTANCE.qualityCompression(BitmapUtil.INSTANCE.byteToBitmap(imageBytes),thumbMaxSize);
            }
        }
        //initialize a WXMiniProgramObject instance to wrap your mini program data
        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        wxMiniProgramObject.webpageUrl = "https://crm.example/ios/#/pages/Schedule"; // 兼容低版本的网页链接
        // The release type is fixed, so the card always opens the published mini program.
        wxMiniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        wxMiniProgramObject.userName = id;     // 小程序原始id

        //use the WXMiniProgramObject instance and initialize a WXMediaMessage instance,
        //fill the thumbnail, title, description params to the WXMediaMessage instance
        WXMediaMessage msg = new WXMediaMessage(wxMiniProgramObject);
        msg.title = wxTitle;                    // 小程序消息title
        msg.description = wxDes;               // 小程序消息desc
        msg.thumbData = imageBytes;                 // 小程序消息封面图片，小于128k

        // Then fill the req, scene param is optional
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram"+System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // There is no flag parameter; mini-program cards always go to a chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession;         // SendMessageToWX.Req.WXSceneSession是分享到好友会话 WXSceneTimeline为朋友圈  SendMessageToWX.Req.WXSceneFavorite为微信收藏

        boolean success = wxApi.sendReq(req);
        ToastUtils.showShort(success ?"分享成功":"分享失败");
        return success;
    }

    /**
     * The cover image is required: without it the method returns false before decoding. The url,
     * title and text are passed unchecked into the message.
     */
    public static boolean shareWebPage(String url,String title,String text,String base64,int flag){
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return false;
        }
        if(base64==null||base64.isEmpty()){
            ToastUtils.showShort("未找到封面图片");
            return false;
        }
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXWebpageObject webpageObj = new WXWebpageObject(url);

        WXMediaMessage msg = new WXMediaMessage(webpageObj);

        msg.title = title;
        msg.description = text;

        base64 = base64.replaceFirst("^data:image/[^;,]*;base64,","");
        byte[] imageBytes = Base64.decode(base64, Base64.NO_WRAP);
        Bitmap bmp = BitmapUtil.INSTANCE.byteToBitmap(imageBytes);

        // Despite its name this caps the thumbnail at 32,768 bytes. Covers are narrowed with a
        // width / 200 factor, so a 1000-px cover becomes 200 px (factor 5).
        int wxShareMaxSize = 1024 * 32;// 限制最大图片大小
        if(imageBytes.length>wxShareMaxSize){
            if(bmp.getWidth()>200){
                Bitmap thumbBmp = thumbBmp(bmp,bmp.getWidth()/200);
                imageBytes = BitmapUtil.INSTANCE.bitmap2Byte(thumbBmp);
            }
            if(imageBytes.length>wxShareMaxSize){
                imageBytes = BitmapUtil.INSTANCE.qualityCompression(BitmapUtil.INSTANCE.byteToBitmap(imageBytes),wxShareMaxSize);
            }
        }
        // Logs the final thumbnail size, which makes it easy to check that the cover fits the 32
        // KB cap.
        System.out.println("WRYCHH wxShareMaxSize: "+imageBytes.length);
        msg.thumbData = imageBytes;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage"+System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag; //SendMessageToWX.Req.WXSceneSession是分享到好友会话 WXSceneTimeline为朋友圈  SendMessageToWX.Req.WXSceneFavorite为微信收藏

        //调用api接口，发送数据到微信
        boolean success = wxApi.sendReq(req);
        ToastUtils.showShort(success ?"分享成功":"分享失败");
        return success;
    }

    /**
     * No thumbnail is attached and nothing is returned; only the videoUrl, title and text reach
     * WeChat.
     */
    public static void shareVideo(String videoUrl,String title,String text,int flag){
        if(wxApi==null){
            ToastUtils.showShort("微信SDK未初始化");
            return ;
        }

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = text;
        msg.thumbData = null;//缩略图（你可以传递图片的byte数组data）

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "video"+System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = flag; //SendMessageToWX.Req.WXSceneSession是分享到好友会话 WXSceneTimeline为朋友圈  SendMessageToWX.Req.WXSceneFavorite为微信收藏

        //调用api接口，发送数据到微信
        boolean success = wxApi.sendReq(req);
        ToastUtils.showShort(success ?"分享成功":"分享失败");
    }

    //分享到微信的缩略图有大小限制  不能大于32768
    public static Bitmap thumbBmp(Bitmap bitmap,int reqWidth, int reqHeight){
        // Fits the bitmap inside reqWidth × reqHeight while keeping its aspect ratio, by applying
        // the smaller of the two scale factors to both sides.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        double newReqWidth = reqWidth;
        double newReqHeight = reqHeight;

        double scale;

        double scaleWidth = newReqWidth / width;
        double scaleHeight = newReqHeight / height;

        // For 1000×500 into 300×300, scaleWidth is 0.3 and scaleHeight is 0.6. The else branch
        // applies 0.3, so the height becomes 150 and the result is 300×150.
        if(scaleWidth>scaleHeight){
            scale = scaleHeight;
            newReqWidth = width * scale;
        }else{
            scale = scaleWidth;
            newReqHeight = height * scale;
        }

        // The casts truncate, so 333.9 becomes 333. A side that truncates to 0 makes
        // createScaledBitmap throw IllegalArgumentException.
        return Bitmap.createScaledBitmap(bitmap, (int)newReqWidth, (int)newReqHeight, true);
    }

    /**
     * Divides both sides by times and rounds half up, so 1250×900 with times 4 gives 313×225. The
     * share methods only pass times of 1 or more.
     */
    public static Bitmap thumbBmp(Bitmap bitmap,int times){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, Math.round((float)width/times), Math.round((float)height/times), true);
    }
}
