/*
 * Rebuilds an AccountModel from a fetched cloud row, splitting its millisecond timestamp into date
 * fields.
 */
package converter;

import com.dramevik.xiaoshuang.jizhang.AccountModel;

import java.util.Calendar;

import cn.leancloud.LCObject;

/**
 * Turns a bookkeeping row fetched from the cloud back into a local AccountModel.
 */
public final class AccountConverter {
    private AccountConverter() {
    }

    public static AccountModel toAccountModel(LCObject object) {
        AccountModel model = new AccountModel();
        String time = object.getString("time");
        Calendar calendar = Calendar.getInstance();
        // time holds epoch milliseconds as text, and Long.parseLong throws on null or non-numeric
        // text. The date fields use the device's default time zone.
        calendar.setTimeInMillis(Long.parseLong(time));
        model.setYear(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, so May gives 5.
        model.setMonth(calendar.get(Calendar.MONTH) + 1);
        model.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        model.setNum((float) object.getDouble("amount"));
        model.setType(object.getString("type"));
        model.setTime(time);
        model.setObjectId(object.getObjectId());
        // The row came from the cloud, so it is marked as uploaded.
        model.setUpload(true);
        return model;
    }
}
