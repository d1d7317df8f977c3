/*
 * Follows the bridge's WeChat calls from the page's JSON through the WeChat OpenSDK to the intents
 * it starts, with and without a WeChat package installed in Robolectric's package manager. Share
 * tests read the started intent back into SDK request objects. Pay tests read the outgoing pay
 * request, then build WeChat's reply intent, start the app's wxapi activity with it and collect
 * the scripts the page receives, in order. Without installWeChat, the calls answer 0, fall back to
 * the system share sheet, or open the store page.
 */
package com.bradanix.medicinemanager.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradanix.medicinemanager.MainActivity;
import com.bradanix.medicinemanager.presenter.WxPayPresenter;
import com.bradanix.medicinemanager.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Issue 10: WeChat share (J17) and WeChat Pay (J18), through the real OpenSDK up to where it hands over to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WeChatBridgeTest extends BridgeTestBase {
    private static final String WECHAT = "com.tencent.mm";

    /** Puts WeChat on the phone as the SDK knows it: its package, signing certificate and pay entry. */
    private void installWeChat() throws Exception {
        // The SDK keeps a signature for WeChat in a private static field; reading it through
        // reflection lets the installed package carry exactly that signature.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = WECHAT;
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WECHAT;
        wx.applicationInfo.metaData = new Bundle();
        // This meta-data names the pay activity inside WeChat; the pay test later expects the
        // outgoing pay intent to target this same class.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // From here on, package queries for com.tencent.mm find this package.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /**
     * Builds a 64 by 64 PNG filled with one colour and returns it as a data URL, the form in which
     * the page sends covers.
     */
    private static String cover(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line, so it can sit inside a JSON string without
        // newlines.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void shareTextFallsBackToTheShareSheetWithoutWeChat() {
        // Without WeChat the call answers 0 and opens the system chooser instead; the text sent is
        // the description field, not the title.
        assertEquals(0, js.wxShareText("{\"title\":\"用药提醒\",\"description\":\"每天8点吃药\",\"scene\":0}"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("每天8点吃药", send.getStringExtra(Intent.EXTRA_TEXT));
        // With no package set on the inner intent, any app offered in the chooser may take it.
        assertNull(send.getPackage());
    }

    @Test
    public void shareTextGoesThroughTheSdkToWeChat() throws Exception {
        installWeChat();
        // Scene 1 must arrive as WXSceneTimeline; the title travels as the message description and
        // the description as the text object.
        assertEquals(1, js.wxShareText("{\"title\":\"用药提醒\",\"description\":\"每天8点吃药\",\"scene\":1}"));
        Intent toWeChat = nextStarted();
        assertEquals(WECHAT, toWeChat.getComponent().getPackageName());
        // The Req constructor reads the extras back, reversing what the SDK wrote into the intent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("每天8点吃药", ((WXTextObject) req.message.mediaObject).text);
        assertEquals("用药提醒", req.message.description);
    }

    @Test
    public void webPageCoverOfAnotherImageTypeReachesWeChat() throws Exception {
        installWeChat();
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // ImageIO writes a real GIF, and its bytes must reach thumbData unchanged, so the cover is
        // passed on as sent and not re-encoded.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "gif", gif);
        assertEquals(1, js.wxShareWebPage("{\"webpageUrl\":\"https://www.medapp.example/web\",\"title\":\"t\",\"base64\":\""
                + "data:image/gif;base64," + Base64.encodeToString(gif.toByteArray(), Base64.NO_WRAP) + "\",\"scene\":0}"));
        assertArrayEquals(gif.toByteArray(), new SendMessageToWX.Req(nextStarted().getExtras()).message.thumbData);
    }

    @Test
    public void shareImageUsesTheShareSheetWithTheImageFile() throws Exception {
        // Image share uses the share sheet and answers 1 even though WeChat is not installed here.
        assertEquals(1, js.wxShareImage("{\"base64\":\"" + cover(Color.BLUE) + "\",\"scene\":0}"));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bradanix.medicinemanager.fileprovider", uri.getAuthority());
        // The image is written under a fixed name in the app's external Downloads folder and
        // shared through the FileProvider authority, so each image share replaces the previous
        // file.
        assertTrue(uri.getPath().endsWith("/wx_share_cache.jpg"));
        Bitmap shared = BitmapFactory.decodeFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "wx_share_cache.jpg").getPath());
        assertEquals(64, shared.getWidth());
        // The file is decoded back to check its size and colour; JPEG is lossy, so the colour
        // check uses ranges instead of exact values.
        assertTrue(Color.blue(shared.getPixel(10, 10)) > 200 && Color.red(shared.getPixel(10, 10)) < 50);
    }

    @Test
    public void webPageAndMiniProgramReachTheSdkWhichRefusesWithoutWeChat() {
        // Web page and mini program shares both reach the SDK, which refuses without WeChat; the
        // bridge then answers 0, shows the failure toast and starts nothing.
        assertEquals(0, js.wxShareWebPage("{\"webpageUrl\":\"https://www.medapp.example/web\",\"title\":\"t\","
                + "\"description\":\"d\",\"base64\":\"" + cover(Color.GREEN) + "\",\"scene\":0}"));
        assertEquals("分享失败", lastToast());
        assertEquals(0, js.wxShareMimiProgram("{\"userName\":\"gh_123\",\"title\":\"小程序\",\"description\":\"d\","
                + "\"base64\":\"" + cover(Color.GREEN) + "\"}"));
        assertEquals("分享失败", lastToast());
        assertNull(nextStarted());
    }

    @Test
    public void sharesWithoutCoverStopBeforeTheSdk() {
        // Without a base64 cover, both share kinds toast and answer 0 before the SDK is asked.
        assertEquals(0, js.wxShareMimiProgram("{\"userName\":\"gh_123\",\"title\":\"小程序\",\"description\":\"d\"}"));
        assertEquals("未找到封面图片", lastToast());
        assertEquals(0, js.wxShareWebPage("{\"webpageUrl\":\"https://www.medapp.example/web\",\"title\":\"t\"}"));
        assertEquals("未找到封面图片", lastToast());
    }

    @Test
    public void jumpWechatOpensWeChatOrItsStorePage() throws Exception {
        // Without WeChat, the call still answers 1 and opens the store details page for
        // com.tencent.mm.
        assertEquals(1, js.jumpWechat());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm"), nextStarted().getData());

        installWeChat();
        ComponentName launcher = new ComponentName(WECHAT, "com.tencent.mm.ui.LauncherUI");
        // installWeChat registers no activities, so this gives WeChat a launcher entry with MAIN
        // and LAUNCHER filters that it can be started through.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        js.jumpWechat();
        assertEquals(launcher, nextStarted().getComponent());
    }

    /** WeChat's answer as WeChat delivers it to the app's wxapi activity. */
    private Intent answerFromWeChat(int errCode, String errStr, boolean fromWeChat) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        // The prepay id matches the one in ORDER.
        resp.prepayId = "wx2024";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The content, SDK version and package are also the arguments of the checksum extra below,
        // so a change to one of them must be made in both places.
        String content = "weixin://sendresp?appid=" + WxPayPresenter.WX_APP_ID;
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, WECHAT));
        // Only a reply built with fromWeChat carries the token key; a later test shows that a
        // reply without it gives the page nothing.
        return fromWeChat ? intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token") : intent;
    }

    /** Android starts the wxapi activity with WeChat's intent; returns what the page is then given, in order. */
    private List<String> deliver(Intent answer) {
        // The activity is built but not set up; onCreate is then called directly through
        // Instrumentation, with the reply as its intent.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).get();
        new Instrumentation().callActivityOnCreate(entry, null);
        return scripts();
    }

    /**
     * The test below checks that prepayId, partnerId, nonceStr, timeStamp and sign reach the
     * PayReq unchanged.
     */
    private static final String ORDER = "{\"id\":\"o-9\",\"vipId\":\"v1\",\"prepayId\":\"wx2024\",\"partnerId\":\"1900000109\","
            + "\"nonceStr\":\"n0nce\",\"timeStamp\":\"1700000000\",\"sign\":\"S1GN\",\"status\":0,\"price\":9.9}";

    @Test
    public void payRequestCarriesTheOrderAndWeChatsAnswerReachesThePage() throws Exception {
        installWeChat();
        js.wxPay(ORDER);
        Intent toWeChat = nextStarted();
        assertEquals(new ComponentName(WECHAT, "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"), toWeChat.getComponent());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        // packageValue is the fixed Sign=WXPay and does not come from the order; appId is the
        // app's own WeChat id.
        assertEquals(Arrays.asList(WxPayPresenter.WX_APP_ID, "1900000109", "wx2024", "Sign=WXPay", "n0nce", "1700000000", "S1GN"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));

        List<String> page = deliver(answerFromWeChat(0, "", true));
        // One reply gives the page two scripts: WxPayResult with code and msg as an escaped JSON
        // string, and onWechatPayResult with errCode and errMsg as an object.
        assertTrue(page.toString(), page.contains("WxPayResult(\"{\\\"code\\\":0,\\\"msg\\\":\\\"\\\"}\")"));
        assertTrue(page.toString(), page.contains("javascript:onWechatPayResult({\"errCode\":0,\"errMsg\":\"\"})"));
    }

    @Test
    public void closedScreenStopsListeningForPayResults() throws Exception {
        // LocalBroadcastManager's private receiver map is read to count registrations; building
        // and destroying another MainActivity must leave the count where it started.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app));
        int before = registered.size();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(before, registered.size());
    }

    @Test
    public void orderStaysUnpaidUnlessWeChatSaysPaid() throws Exception {
        // With prepayId removed the order is refused: a toast, and no intent is started.
        js.wxPay(ORDER.replace("\"prepayId\":\"wx2024\",", ""));
        assertEquals("支付参数错误", lastToast());
        assertNull(nextStarted());

        installWeChat();
        js.wxPay(ORDER);
        nextStarted();
        // errCode 0 would read as paid, so ignoring a reply without WeChat's token key is what
        // keeps the order unpaid.
        assertTrue("an answer not from WeChat is ignored", deliver(answerFromWeChat(0, "", false)).isEmpty());

        // A cancel reply with errCode -2 is passed on to the page together with its message.
        List<String> page = deliver(answerFromWeChat(-2, "用户取消", true));
        assertTrue(page.toString(), page.contains("javascript:onWechatPayResult({\"errCode\":-2,\"errMsg\":\"用户取消\"})"));
    }
}
