/*
 * Shows one text article with a large title, a subtitle and a body, read from raw text resources
 * through TextFileReader. onCreate first calls initViews, which binds the views and calls
 * loadContent. loadContent picks one of eight articles by the 1-based "index" extra and splits the
 * file into subtitle and body. loadByTitle then runs, and if the "FuckTitle" extra matches one of
 * its fixed strings, it overwrites the large title and body with another raw file and hides the
 * subtitle. Both loaders write the same public rawStream and rawContent fields, so after onCreate
 * these hold whatever was read last.
 */
package com.dramevik.xiaoshuang.activty;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.base.BaseActivity;
import com.dramevik.xiaoshuang.tool.TextFileReader;

import java.io.InputStream;

/**
 * The activity is registered as the click listener for the back image only; onClick checks the
 * view id, so other views routed here do nothing.
 */
public class BeautyActivity extends BaseActivity implements View.OnClickListener{
    private TextView bigTitleText;
    private TextView titleText;
    private TextView contentText;
    /**
     * This is a 1-based position into titles and rawIds, read from the launching intent;
     * loadContent subtracts one, so only values 1 to 8 select a page.
     */
    private int index;
    /**
     * This field is shared by loadContent and every branch of loadByTitle, and each of them
     * reassigns it when it opens a file.
     */
    public InputStream rawStream;
    public String rawContent;
    /**
     * This array runs parallel to rawIds: entry i is the large title shown for the file rawIds[i],
     * so both arrays must keep the same order and the same length of eight.
     */
    public String[] titles = {"打败痘痘", "痘印走开", "告别黑头", "护肤必备",
            "美白妙招", "美妆贴士","祛斑达人","睡成美人"};
    //页面内容raw id
    public int[] rawIds = {R.raw.dabaidoudou,R.raw.douyinzoukai,R.raw.gaobieheitou,R.raw.hufubibei,R.raw.meibaimiaozhao,
            R.raw.meizhuangtieshi,R.raw.qubandaren,R.raw.shuichengmeiren};

    /**
     * Only the first four branches of loadByTitle use these entries, taking positions 0 to 3 in
     * order; the later branches show the matched string itself as the title.
     */
    public String[] headlines = {"如何缓解头痛症状","粉刺怎么治","如何缓解眩晕","发热怎么办"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, index falls back to 1, so the first article (titles[0], rawIds[0]) is
        // loaded even when only "FuckTitle" is supplied.
        index = getIntent().getIntExtra("index", 1);
        setContentView(R.layout.beauty_activity);
        // initViews must run before loadByTitle: it binds the TextViews that loadByTitle writes
        // to, and through loadContent it fills them first so that loadByTitle can overwrite them.
        initViews();
        //加载内容
        loadByTitle();
    }


