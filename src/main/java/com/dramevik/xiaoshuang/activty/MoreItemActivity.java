/*
 * Shows one of three content pages chosen by the "more_item_type" intent string: "1" for weight
 * loss, "2" for skin care and "3" for pregnancy preparation. onCreate runs findViews, setupContent
 * and bindItemListeners in that order. findViews inflates the page and looks up its sections.
 * setupContent attaches the page and builds the icon drawables. bindItemListeners tags each item
 * with a string resource ID and a title, and gives it the shared click listener. A tapped item
 * opens ReduceDetailActivity with those two values as extras.
 */
package com.dramevik.xiaoshuang.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.view.PregnantView;

/**
 * 更多项目的Activity
 */
public class MoreItemActivity extends BaseActivity {
	
	private ImageView backButton;					//返回按钮
	private Context context;						//上下文
	private TextView titleView;						//标题视图
	private FrameLayout contentLayout;				//内容布局
	private View reduceView,cosmetologyView;		//不同类型的内容,减肥和美容护肤
	
	//减肥的三个分区和美容护肤的列表
	private LinearLayout reduceLayout1,reduceLayout2,reduceLayout3,cosmetologyLayout;
	
	//美容护肤
	private Drawable[] cosmeticDrawables = null;
	
	//减肥的图标资源
	private Drawable[][] reduceDrawables = null;
	
	/**
	 * findViews overwrites this with the intent extra, so it becomes null when the extra is
	 * absent; in that case no branch matches and only the back button gets a listener.
	 */
	private String moreItemType = "0";		//项目类型,1表示减肥,2表示美容护肤,3表示科学备孕,默认是0
	
	/**
	 * Each ID here names the string resource that ReduceDetailActivity renders as the item's
	 * detail text; it lines up by index with cosmeticTitles and with the children of
	 * cosmetologyLayout.
	 */
	private int[] cosmeticTitleIds = {
			R.string.dabaidoudou, R.string.douyinzoukai, R.string.gaobieheitou,
			R.string.hufubibei, R.string.meibaimiaozhao, R.string.meizhuangtieshi,
			R.string.qubandaren, R.string.shuichengmeiren
	};
	
	private String[] cosmeticTitles = {
			"打败痘痘","痘印走开","告别黑头","护肤必备","美白妙招","美妆贴士",
			"祛斑达人","睡成美人"
	};
	
	
	/**
	 * Row r holds the detail-text resource IDs for reduceLayout(r+1), and column i matches child i
	 * of that layout. A layout with more children than its row has entries would throw
	 * ArrayIndexOutOfBoundsException during binding.
	 */
	private int[][] reduceTitleIds = {
		{R.string.fengxiong,R.string.shoutun,R.string.majiaxian,R.string.shoutuicao,
			R.string.shoufucao},
		{R.string.shouyaocao,R.string.shouliancao,R.string.shouhudiebi,
			R.string.shouquanshen},
		{R.string.ershitianshoushenjihua,R.string.shitianshoushenjihua,
			R.string.yinshiwuqu,R.string.yundongwuqu,R.string.jianfeiyaowuqu}
	};
	
	private String[][] reduceTitles = {
		{"丰胸","翘臀","马甲线","瘦腿操","瘦腹操"},
		{"瘦腰操","瘦脸操","瘦手臂","瘦全身"},
		{"20天瘦身计划","30天瘦身计划","饮食误区","运动误区","减肥药误区"}
	};
	
	/**
	 * 所有组件的点击事件
	 *
	 */
	public class ItemClickListener implements View.OnClickListener {

