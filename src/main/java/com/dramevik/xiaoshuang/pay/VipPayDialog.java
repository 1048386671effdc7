/*
 * Shows the VIP payment dialog; the close button only dismisses, while the confirm button runs the
 * OnConfirmListener and then dismisses. show() builds the content each time: it swaps the price
 * into the title, sets the description by adType, and turns the tips phrase into a bold red
 * QqContactSpan link. The static price is shared with VipPayManager, which uses it for the order
 * amount and the saved record.
 */
package com.dramevik.xiaoshuang.pay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramevik.xiaoshuang.R;

/*
VIP支付弹窗
*/
public class VipPayDialog extends Dialog implements View.OnClickListener {


    private OnConfirmListener callback;
    private View contentView;
    /**
     * Price in yuan as text; VipPayManager.toFenAmount turns "20" into the total_fee "2000".
     */
    public static String price = "20";

    public interface OnConfirmListener{
        void onConfirm();
    }

    public static String adType = "ad";


    /**
     * True only for a non-empty value other than "ad", so the default gives false.
     */
    public static boolean isAdSupported(){
        return !adType.isEmpty() && !adType.equals("ad");
    }

    public void setCallback(OnConfirmListener callback) {
        this.callback = callback;
    }
    private Context context;


    public VipPayDialog(Context context, OnConfirmListener callback) {
        super(context);
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // 关闭弹窗
            dismiss();
        }else if(id == R.id.tv_ok){
           callback.onConfirm();
           dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        contentView = LayoutInflater.from(context).inflate(R.layout.pay_dialog, null);
        View close = contentView.findViewById(R.id.iv_close);
        close.setOnClickListener(this);
        View ok = contentView.findViewById(R.id.tv_ok);
        ok.setOnClickListener(this);

        TextView title = contentView.findViewById(R.id.title);
        // 动态设置价格
        String newText = title.getText().toString().replace("6.99",price);
        title.setText(newText);

        TextView desc = contentView.findViewById(R.id.desc);
        if(isAdSupported()){
            desc.setText("本应用无广告，仅数据备份收费");
        }else{
            desc.setTextSize(18);
        }

        TextView tips = contentView.findViewById(R.id.tips);

        try {
            SpannableString styledText = new SpannableString(tips.getText());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            QqContactSpan qqContactSpan = new QqContactSpan(context);
            String spanText = tips.getText().toString();
            // indexOf finds only the first occurrence, and all three spans cover its four
            // characters; if the phrase is absent, indexOf gives -1, setSpan throws, and the catch
            // leaves the tips unstyled.
            int clickIndex = spanText.indexOf("点击这里");
            styledText.setSpan(foregroundColorSpan,clickIndex,clickIndex+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            styledText.setSpan(qqContactSpan,clickIndex,clickIndex+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            StyleSpan normal = new StyleSpan(Typeface.BOLD);
            styledText.setSpan(normal,clickIndex,clickIndex+4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tips.setText(styledText);
            // The ClickableSpan only receives taps when the TextView has LinkMovementMethod.
            tips.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
            e.printStackTrace();
        }


        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretches the dialog to the full screen width; the transparent background set below lets
        // the layout draw its own edges.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        window.setContentView(contentView);
        // 设置dialog背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }



}
