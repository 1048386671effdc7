package com.dramevik.xiaoshuang.jizhang;

import android.content.Context;

import com.dramevik.xiaoshuang.net.data.AccountSync;

import java.text.DecimalFormat;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Persistence goes through LitePal's static DataSupport API on AccountModel. The only state held
 * is moneyFormat.
 */
public class AccountRepository {

    private static AccountRepository instance; // 单例实例
    public DecimalFormat moneyFormat = new DecimalFormat("0.00"); // 金额格式化

    /**
     * 构造函数
     */
    public AccountRepository(Context context) {
    }

    /**
     * 获取单例实例
     *
     * @param context 上下文
     * @return AccountRepository 实例
     */
    public static AccountRepository getInstance(Context context) {
        if (instance == null) {
            instance = new AccountRepository(context);
        }
        return instance;
    }

    /**
     * 插入账目数据
     *
     * @param model 账目模型
     */
    public void insert(AccountModel model) {
        model.save();
    }

    /**
     * 根据时间删除账目数据
     *
     * @param time 时间
     */
    public void deleteByTime(String time) {
        // The remote delete runs before the local one. Both are keyed on the exact time string.
        AccountSync.deleteAccountsByTime(time);
        // 删除本地数据
        DataSupport.deleteAll(AccountModel.class, "time=?", time);
    }

    /**
     * 根据年份查询账目数据
     *
     * @param year 年份
     * @return 账目列表
     */
    public List<AccountModel> findByYear(int year) {
        // Newest first. time is text, so ordering is by string. That matches numeric order only
        // while all millisecond strings have equal length.
        return DataSupport.where("year=?", year + "").order("time desc").find(AccountModel.class);
    }

    /**
     * 根据年份和月份查询账目数据
     *
     * @param year  年份
     * @param month 月份
     * @return 账目列表
     */
    public List<AccountModel> findByMonth(int year, int month) {
        return DataSupport.where("year=? and month=?", year + "", month + "").order("time desc").find(AccountModel.class);
    }

    /**
     * 根据时间更新账目数据
     *
     * @param model 账目模型
     * @param time  时间
     */
    public void updateByTime(AccountModel model, String time) {
        // Writes the model's fields to every stored record whose time equals the given string.
        model.updateAll("time=?", time);
    }

}
