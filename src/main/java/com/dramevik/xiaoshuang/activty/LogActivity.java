/*
 * Password screen. Each edit of the field compares the trimmed text with the password in the first
 * MiMa row. A match opens MainActivity and finishes this screen, a wrong six-character entry shows
 * an error toast, and the forgot-password link opens a chat URI.
 */
package com.dramevik.xiaoshuang.activty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adcommon.util.BackPressHandler;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.tool.MiMa;

import org.litepal.crud.DataSupport;

public class LogActivity extends BaseActivity {
    private BackPressHandler backPressHandler;
    private Context context = this;
    private EditText passwordInput;

    private void openQqChat() {
        try {
            // On a device with no app for this URI scheme, startActivity throws, and the catch
            // turns that into a long toast.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
        } catch (Exception ignored) {
            Toast.makeText(this, "QQ未安装", Toast.LENGTH_LONG).show();
        }
    }

    private void bindListeners() {
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQqChat();
            }
        });

        passwordInput = findViewById(R.id.et_logpass);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = passwordInput.getText().toString().trim();
                MiMa savedPassword = DataSupport.findFirst(MiMa.class);
                // With no MiMa row, storedPwd stays null and input.equals(null) is false, so no
                // entry ever matches.
                String storedPwd = savedPassword != null ? savedPassword.getPassword() : null;
                if (input.equals(storedPwd)) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (input.length() == 6) {
                    showToast("密码不正确!");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Created on the first back press and reused after that, so any state the handler keeps
        // lasts across presses.
        if (backPressHandler == null) {
            backPressHandler = new BackPressHandler(this);
        }
        backPressHandler.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log2);
        bindListeners();
    }
}