		/**
		 * Private, so the only instance is the clickListener field, which every item shares.
		 */
		private ItemClickListener() {}

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				onBackPressed();
			} else {
				// The resource ID was stored as an Integer tag, so it is turned into a string and
				// parsed back to an int; the target activity passes it to getString to load the
				// detail text.
				int tag = Integer.parseInt(v.getTag(R.id.reduce_first_tag).toString());
				String title = v.getTag(R.id.reduce_second_tag).toString();
				
				Intent intent = new Intent(context, ReduceDetailActivity.class);
				intent.putExtra("tag", tag);
				intent.putExtra("title", title);
				context.startActivity(intent);
			}
		}
	}
	
	private ItemClickListener clickListener = new ItemClickListener();
	//初始化该窗口的内容布局部分
	private void setupContent() {
		if ("1".equals(moreItemType)) {
			titleView.setText("减肥计划");
			contentLayout.addView(reduceView);
			// Only rows 0 and 1 get icons; the third section is bound without any drawable.
			reduceDrawables = new Drawable[][]{
					{getResources().getDrawable(R.drawable.fengxiong),
						getResources().getDrawable(R.drawable.qiaotun),
						getResources().getDrawable(R.drawable.majiaxian),
						getResources().getDrawable(R.drawable.shoutui),
						getResources().getDrawable(R.drawable.shoufu)
					},
					{getResources().getDrawable(R.drawable.shouyao),
						getResources().getDrawable(R.drawable.shoulian),
						getResources().getDrawable(R.drawable.shoushoubi),
						getResources().getDrawable(R.drawable.shouquanshen)
					}
			};
			for (int i=0;i<reduceDrawables.length;i++) {
				for (int j=0;j<reduceDrawables[i].length;j++) {
					// setCompoundDrawables draws a drawable at its own bounds, so the bounds must
					// be set before binding. Halving the minimum size, for example 96x96 to 48x48,
					// shows each icon at half its natural size.
					reduceDrawables[i][j].setBounds(0, 0, reduceDrawables[i][j].getMinimumWidth()/2, 
							reduceDrawables[i][j].getMinimumHeight()/2);
				}
			}
		} else if ("2".equals(moreItemType)) {
			titleView.setText("美容护肤");
			contentLayout.addView(cosmetologyView);
			cosmeticDrawables = new Drawable[]{
				getResources().getDrawable(R.drawable.meirong1),
				getResources().getDrawable(R.drawable.meirong2),
				getResources().getDrawable(R.drawable.meirong3),
				getResources().getDrawable(R.drawable.meirong4),
				getResources().getDrawable(R.drawable.meirong5),
				getResources().getDrawable(R.drawable.meirong6),
				getResources().getDrawable(R.drawable.meirong7),
				getResources().getDrawable(R.drawable.meirong8)
			};
			for (int i=0;i<cosmeticDrawables.length;i++) {
				cosmeticDrawables[i].setBounds(0, 0, cosmeticDrawables[i].getMinimumWidth()/2, 
						cosmeticDrawables[i].getMinimumHeight()/2);
			}
		} else if("3".equals(moreItemType)) {
			// 科学备孕
			titleView.setText("科学备孕");
			// This page is built entirely by PregnantView, so bindItemListeners has nothing to
			// bind for type "3".
			contentLayout.addView(new PregnantView(this));
		}
	}
	
	/**
	 * 为各个项目绑定点击事件
	 */
	private void bindItemListeners() {
		backButton.setOnClickListener(clickListener);
		if ("1".equals(moreItemType)) {
			//减肥
			for (int i=0;i<reduceLayout1.getChildCount();i++) {
				TextView child = (TextView) reduceLayout1.getChildAt(i);
				child.setTag(R.id.reduce_first_tag, reduceTitleIds[0][i]);
				child.setTag(R.id.reduce_second_tag, reduceTitles[0][i]);
				child.setOnClickListener(clickListener);
				child.setCompoundDrawables(null, reduceDrawables[0][i], null, null);
			}
			// The index i counts every child, so a child that is not a TextView is skipped but
			// still uses up an array slot; the arrays follow child positions, not the number of
			// TextViews.
			for (int i=0;i<reduceLayout2.getChildCount();i++) {
				if (reduceLayout2.getChildAt(i) instanceof TextView) {
					TextView child = (TextView) reduceLayout2.getChildAt(i);
					child.setTag(R.id.reduce_first_tag, reduceTitleIds[1][i]);
					child.setTag(R.id.reduce_second_tag, reduceTitles[1][i]);
					child.setOnClickListener(clickListener);
					child.setCompoundDrawables(null, reduceDrawables[1][i], null, null);
				}
			}
			// The children here are LinearLayouts, so the tags and the listener go on the whole
			// row and no icon is set.
			for (int i=0;i<reduceLayout3.getChildCount();i++) {
				LinearLayout layout = (LinearLayout) reduceLayout3.getChildAt(i);
				layout.setTag(R.id.reduce_first_tag, reduceTitleIds[2][i]);
				layout.setTag(R.id.reduce_second_tag, reduceTitles[2][i]);
				layout.setOnClickListener(clickListener);
			}
		} else if ("2".equals(moreItemType)) {
			//美容
			for (int i=0;i<cosmetologyLayout.getChildCount();i++) {
				// Skin-care items get their icon on the left, while weight-loss items get it on
				// top.
				TextView child = (TextView) cosmetologyLayout.getChildAt(i);
				child.setTag(R.id.reduce_first_tag, cosmeticTitleIds[i]);
				child.setTag(R.id.reduce_second_tag, cosmeticTitles[i]);
				child.setOnClickListener(clickListener);
				child.setCompoundDrawables(cosmeticDrawables[i], null, null, null);
			}
		}
	}
	
	private void findViews() {
		moreItemType = getIntent().getStringExtra("more_item_type");
		backButton = (ImageView) findViewById(R.id.imgBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentLayout = (FrameLayout) findViewById(R.id.layoutMoreItem);
		
		if ("1".equals(moreItemType)) {
			// Passing a null parent means the attach flag has no effect; setupContent adds the
			// view to contentLayout afterwards.
			reduceView = LayoutInflater.from(context).inflate(R.layout.view_reduce_page1, null, true);
			reduceLayout1 = (LinearLayout) reduceView.findViewById(R.id.layoutReduce1);
			reduceLayout2 = (LinearLayout) reduceView.findViewById(R.id.layoutReduce2);
			reduceLayout3 = (LinearLayout) reduceView.findViewById(R.id.layoutReduce3);
		}
		if ("2".equals(moreItemType)) {
			cosmetologyView = LayoutInflater.from(context).inflate(R.layout.view_page_cosmetology, null, true);
			cosmetologyLayout = (LinearLayout) cosmetologyView.findViewById(R.id.layoutCosmetology);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context must be set before findViews, because LayoutInflater.from(context) uses it.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_item);
		
		findViews();
		setupContent();
		bindItemListeners();
	}
}
