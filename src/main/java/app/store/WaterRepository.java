/*
 * Saves, deletes and looks up WaterML records through LitePal, behind one lazily created shared
 * instance whose instance methods synchronize on it.
 */
package app.store;

import android.content.Context;

import com.dramevik.xiaoshuang.bean.WaterML;

import java.util.List;

import org.litepal.crud.DataSupport;

public class WaterRepository {
    public static WaterRepository instance;

    public Context context;

    private WaterRepository(Context context) {
        this.context = context;
    }

    /**
     * Keeps the Context from the first call; later calls return that instance and ignore their
     * argument.
     */
    public static synchronized WaterRepository getInstance(final Context context) {
        if (instance == null) {
            instance = new WaterRepository(context);
        }
        return instance;
    }

    public synchronized void insert(final WaterML ml) {
        ml.save();
    }

    public synchronized void delete(final WaterML ml) {
        ml.delete();
    }

    public synchronized List<WaterML> findByPickTime(final String time) {
        // Matches picktime exactly, so the query text must have the same format as the stored
        // value.
        return DataSupport.where("picktime = ?", time).find(WaterML.class);
    }
}
