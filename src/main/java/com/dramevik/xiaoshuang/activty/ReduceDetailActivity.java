/*
 * Displays a detail text whose string resource ID and title arrive as the "tag" and "title" intent
 * extras. The text's newlines become <br> and tabs become four non-breaking spaces. If it contains
 * the marker "wtf", the part before the marker is shown enlarged as a heading and the rest as the
 * body.
 */
package com.dramevik.xiaoshuang.activty;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 减肥详情
 *
 */
public class ReduceDetailActivity extends BaseActivity {
	
	private TextView titleView,detailView;				//标题视图和详情视图
	private ImageView backButton;						//返回按钮
	private RelativeLayout bannerAdLayout;				//广告条
	
	private void goBack(View v) {
		onBackPressed();
	}
	
	//从InputStream中读取内容
	public String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len;
		byte[] buffer = new byte[4096];
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The collected bytes are decoded with the platform default charset.
		return out.toString();
	}
	
	//加载内容
	private void loadDetail() {
		// Without the extra the ID is 0, so getString throws, the catch prints the stack trace and
		// the detail view stays empty.
		int tag = getIntent().getIntExtra("tag", 0);
		String title = getIntent().getStringExtra("title");
		
		titleView.setText(title);
		
		try {
			
			String text = getResources().getString(tag).replaceAll("\n", "<br>")
					.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
			String heading = "";
			String body = text;
			// For example, "Plan wtf Eat less" gives the heading "Plan " and the body " Eat less".
			// Only the first marker splits the text; any later "wtf" stays in the body.
			if (text.contains("wtf")) {
				heading = text.substring(0, text.indexOf("wtf"));
				body = text.substring(text.indexOf("wtf") + 3, text.length());
			}

			//wtf之前的部分为标题，用大号字体显示
			detailView.setText(Html.fromHtml("<big>" + heading + "</big>" + body));
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//根据ID获取各个控件
	private void findViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		backButton = (ImageView) findViewById(R.id.imgBack);
		detailView = (TextView) findViewById(R.id.tvReduceDetail);
		bannerAdLayout = (RelativeLayout) findViewById(R.id.layoutBannerAd);
	}
	
	//为各个组件绑定监听器
	private void bindListeners() {
		
		backButton.setOnClickListener((v)->goBack(v));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conmetology_detail);
		
		findViews();
		loadDetail();
		bindListeners();
	}
}
