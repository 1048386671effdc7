/*
 * Lets the user set, change or delete one password that LitePal stores as a MiMa record, always
 * read with DataSupport.findFirst. setUI shows the "set" form when no password is stored and the
 * "change" form otherwise. onClick checks the inputs and then inserts or updates the record. The
 * old-password field gives early feedback as soon as six characters are typed, and the delete
 * dialog removes every MiMa row once the typed password matches.
 */
package com.dramevik.xiaoshuang.activty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.tool.MiMa;

import org.litepal.crud.DataSupport;

/**
 * 密码管理 
 *
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText passwordEdit,newPasswordConfirmEdit,passwordConfirmEdit,oldPasswordEdit,newPasswordEdit,dialogEditText;
	private LinearLayout setPasswordLayout,alterPasswordLayout;
	private Context context=this;
	private Dialog dialog;
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		initViews();
		setUI();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.imageView1);
		back.setOnClickListener(this);
		alterPasswordLayout = (LinearLayout) findViewById(R.id.layout_alterpassword);
		setPasswordLayout = (LinearLayout) findViewById(R.id.layout_setpassword);
		Button determineBt = (Button) findViewById(R.id.bt_determine);
		determineBt.setOnClickListener(this);
		newPasswordEdit = (EditText)findViewById(R.id.et_newpassword);
		newPasswordConfirmEdit = (EditText)findViewById(R.id.et_newpassword2);
		oldPasswordEdit = (EditText)findViewById(R.id.et_oldpassword);
		passwordEdit = (EditText)findViewById(R.id.et_password);
		passwordConfirmEdit = (EditText)findViewById(R.id.et_password2);

		oldPasswordEdit.addTextChangedListener(new TextWatcher(){  
            @Override
            public void afterTextChanged(Editable s) {  
            	// The record is read again on every keystroke, so the check always compares
            	// against the current stored value.
            	MiMa miMa = DataSupport.findFirst(MiMa.class);
        		String password = null;
                if (miMa != null) {
                    password = miMa.getPassword();
                }
        		if (password != null) {	
                	// Feedback is given only once exactly six characters are present; shorter or
                	// longer input stays silent. Only the typed text is trimmed before comparing.
                	if ((oldPasswordEdit.getText().toString().length() == 6) && oldPasswordEdit.getText().toString().trim().equals(password)) {	
                	Toast.makeText(context, "原始密码正确", Toast.LENGTH_LONG).show();
                	} else if (oldPasswordEdit.getText().toString().length() == 6 && !oldPasswordEdit.getText().toString().trim().equals(password)){	
                		Toast.makeText(context, "原密码不正确", Toast.LENGTH_LONG).show();
                	}              	
            	}
            }  
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {           
            }  
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {           
            }  
        });  
 }
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			finish();
			break;
		case R.id.bt_determine:
			// TextUtils.isEmpty treats both a missing record and an empty stored password as "no
			// password", which leads to the set-password branch.
			MiMa miMa = DataSupport.findFirst(MiMa.class);
    		String password = null;
            if (miMa != null) {
                password = miMa.getPassword();
            }
			//判断密码是否存在
			if (TextUtils.isEmpty(password)) {
				//（即设置密码，备忘录的密码为空时）
				//判断新密码是否为空
				if (newPasswordEdit.getText().toString().trim().isEmpty()
						|| newPasswordConfirmEdit.getText().toString().trim().isEmpty()) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
				}else {
					//判断密码输入是否一致
					if (newPasswordEdit.getText().toString().trim().equals(
							newPasswordConfirmEdit.getText().toString().trim())) {
						//判断表中第一条记录是否存在（miMa存在）
						if (miMa==null) {
							//不存在，新建一条记录
							miMa = new MiMa();
							// Trimmed values are both compared and saved, so "123456" and " 123456
							// " count as a match and "123456" is stored.
							miMa.setPassword(newPasswordEdit.getText().toString().trim());
							miMa.save();
						} else {
							//存在，更新数据并保存
							miMa.setPassword(newPasswordEdit.getText().toString().trim());
							// updateAll with no conditions writes the new password to every MiMa
							// row, not just the first one.
							miMa.updateAll();
						}
						finish();
						
					} else {
						Toast.makeText(context, "两次输入的密码不同", Toast.LENGTH_LONG).show();
					}
				}
				
			} else {	
				//判断输入的原密码是否正确
				if (oldPasswordEdit.getText().toString().equals(password)) {
					//判断新密码是否为空
					if (passwordEdit.getText().toString().trim().isEmpty()
							|| passwordConfirmEdit.getText().toString().trim().isEmpty()) {
						Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
					}else {
						//判断密码输入是否一致
						if (passwordEdit.getText().toString().trim().equals(
								passwordConfirmEdit.getText().toString().trim())) {
							//判断表中第一条记录是否存在（miMa存在）
							if (miMa==null) {
								//不存在，新建一条记录
								miMa = new MiMa();
								miMa.setPassword(passwordEdit.getText().toString().trim());
								miMa.save();
							} else {
								//存在，更新数据并保存
								miMa.setPassword(passwordEdit.getText().toString().trim());
								miMa.updateAll();
							}
							finish();
							
						} else {
							Toast.makeText(context, "两次输入的密码不同", Toast.LENGTH_LONG).show();
						}
					}
					
				} else {
					Toast.makeText(context, "旧密码不正确不能修改", Toast.LENGTH_LONG).show();
				}
				
			}
			break;
		// No view in initViews registers this activity for this ID, so this case runs only if a
		// listener is attached somewhere else.
		case R.id.tv_delete:
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 页面UI赋值
	 */
	private void setUI() {
		MiMa miMa = DataSupport.findFirst(MiMa.class);
		String password = null;
        if (miMa != null) {
            password = miMa.getPassword();
        }
		// Any non-null stored value, including an empty string, selects the change-password form.
		// Nothing here hides the form that is not chosen; it is made INVISIBLE, so it still takes
		// up space.
		if (password != null) {	
			setPasswordLayout.setVisibility(View.INVISIBLE);
			alterPasswordLayout.setVisibility(View.VISIBLE);			
		} else {
			setPasswordLayout.setVisibility(View.VISIBLE);
			alterPasswordLayout.setVisibility(View.INVISIBLE);
		}		
	}
	
	/**
	 * 显示Dialog
	 *
	 */
	private void showDeleteDialog() {
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pass_dialog, null);

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is put on the window after show(), so it replaces the content the
		// dialog installs.
		dialog.getWindow().setContentView(dialogLayout);
		// Clearing these flags lets the dialog's EditText take focus and open the soft keyboard.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogEditText = (EditText) dialogLayout.findViewById(R.id.edit);
		dialogLayout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();// 消除dialog
					}
				});
		dialogLayout.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MiMa miMa = DataSupport.findFirst(MiMa.class);
			    		String password = null;
			            if (miMa != null) {
			                password = miMa.getPassword();
			            }
						String editpass =dialogEditText.getText().toString().trim();
						// When no password is stored, the delete button does nothing and the
						// dialog stays open.
						if (!TextUtils.isEmpty(password)) {
							//判断输入的原密码是否正确
							if (editpass.equals(password)) {
								showMessage("密码删除成功！");
								// deleteAll removes every MiMa row, so afterwards findFirst
								// returns null and the next visit shows the set-password form.
								DataSupport.deleteAll(MiMa.class);
								alterPasswordLayout.setVisibility(View.GONE);
								setPasswordLayout.setVisibility(View.VISIBLE);
								dialog.dismiss();// 消除dialog
							} else {
								showMessage("密码不正确！");
							}
						}							
					}
				});
	}
}
