/*
 * Shows the JSON handed over by the calling screen above a text box. The JSON is indented when it
 * parses as an object. On send, it builds an email intent with the typed text first and that info
 * after it. The info string is computed once in onCreate and kept in a field so the send handler
 * can append it.
 */
package com.bradanix.medicinemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.bradanix.medicinemanager.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈页：显示页面传来的信息（extra startFeedback，JSON），填写内容后用邮件发出
 */
public class FeedbackActivity extends AppCompatActivity {
    public static final String EXTRA_FEEDBACK = "startFeedback";
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feekback);
        // Read once and reused by send. A missing extra becomes an empty string, so send can test
        // isEmpty without a null check.
        info = readable(getIntent().getStringExtra(EXTRA_FEEDBACK));
        ((TextView) findViewById(R.id.feedback_info)).setText(info);
        findViewById(R.id.feedback_back).setOnClickListener(v -> finish());
        EditText content = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(v -> send(content.getText().toString().trim()));
    }

    private void send(String content) {
        // The content arrives trimmed, so whitespace-only input is also refused here.
        if (content.isEmpty()) {
            ToastUtils.showShort(R.string.feedback_empty);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
        intent.putExtra(Intent.EXTRA_TEXT, info.isEmpty() ? content : content + "\n\n" + info);
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser)));
    }

    /**
     * JSON对象缩进显示，其它内容原样显示
     */
    private static String readable(String json) {
        if (json == null) {
            return "";
        }
        try {
            // Nested members are indented by two spaces. A JSON array or plain text fails this
            // parse and is shown unchanged.
            return new JSONObject(json).toString(2);
        } catch (JSONException e) {
            return json;
        }
    }
}
