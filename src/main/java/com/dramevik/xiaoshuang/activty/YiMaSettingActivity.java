/*
 * Settings screen that loads the first stored YueJingSetting row and shows its period length,
 * cycle length and start time, falling back to 7 and 28 days and an empty start time when no row
 * exists. It also shows whether a MiMa password row exists, and caches that password in a field
 * that openPassWord reads to choose between creating a password and asking for it before removing
 * it. refreshCycleInfo runs on every onStart and whenever a child screen returns result code 101,
 * so the screen follows database changes made on other screens. The remaining View-taking handlers
 * open child screens, a store page, a feedback page or confirmation dialogs.
 */
package com.dramevik.xiaoshuang.activty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.privacy.PrivacyPolicyDialog;
import com.dramevik.xiaoshuang.tool.MiMa;
import com.dramevik.xiaoshuang.tool.YueJingSetting;
import com.dramevik.xiaoshuang.view.ShowDialog;

import org.litepal.crud.DataSupport;

public class YiMaSettingActivity extends BaseActivity implements View.OnClickListener{

	private TextView lastTimeText,periodDaysText,cycleDaysText;
	private RelativeLayout updatePwdLayout;
	private int periodDays;//经期长度
	private int cycleDays;//周期长度
	private YueJingSetting setting;
	private ImageView passwordIcon;//密码小锁图标
	/**
	 * Set only by refreshCycleInfo; null means there is no MiMa row or its password is null.
	 */
	private String password;//密码
	private LinearLayout menuLayout1,menuLayout2,menuLayout3,privacyLayout;//跳转布局
	/**
	 * Both this and passwordInput are replaced on each showPasswordDialog call and read back
	 * through the static getters below.
	 */
	private Dialog passwordDialog;//密码对话框
	private EditText passwordInput;//密码输入框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);
		initViews();
		App.activityStack.add(this);
	}

	/**
	 * Each call inflates a fresh layout and dialog, so the listeners always act on the dialog that
	 * is currently showing.
	 */
	private void showPasswordDialog(){//关闭密码时弹出输入密码对话框
		final LinearLayout dialogLayout =
				(LinearLayout) LayoutInflater.from(this).inflate(R.layout.pass_dialog,null);
		passwordDialog = new AlertDialog.Builder(this).create();//弹出输入密码对话框
		passwordDialog.show();
		passwordDialog.getWindow().setContentView(dialogLayout);
		// An AlertDialog built without setView keeps these flags, which would stop the EditText
		// from taking focus and raising the soft keyboard.
		passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard starts hidden, and the window resizes once the keyboard appears.
		passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		passwordInput=dialogLayout.findViewById(R.id.edit);//输入密码
		View cancel=dialogLayout.findViewById(R.id.cancel);//取消
		View confirm=dialogLayout.findViewById(R.id.delete);//确认
		cancel.setOnClickListener(new View.OnClickListener() {//取消
			@Override
			public void onClick(View v) {
				getPasswordDialog(YiMaSettingActivity.this).dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {//确认
			@Override
			public void onClick(View v) {
				// Input is trimmed, so spaces before or after the typed password are ignored when
				// it is compared with the stored one.
				String pass= getPasswordInput(YiMaSettingActivity.this).getText().toString().trim();
				MiMa miMa = DataSupport.findFirst(MiMa.class);//获取密码
				String passWord = miMa == null ? null : miMa.getPassword();
				// When the stored password is missing or empty, confirm does nothing and the
				// dialog stays open.
				if (!TextUtils.isEmpty(passWord)){//如果密码不为空
					if (!pass.equals(passWord))
						showPasswordWrong(YiMaSettingActivity.this,"密码不正确！");
					else{//密码正确，清空数据库,实现功能就是关闭密码
						// Deleting every MiMa row removes the password, and refreshCycleInfo then
						// sets the field to null and hides the change-password row, so the next
						// openPassWord goes to PasswordActivity.
						DataSupport.deleteAll(MiMa.class);
						Toast.makeText(getApplicationContext(),"删除密码", Toast.LENGTH_SHORT).show();
						refreshCycleInfo();
						showCloseSuccess(YiMaSettingActivity.this,"关闭成功！");
						getPasswordDialog(YiMaSettingActivity.this).dismiss();
					}
				}
			}
		});
	}

	/**
	 * Both static helpers pass the message straight to the activity's showMessage.
	 */
	public static void showPasswordWrong(YiMaSettingActivity baseActivity,String msg) {//密码错误
		baseActivity.showMessage(msg);
	}

	public static void showCloseSuccess(YiMaSettingActivity baseActivity,String msg) {//关闭密码
		baseActivity.showMessage(msg);
	}

	public static Dialog getPasswordDialog(YiMaSettingActivity baseActivity) {
		return baseActivity.passwordDialog;
	}

	public static EditText getPasswordInput(YiMaSettingActivity baseActivity) {
		return baseActivity.passwordInput;
	}

	private void initViews(){//初始化控件
		lastTimeText = findViewById(R.id.tv_lastTime);
		periodDaysText = findViewById(R.id.tv_Tday);
		cycleDaysText = findViewById(R.id.tv_cycle);
		passwordIcon = findViewById(R.id.img_password);
		updatePwdLayout = findViewById(R.id.rl_updatePwd);
		menuLayout1=findViewById(R.id.layout2);
		// The tags "1", "2" and "3" become the more_item_type extra sent to MoreItemActivity in
		// onClick.
		menuLayout1.setTag("1");
		menuLayout2=findViewById(R.id.layout3);
		menuLayout2.setTag("2");
		menuLayout3=findViewById(R.id.layout4);
		menuLayout3.setTag("3");
		privacyLayout=findViewById(R.id.layout_privacy);
		menuLayout1.setOnClickListener(this);
		menuLayout2.setOnClickListener(this);
		menuLayout3.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view){
		if (view == menuLayout1 || view == menuLayout2 || view == menuLayout3){
			Intent intent=new Intent(YiMaSettingActivity.this,MoreItemActivity.class);
			intent.putExtra("more_item_type",view.getTag().toString());//传递position
			startActivity(intent);
		}else if (view == privacyLayout){//隐私政策
			Intent intent=new Intent(YiMaSettingActivity.this,WebActivity.class);
			intent.putExtra("url", PrivacyPolicyDialog.privacyUrl);
			startActivity(intent);
		}
	}

	public void backHome(View view) {
		finish();
	}

	/**
	 * Example: with no setting row the texts read "7天" and "28天" and the start time is empty; a
	 * row whose num is "5" and re is "30" shows "5天" and "30天".
	 */
	public void refreshCycleInfo(){//刷新设置信息
		setting = DataSupport.findFirst(YueJingSetting.class);
		if (setting == null){
			periodDays = 7;
			cycleDays = 28;
		} else {
			// Both values are stored as strings and parsed to ints here.
			periodDays = Integer.parseInt(setting.getNum());
			cycleDays = Integer.parseInt(setting.getRe());
		}
		periodDaysText.setText(periodDays+"天");
		cycleDaysText.setText(cycleDays+"天");
		MiMa miMa = DataSupport.findFirst(MiMa.class);//获取密码信息
		password = miMa == null ? null : miMa.getPassword();
		// Only null counts as having no password here, so an empty stored password still shows the
		// change-password row and the d3 icon.
		if (password != null){//有密码
			updatePwdLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.divider1).setVisibility(View.VISIBLE);
			passwordIcon.setImageResource(R.drawable.d3);
		} else {
			updatePwdLayout.setVisibility(View.GONE);
			findViewById(R.id.divider1).setVisibility(View.GONE);
			passwordIcon.setImageResource(R.drawable.d4);
		}
		String startTime = setting == null ? "" : setting.getStartTime();
		lastTimeText.setText(startTime);
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshCycleInfo();
	}


	/**
	 * 设置月经周期
	 */
	public void settingCycle(View view){
		// Both setting screens use request code 0; onActivityResult ignores the request code and
		// reacts only to result code 101.
		startActivityForResult(new Intent(this,LoadSetCycleAcitivity.class), 0);
	}

	/**
	 * 设置月经经期
	 */
	public void settingMenstrNum(View view){
		startActivityForResult(new Intent(this,LoadSetNumActivity.class),0);
	}

	/**
	 * 设置月经密码
	 */
	public void openPassWord(View view){
		// Uses the value cached by the last refreshCycleInfo, which onStart runs before the user
		// can tap.
		if (password == null){
			startActivity(new Intent(this,PasswordActivity.class));
		}else{
			showPasswordDialog();
		}
	}

	/**
	 * 修改月经密码
	 */
	public void updatePassWord(View view){
		startActivity(new Intent(this,PasswordActivity.class));
	}

	/**
	 * qq反馈
	 */
	public void getFeedback(View view){
		// Passes a fixed key to openQqQrCode and ignores whether a handler was found.
		openQqQrCode("inhkNqwIiVOlC5aS35rY6Np1hplXfKFo");
	}
	/**
	 * 去高分评论
	 */
	public void getHighPraise(View view) {
		// startActivity throws when no installed app handles the market scheme, and the catch
		// turns that into a toast.
		try {//加了保护，防止失败。
			String mAddress = "market://details?id=" + getPackageName();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(mAddress));
			startActivity(marketIntent);
		} catch (Exception e) {
			Toast.makeText(this, "此手机不能进行好评!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 打开qq二维码页面
	 */
	public  boolean openQqQrCode(String key) {//打开qq二维码
		Intent intent = new Intent();
		// The key is appended as is to the end of an already percent-encoded URL parameter.
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" +
						key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override//处理Intent获取返回值,弹出设置成功对话框
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including a cancel, leaves the screen unchanged.
		if(resultCode == 101){
			refreshCycleInfo();
			showSuccessDialog();//弹出成功对话框
		}
	}

	/**
	 * 设置成功，弹出对话框
	 */
	public void showSuccessDialog(){
		ShowDialog dialog = new ShowDialog(this, new Handler());
		View dialogView = View.inflate(this, R.layout.dialog_ovulation, null);
		TextView msg = (TextView) dialogView.findViewById(R.id.tv_message);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		tv_title.setText("操作成功");
		msg.setText("你的设置已经生效，如月经提前或延迟，可以用月经开始，月经结束按钮操作。");
		dialog.createDialog(dialogView,new int[]{R.id.queding_Text},3);
	}

	/** 跳转到知识页面*/
	public void goKnowledgePage(View view) {
		Intent intent = new Intent(this, KnowledgePageActivity.class);
		startActivity(intent);
	}

	/**
	 * 重新设置
	 */
	public void resetting(View view){
		// The handler compares msg.what with the view id R.id.tv_yes; any other id, such as tv_no,
		// falls through and does nothing.
		ShowDialog dialog = new ShowDialog(this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case R.id.tv_yes:
						Intent intent= new Intent(YiMaSettingActivity.this,LoadActivity.class);
						// Adds this activity to App.activityStack again before LoadActivity is
						// opened.
						App.activityStack.add(YiMaSettingActivity.this);
						startActivity(intent);
						break;
				}
			}
		});
		View dialogView = View.inflate(this, R.layout.dialog_yima_sol, null);
		TextView message = (TextView) dialogView.findViewById(R.id.tv_message);
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tv_no = (TextView) dialogView.findViewById(R.id.tv_no);
		TextView tv_yes = (TextView) dialogView.findViewById(R.id.tv_yes);
		tv_no.setText("取消");
		tv_yes.setText("确定");
		tv_title.setText("提示");
		message.setText("设置后重新计算，之前记录的月经期时间都清零。月经分析也重新统计");
		dialog.createDialog(dialogView, new int[]{R.id.tv_yes,R.id.tv_no},3);
	}

}
