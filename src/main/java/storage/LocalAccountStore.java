package storage;

import com.dramevik.xiaoshuang.jizhang.AccountModel;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The bookkeeping rows stored on this device.
 */
public final class LocalAccountStore {
    private LocalAccountStore() {
    }

    public static List<AccountModel> getAll() {
        return DataSupport.findAll(AccountModel.class);
    }
}
