/*
 * Runs a three-page setup wizard in a ViewPager whose pages are LoadSetFragment1 to 3, with three
 * dot images marking the current page. The next button advances one page at a time. On the last
 * page it reads the start date, cycle and count from the fragments, saves or updates the
 * YueJingSetting with key "3", deletes all stored MenstruationTime records and regenerates them
 * from the start date. onCreate reads the "type" extra before bindViews, and setupPager builds the
 * fragments and repository before bindListeners uses them.
 */
package com.dramevik.xiaoshuang.activty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adapter.LoadPagerAdapter;
import com.dramevik.xiaoshuang.adcommon.util.BackPressHandler;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.base.BaseFragment;
import com.dramevik.xiaoshuang.bean.MenstruationTime;
import com.dramevik.xiaoshuang.fragment.HomeMainView;
import com.dramevik.xiaoshuang.fragment.LoadSetFragment1;
import com.dramevik.xiaoshuang.fragment.LoadSetFragment2;
import com.dramevik.xiaoshuang.fragment.LoadSetFragment3;
import com.dramevik.xiaoshuang.tool.YueJingSetting;

import app.store.MenstruationRepository;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.litepal.crud.DataSupport;

public class LoadActivity extends BaseActivity {
    private ImageView pointOne;
    private ImageView pointTwo;
    private ImageView pointThree;
    private ImageView nextButton;
    private ViewPager viewPager;
    private List<ImageView> pointViews;
    private List<BaseFragment> fragments;
    /**
     * Both the next button and the scroll listener track this value, and it decides whether a
     * click advances the pager or finishes the wizard.
     */
    private int currentPage=0;
    private LoadSetFragment1 firstFragment;
    private YueJingSetting setting;
    private MenstruationRepository menstruationDao;
    //标记从哪个页面进来
    private String type;
    //读取已有设置状态
    private String key;
    private BackPressHandler backPressHandler;
    private Context context = this;

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are read on every click, not just on the last page, so the
                // cycle and count fragments must return numeric text at any time or parseInt
                // throws NumberFormatException.
                String firstTime = LoadSetFragment1.formatSelectedDate();
                int cycle = Integer.parseInt(fragments.get(1).getSelectedValue());
                int menCount = Integer.parseInt(fragments.get(2).getSelectedValue());

