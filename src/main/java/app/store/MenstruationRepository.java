/*
 * Reads and writes MenstruationTime records through LitePal's DataSupport, behind one lazily
 * created shared instance whose public instance methods are synchronized on it. findByStartTime
 * loads every record, keeps those whose start text contains the query, then reduces them to one
 * record per parsed date through distinctByStartTime. getMenCountBefore scans at most eight
 * earlier records for an extreme count.
 */
package app.store;

import android.content.Context;
import android.text.TextUtils;

import com.dramevik.xiaoshuang.bean.MenstruationTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MenstruationRepository {
    public static final String TABLE_NAME = "menstruationtime";
    public static MenstruationRepository instance;
    public Context context;

    private MenstruationRepository(Context context) {
        this.context = context;
    }

    private long parseStartTime(String startTime) throws ParseException {
        // The single d also accepts two-digit days, so 2020-03-5 and 2020-03-05 parse to the same
        // instant and count as one date; text that does not match throws ParseException.
        return new SimpleDateFormat("yyyy-MM-d").parse(startTime).getTime();
    }

    /**
     * Keeps the Context from the first call; later calls return that instance and ignore their
     * argument.
     */
    public static synchronized MenstruationRepository getInstance(final Context context) {
        if (instance == null) {
            instance = new MenstruationRepository(context);
        }
        return instance;
    }

    // Keeps the first record of each distinct start date, dates in reverse order of appearance.
    private List<MenstruationTime> distinctByStartTime(final List<MenstruationTime> data) {
        // One unparsable start time ends both loops, so the result holds only records added before
        // it, which is none if it fails in the first pass.
        final List<MenstruationTime> list = new ArrayList<>();
        try {
            final List<Long> startTimes = new ArrayList<>();
            for (final MenstruationTime time : data) {
                final long current = parseStartTime(time.getStartTime());
                if (!startTimes.contains(current)) {
                    startTimes.add(current);
                }
            }
            // Example: dates A, B, A, C give startTimes [A, B, C], reversed to [C, B, A]; the loop
            // below then adds the C record, the B record and the first A record.
            Collections.reverse(startTimes);
            for (final long startTime : startTimes) {
                for (final MenstruationTime time : data) {
                    if (startTime == parseStartTime(time.getStartTime())) {
                        list.add(time);
                        break;
                    }
                }
            }
        } catch (final ParseException ignored) {
        }
        return list;
    }

    public synchronized void insert(final MenstruationTime time) {
        time.save();
    }

    public synchronized void deleteAll() {
        DataSupport.deleteAll(MenstruationTime.class);
    }

    public synchronized List<MenstruationTime> getAll() {
        return DataSupport.findAll(MenstruationTime.class);
    }

    // Returns the largest (desc) or smallest count among the last 8 records before startTime, or -1.
    public synchronized int getMenCountBefore(final boolean desc, final String startTime) {
        // starttime is compared as text, so both the ordering and the < filter follow string order
        // rather than date order.
        final List<MenstruationTime> menstruationTimes = DataSupport.limit(8)
            .order("starttime desc")
            .where("starttime < ?", startTime)
            .find(MenstruationTime.class);
        // Stays -1 when no earlier record exists.
        int ret = -1;
        if (menstruationTimes != null) {
            if (menstruationTimes.size() > 0) {
                for (MenstruationTime time : menstruationTimes) {
                    // -1 marks no value yet, so a stored count of -1 is replaced by the next
                    // record's count.
                    if (ret == -1) {
                        ret = time.getMenCount();
                    } else {
                        if (desc) {
                            if (time.getMenCount() > ret) ret = time.getMenCount();
                        } else {
                            if (time.getMenCount() < ret) ret = time.getMenCount();
                        }
                    }
                }
            }
        }
        return ret;
    }

    public synchronized List<MenstruationTime> findByStartTime(final String startTime) {
        final List<MenstruationTime> menstruationTimes = DataSupport.findAll(MenstruationTime.class);

        final List<MenstruationTime> list = new ArrayList<>();

        for (MenstruationTime time : menstruationTimes) {
            String timeString = time.getStartTime();
            // contains matches substrings, so a query such as 2020-03 selects every record whose
            // start text includes it, and an empty query matches all non-empty ones.
            if (!TextUtils.isEmpty(timeString) && timeString.contains(startTime)) {
                list.add(time);
            }
        }
        return distinctByStartTime(list);
    }

    public synchronized void update(final String startTime, final MenstruationTime time) {
        // updateAll writes this object's set fields to every row whose starttime equals the given
        // text exactly, unlike the substring match in findByStartTime.
        time.updateAll("starttime = ?", startTime);
    }
}
