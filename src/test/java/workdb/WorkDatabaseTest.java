package workdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.DatabaseUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkDatabaseTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void daosInsertQueryAndDeleteRows() {
        WorkDatabase db = new WorkDatabase(context, null, true);
        db.preferenceDao().insert(new Preference("last_run", 5L));
        db.preferenceDao().insert(new Preference("last_run", 9L));
        assertEquals(Long.valueOf(9L), db.preferenceDao().getLongValue("last_run"));
        assertNull(db.preferenceDao().getLongValue("missing"));

        db.workNameDao().insert(new WorkName("sync", "w1"));
        db.workNameDao().insert(new WorkName("sync", "w1"));
        db.workNameDao().insert(new WorkName("upload", "w1"));
        assertEquals(Arrays.asList("sync", "upload"), db.workNameDao().getNamesByWorkSpecId("w1"));

        db.getDatabase().execSQL("INSERT INTO WorkProgress VALUES ('w1', x'01'), ('w2', x'02')");
        db.workProgressDao().deleteByWorkSpecId("w1");
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDatabase(), "WorkProgress"));
        db.workProgressDao().deleteAll();
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getDatabase(), "WorkProgress"));
    }
}
