/*
 * Reads and writes NDEF data on NFC tags through the Android NFC API, and turns every outcome into
 * an NfcResult holding a status, a message, the parsed or written text, and the tag's id and tech
 * list. readIntent first uses NDEF messages already delivered in the intent, and only connects to
 * the tag through readTag when there are none. writeTag builds a three-record message. It writes
 * through Ndef when the tag is already NDEF-formatted; otherwise it formats the tag through
 * NdefFormatable. Every path that connects closes the technology in a finally block, and every
 * result passes through fillTagInfo.
 */
package com.bradanix.medicinemanager.nfc;

import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NfcManager {
    private static final String TAG = "WRYCHH NfcManager";
    /**
     * Written as the first (URI) record of every message that writeTag builds, via buildNfcUri.
     */
    private static final String NFC_LAUNCH_URI = "nfclink://www.app-vendor.example/medicinemanager";

    /**
     * Returns null for a null context; otherwise the device default adapter, which is itself null
     * on devices without NFC.
     */
    public static NfcAdapter getAdapter(Context context) {
        if (context == null) {
            return null;
        }
        return NfcAdapter.getDefaultAdapter(context);
    }

    /**
     * Returns null when the intent is null, or when EXTRA_TAG is missing or is not a Tag.
     */
    public static Tag getTag(Intent intent) {
        if (intent == null) {
            return null;
        }
        Object tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag instanceof Tag) {
            return (Tag) tag;
        }
        return null;
    }

    /**
     * The order matters: intent messages need no connection, so they are used first. A tag with no
     * delivered messages falls back to readTag. An intent with neither produces an error.
     */
    public static NfcResult readIntent(Intent intent) {
        Tag tag = getTag(intent);
        NdefMessage[] messages = getIntentMessages(intent);
        NfcResult result;
        // getIntentMessages never returns null, so this length check cannot throw.
        if (messages.length > 0) {
            result = buildReadResult(parseMessages(messages), tag);
        } else if (tag != null) {
            result = readTag(tag);
        } else {
            result = NfcResult.error("未读取到NFC标签");
        }
        fillTagInfo(result, tag);
        return result;
    }

    public static NfcResult readTag(Tag tag) {
        if (tag == null) {
            return NfcResult.error("未读取到NFC标签");
        }
        Ndef ndef = Ndef.get(tag);
        // A tag without the Ndef technology cannot be read here, but its id and tech list are
        // still reported.
        if (ndef == null) {
            NfcResult result = NfcResult.error("当前标签不支持NDEF读取");
            fillTagInfo(result, tag);
            return result;
        }
        try {
            // The connection must be open before getNdefMessage. Any I/O failure lands in the
            // catch below, and the finally block closes the connection in every case.
            ndef.connect();
            NdefMessage message = ndef.getNdefMessage();
            // A null message is reported as an empty-tag error instead of being parsed.
            NfcResult result = message == null
                    ? NfcResult.error("标签为空")
                    : buildReadResult(parseMessage(message), tag);
            fillTagInfo(result, tag);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "readTag failed", e);
            NfcResult result = NfcResult.error("读取失败：" + getExceptionDetail(e));
            fillTagInfo(result, tag);
            return result;
        } finally {
            closeQuietly(ndef);
        }
    }

    /**
     * The context must be non-null, because its package name is used. Data made only of
     * whitespace, such as "  ", is rejected like empty data.
     */
    public static NfcResult writeTag(Context context, Tag tag, String data) {
        if (tag == null) {
            return NfcResult.error("未读取到NFC标签");
        }
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(data.trim())) {
            return NfcResult.error("写入数据为空");
        }

        // Records in order: the launch URI, a text record in the default locale's language holding
        // data, and an Android application record for this package. When the tag is read back,
        // parseMessage prefers the text record, so it returns data.
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                NdefRecord.createUri(buildNfcUri()),
                NdefRecord.createTextRecord(Locale.getDefault().getLanguage(), data),
                NdefRecord.createApplicationRecord(context.getPackageName())
        });
        // A tag exposing Ndef is already formatted and is written directly. Otherwise it is
        // formatted and written in one step, if it supports NdefFormatable.
        Ndef ndef = Ndef.get(tag);
        NfcResult result;
        if (ndef != null) {
            Log.d(TAG, "writeNdefTag");
            result = writeNdefTag(ndef, message, data);
        } else {
            Log.d(TAG, "formatAndWriteTag");
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable == null) {
                result = NfcResult.error("写入失败：当前标签不支持NDEF");
            } else {
                result = formatAndWriteTag(formatable, message, data);
            }
        }
        fillTagInfo(result, tag);
        return result;
    }

    /**
     * Checks that the tag is writable and has enough capacity before writing, so that a write that
     * cannot succeed is reported with precise sizes.
     */
    private static NfcResult writeNdefTag(Ndef ndef, NdefMessage message, String data) {
        try {
            ndef.connect();
            if (!ndef.isWritable()) {
                return NfcResult.error("写入失败：标签不可写");
            }
            int size = message.toByteArray().length;
            int maxSize = ndef.getMaxSize();
            // Example: a 120-byte message on a tag whose maximum size is 48 bytes returns an error
            // naming both numbers, and nothing is written.
            if (maxSize < size) {
                return NfcResult.error("写入失败：需要" + size + " bytes，可写容量" + maxSize + " bytes");
            }
            ndef.writeNdefMessage(message);
            NfcResult result = NfcResult.success("写入成功");
            // On success, both data and content hold the written string, as they do after a read.
            result.data = data;
            result.content = data;
            return result;
        } catch (IOException | FormatException e) {
            // A failure, including one during connect, also reports the message size, capacity,
            // writable flag and type read from ndef.
            return buildWriteError("writeNdefTag", e, buildNdefDebugInfo(ndef, message));
        } catch (Exception e) {
            return buildWriteError("writeNdefTag", e, buildNdefDebugInfo(ndef, message));
        } finally {
            closeQuietly(ndef);
        }
    }

    private static NfcResult formatAndWriteTag(NdefFormatable formatable, NdefMessage message, String data) {
        try {
            formatable.connect();
            // format initializes the tag as NDEF and writes the message in a single operation.
            formatable.format(message);
            NfcResult result = NfcResult.success("格式化并写入成功");
            result.data = data;
            result.content = data;
            return result;
        } catch (IOException | FormatException e) {
            return buildWriteError("formatAndWriteTag", e, "formatable=true");
        } catch (Exception e) {
            return buildWriteError("formatAndWriteTag", e, "formatable=true");
        } finally {
            closeQuietly(formatable);
        }
    }

    /**
     * Logs the failure with its debug details and returns an error combining the exception detail
     * and the same debug text.
     */
    private static NfcResult buildWriteError(String operation, Exception e, String debugInfo) {
        Log.e(TAG, operation + " failed, " + debugInfo, e);
        return NfcResult.error("写入失败：" + getExceptionDetail(e) + "，" + debugInfo);
    }

    /**
     * An IOException without a message gets a fixed hint about keeping the tag close. Otherwise
     * the result is the simple class name, plus ": message" when one exists, e.g.
     * "FormatException: bad".
     */
    private static String getExceptionDetail(Exception e) {
        if (e instanceof IOException && TextUtils.isEmpty(e.getMessage())) {
            return "IOException: NFC连接可能已断开，请保持标签贴近手机直到写入完成";
        }
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            return e.getClass().getSimpleName();
        }
        return e.getClass().getSimpleName() + ": " + message;
    }

    /**
     * Querying the tag can itself throw after the connection drops. That exception is caught, so
     * the message size is always reported.
     */
    private static String buildNdefDebugInfo(Ndef ndef, NdefMessage message) {
        if (ndef == null) {
            return "ndef=null";
        }
        int messageSize = message == null ? 0 : message.toByteArray().length;
        try {
            int maxSize = ndef.getMaxSize();
            boolean writable = ndef.isWritable();
            String type = ndef.getType();
            return "messageSize=" + messageSize
                    + ", maxSize=" + maxSize
                    + ", writable=" + writable
                    + ", type=" + type;
        } catch (Exception e) {
            return "messageSize=" + messageSize + ", readDebugFailed=" + getExceptionDetail(e);
        }
    }

    /**
     * Keeps only the entries that are NdefMessage instances, and returns an empty array instead of
     * null.
     */
    private static NdefMessage[] getIntentMessages(Intent intent) {
        if (intent == null) {
            return new NdefMessage[0];
        }
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMessages == null || rawMessages.length == 0) {
            return new NdefMessage[0];
        }
        List<NdefMessage> messages = new ArrayList<>();
        for (Parcelable item : rawMessages) {
            if (item instanceof NdefMessage) {
                messages.add((NdefMessage) item);
            }
        }
        return messages.toArray(new NdefMessage[0]);
    }

    /**
     * Joins the non-empty content of each message with a blank line between them, and skips null
     * messages.
     */
    private static String parseMessages(NdefMessage[] messages) {
        StringBuilder builder = new StringBuilder();
        for (NdefMessage message : messages) {
            if (message == null) {
                continue;
            }
            String content = parseMessage(message);
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append(content);
        }
        return builder.length() == 0 ? "" : builder.toString();
    }

    // Prefer text records; fall back to all records if none yield content
    private static String parseMessage(NdefMessage message) {
        // Example: for a message with URI, text and application records, only the text record's
        // content is returned.
        String textContent = parseRecords(message, true);
        if (!TextUtils.isEmpty(textContent)) {
            return textContent;
        }
        return parseRecords(message, false);
    }

    /**
     * Skips records that parse to empty content, such as the application record. The contents that
     * remain are joined with a blank line, in record order.
     */
    private static String parseRecords(NdefMessage message, boolean textOnly) {
        StringBuilder builder = new StringBuilder();
        for (NdefRecord record : message.getRecords()) {
            if (textOnly && !isTextRecord(record)) {
                continue;
            }
            String content = parseRecord(record);
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append(content);
        }
        return builder.toString();
    }

    private static boolean isTextRecord(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
    }

    /**
     * Text records are decoded, URI records become the URI string, and MIME payloads are read as
     * UTF-8. The Android application record yields an empty string, so callers drop it. Any other
     * record falls back to the hex of its payload.
     */
    private static String parseRecord(NdefRecord record) {
        short tnf = record.getTnf();
        byte[] type = record.getType();
        if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(type, NdefRecord.RTD_TEXT)) {
            return parseTextRecord(record);
        }
        if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(type, NdefRecord.RTD_URI)) {
            return record.toUri() == null ? "" : record.toUri().toString();
        }
        if (tnf == NdefRecord.TNF_MIME_MEDIA) {
            return new String(record.getPayload(), StandardCharsets.UTF_8);
        }
        if (tnf == NdefRecord.TNF_EXTERNAL_TYPE && Arrays.equals(type, "android.com:pkg".getBytes(StandardCharsets.US_ASCII))) {
            return "";
        }
        return bytesToHex(record.getPayload());
    }

    /**
     * Decodes the payload layout of the NFC Forum Text record: one status byte, then the language
     * code, then the text.
     */
    private static String parseTextRecord(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (payload.length == 0) {
            return "";
        }
        // Bit 7 of the status byte selects the encoding (0 means UTF-8, 1 means UTF-16), and the
        // low 6 bits give the length of the language code.
        boolean utf8 = (payload[0] & 0x80) == 0;
        int languageCodeLength = payload[0] & 0x3F;
        // Example: status 0x02, "en", "hi" gives a payload length of 5 and a language length of 2,
        // so 2 bytes are decoded from offset 3, giving "hi". A payload holding only a header
        // returns an empty string.
        if (payload.length <= languageCodeLength + 1) {
            return "";
        }
        Charset charset = utf8 ? StandardCharsets.UTF_8 : Charset.forName("UTF-16");
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, charset);
    }

    /**
     * Content is stored even when it is empty and the result is an error, so callers always see
     * the parsed string.
     */
    private static NfcResult buildReadResult(String content, Tag tag) {
        NfcResult result = TextUtils.isEmpty(content)
                ? NfcResult.error("未解析到NFC内容")
                : NfcResult.success("读取成功");
        result.content = content;
        result.data = content;
        fillTagInfo(result, tag);
        return result;
    }

    /**
     * Overwrites tagId and techList on each call, so repeated calls with the same tag give the
     * same values. For a null result or null tag it does nothing.
     */
    private static void fillTagInfo(NfcResult result, Tag tag) {
        if (result == null || tag == null) {
            return;
        }
        result.tagId = bytesToHex(tag.getId());
        List<String> techList = new ArrayList<>();
        for (String tech : tag.getTechList()) {
            // Keeps only the simple class name, e.g. "android.nfc.tech.Ndef" becomes "Ndef".
            techList.add(tech.substring(tech.lastIndexOf('.') + 1));
        }
        result.techList = techList;
    }

    private static String buildNfcUri() {
        return NFC_LAUNCH_URI;
    }

    /**
     * Produces two uppercase hex characters per byte, e.g. {0x0A, 0xFF} becomes "0AFF". Null or
     * empty input gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking removes sign extension, so byte -1 becomes 255 and maps to "FF" instead of
            // giving a negative index.
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_ARRAY[v >>> 4];
            hexChars[i * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Close failures are ignored because the result has already been decided by the time this
     * runs.
     */
    private static void closeQuietly(Ndef ndef) {
        if (ndef != null) {
            try {
                ndef.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeQuietly(NdefFormatable formatable) {
        if (formatable != null) {
            try {
                formatable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