                if(currentPage == 2) {
                    // Only finishing the last page replaces the stored records.
                    menstruationDao.deleteAll();
                    //如果不知之前没有设置，就新建设置表
                    if(setting==null) {
                        // A null setting means setupPager found no row; key is then "", so the new
                        // row always gets key "3".
                        setting = new YueJingSetting();
                        if(!key.equals("3")){
                            setting.setKey("3");
                        }
                        setting.setStartTime(firstTime);
                        setting.setNum(String.valueOf(cycle));
                        setting.setRe(String.valueOf(menCount));
                        setting.save();
                    }else{
                            //不管是哪些key，均转化为key=3的精确状态
                            if(!key.equals("3")){
                                setting.setKey("3");
                            }
                            setting.setStartTime(firstTime);
                            setting.setNum(String.valueOf(cycle));
                            setting.setRe(String.valueOf(menCount));
                            // Called without conditions, LitePal's updateAll writes these values
                            // to every YueJingSetting row, not only to the one loaded.
                            setting.updateAll();
                        }


                    LocalDate today = new LocalDate();
                    int recordCount=0;
                    // An empty start date returns here after the old records are already deleted
                    // and the setting is saved, so the screen stays open and no records are
                    // written.
                    if(TextUtils.isEmpty(firstTime)) {
                        return;
                    } else {
                        // Example: a start date 60 days before today with menCount 28 gives a
                        // dayGap of 60 and a recordCount of 60 / 28 + 1 = 3; because of abs, a
                        // date 60 days ahead gives the same count. A menCount of 0 throws
                        // ArithmeticException.
                        int dayGap = Math.abs(Days.daysBetween(today, LocalDate.parse(firstTime, DateTimeFormat.forPattern("yyyy-MM-dd"))).getDays());
                        recordCount = dayGap / menCount + 1;
                    }

                    String startTime = firstTime;
                    // Each record's start date comes from HomeMainView.shiftDate, applied to the
                    // previous date with menCount and true, starting at firstTime; every record
                    // carries the same cycle and menCount.
                    for(int i=0; i < recordCount;i++){
                        MenstruationTime menstrualTime = new MenstruationTime();
                        menstrualTime.setStartTime(startTime);
                        menstrualTime.setCycle(cycle);
                        menstrualTime.setMenCount(menCount);
                        startTime = HomeMainView.shiftDate(startTime, menCount, true);
                        menstruationDao.insert(menstrualTime);
                    }
                    App.dataChanged = true;
                    // MainActivity is started on page "main2" with CLEAR_TOP only when no "type"
                    // extra was given; in every case result code 101 is set and this screen
                    // finishes.
                    if(TextUtils.isEmpty(type)){
                        Intent intent = new Intent(LoadActivity.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("page","main2");
                        startActivity(intent);
                    }
                    LoadActivity.this.setResult(101);
                    finish();

                } else {
                    // On pages 0 and 1 a click only advances the pager; nothing is saved until the
                    // last page.
                    viewPager.setCurrentItem(currentPage+1);
                    currentPage +=1;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the page at the left edge of the visible area, so during
                // a swipe the dots and currentPage follow that page, and a click during the swipe
                // acts on it.
                highlightPoint(position);
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupPager() {
        setting = DataSupport.findFirst(YueJingSetting.class);
        menstruationDao = MenstruationRepository.getInstance(this);
        // A limit of 3 with three pages keeps every fragment created, which the next button needs
        // because it reads fragments 1 and 2 from any page.
        viewPager.setOffscreenPageLimit(3);
        pointViews = new ArrayList<>();
        pointViews.add(pointOne);
        pointViews.add(pointTwo);
        pointViews.add(pointThree);
        fragments = new ArrayList<>();
        firstFragment = new LoadSetFragment1();
        fragments.add(firstFragment);
        fragments.add(new LoadSetFragment2());
        fragments.add(new LoadSetFragment3());
        LoadPagerAdapter adapter = new LoadPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // key mirrors the stored setting's key, or is "" when no setting exists; bindListeners
        // compares it with "3".
        key = setting==null?"" : setting.getKey();
    }

    private void bindViews() {
        pointOne = (ImageView) findViewById(R.id.iv_load_point1);
        pointTwo = (ImageView) findViewById(R.id.iv_load_point2);
        pointThree = (ImageView) findViewById(R.id.iv_load_point3);
        nextButton = findViewById(R.id.iv_load_next);
        viewPager = findViewById(R.id.viewpager_load);
        //type不为空且为重新设置时，显示返回按钮,否则不显示
        if(!TextUtils.isEmpty(type) && type.equals("resetting")){
            findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
            findViewById(R.id.imgBack).setOnClickListener(v -> onBackClicked(v));
        } else {
            findViewById(R.id.imgBack).setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }
    /**
     * The dot at position gets iv_load_point, and every other dot gets iv_load_point_red.
     */
    private void highlightPoint(int position) {
        for(int i=0;i<pointViews.size();i++){
            if(i==position)
                pointViews.get(i).setImageResource(R.drawable.iv_load_point);
            else
                pointViews.get(i).setImageResource(R.drawable.iv_load_point_red);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        type = getIntent().getStringExtra("type");
        bindViews();
        setupPager();
        bindListeners();
    }


    @Override
    public void onBackPressed(){
        // The handler is created on the first back press and reused afterwards, so any state it
        // keeps carries over from one press to the next.
        if(backPressHandler==null){
            backPressHandler = new BackPressHandler(this);
        }
        backPressHandler.onBackPressed();
    }
}