    /**
     * Picks a raw file by exact string match on the "FuckTitle" extra and replaces what
     * loadContent showed. The checks are separate ifs rather than an else-if chain, but every
     * string differs, so at most one branch fires. With no match nothing changes and the indexed
     * article stays on screen. Unlike loadContent, each branch shows the whole file as the body
     * without splitting on '%'.
     */
    private void loadByTitle(){
        String fuckTitle = getIntent().getStringExtra("FuckTitle");
        // A missing or empty extra is the plain indexed case; returning here keeps loadContent's
        // title, subtitle and body.
        if(TextUtils.isEmpty(fuckTitle))
            return;
        // Example: "头疼" shows headlines[0] as the large title and the full text of raw t1 as the
        // body, and removes the subtitle view from the layout with GONE.
        if(fuckTitle.equals("头疼")){
            bigTitleText.setText(headlines[0]);
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.t1);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("粉刺")){
            bigTitleText.setText(headlines[1]);
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.t2);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("眩晕")){
            bigTitleText.setText(headlines[2]);
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.t3);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("发热")){
            bigTitleText.setText(headlines[3]);
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.t4);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }


        // From here on, each branch uses the matched string itself as the title, and the raw files
        // come in groups with the prefixes r, s, b, w and x, in the order of the checks.
        if(fuckTitle.equals("乳房胀痛")){
            bigTitleText.setText("乳房胀痛");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.r1);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("身体酸痛")){
            bigTitleText.setText("身体酸痛");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.r2);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("小腹坠胀")){
            bigTitleText.setText("小腹坠胀");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.r3);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("腹痛")){
            bigTitleText.setText("腹痛");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.r4);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("腰酸")){
            bigTitleText.setText("腰酸");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.r5);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }



        if(fuckTitle.equals("瘙痒")){
            bigTitleText.setText("瘙痒");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.s1);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("非经期出血")){
            bigTitleText.setText("非经期出血");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.s2);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("异味")){
            bigTitleText.setText("异味");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.s3);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }



        if(fuckTitle.equals("粘稠")){
            bigTitleText.setText("粘稠");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b1);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("拉丝")){
            bigTitleText.setText("拉丝");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b2);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("量多")){
            bigTitleText.setText("量多");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b3);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("渣状")){
            bigTitleText.setText("渣状");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b4);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("块状")){
            bigTitleText.setText("块状");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b5);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("泡沫状")){
            bigTitleText.setText("泡沫状");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b6);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        // This match string contains a slash, and it must arrive exactly as written, because
        // equals compares the whole string.
        if(fuckTitle.equals("发黄/发绿")){
            bigTitleText.setText("发黄/发绿");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b7);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("带血色")){
            bigTitleText.setText("带血色");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.b8);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }



        if(fuckTitle.equals("贪冷饮")){
            bigTitleText.setText("贪冷饮");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w1);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("嗜辛辣")){
            bigTitleText.setText("嗜辛辣");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w2);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("食欲不佳")){
            bigTitleText.setText("食欲不佳");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w3);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }


        if(fuckTitle.equals("恶心")){
            bigTitleText.setText("恶心");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w4);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("呕吐")){
            bigTitleText.setText("呕吐");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w5);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("腹泻")){
            bigTitleText.setText("腹泻");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w6);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("便秘")){
            bigTitleText.setText("便秘");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.w7);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }



        if(fuckTitle.equals("烦躁")){
            bigTitleText.setText("烦躁");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.x1);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
        if(fuckTitle.equals("失眠")){
            bigTitleText.setText("失眠");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.x2);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }


        if(fuckTitle.equals("多梦")){
            bigTitleText.setText("多梦");
            titleText.setVisibility(View.GONE);
            rawStream = getResources().openRawResource(R.raw.x3);
            rawContent = TextFileReader.readStream(rawStream);
            contentText.setText(rawContent);
        }
    }

    /**
     * Binds the three TextViews and the back image, then fills them from the indexed article;
     * loadContent relies on the TextView fields already being set, so the findViewById calls must
     * come first.
     */
    private void initViews(){
        bigTitleText = (TextView) findViewById(R.id.text_big_title);
        titleText = (TextView) findViewById(R.id.text_beauty_title);
        contentText = (TextView) findViewById(R.id.text_beauty_content);
        ((ImageView)findViewById(R.id.show_fanhui)).setOnClickListener(this);
        loadContent();
    }

    private void loadContent() {
        try {
            // index-1 maps the 1-based extra to array positions 0 to 7; an index of 0 or above 8
            // throws ArrayIndexOutOfBoundsException, which the catch below does not handle.
            rawStream = getResources().openRawResource(rawIds[index-1]);
            rawContent = TextFileReader.readStream(rawStream);
            // Each page file must hold subtitle, then '%', then body. With no '%', parts has one
            // element and parts[1] throws; any text after a second '%' is dropped.
            String[] parts = rawContent.split("%");
            // The large title comes from titles, not from the file, so the raw resource holds only
            // the subtitle and the body.
            bigTitleText.setText(titles[index-1]);
            titleText.setText(parts[0]);
            contentText.setText(parts[1]);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The back image closes the screen and returns to the caller without setting a result.
        if (v.getId() == R.id.show_fanhui){
            finish();
        }
    }
}
