/*
 * Inserts records straight into RecordDao and checks its queries. These cover which records are
 * listed as unfinished, how finished ones are paged, and finding, updating and deleting by id,
 * urls and file name. save() fills the fields the queries read and keeps the id returned by
 * insertRecord in length, which every later lookup uses. File names and page urls carry a single
 * quote to show that the queries handle it inside values.
 */
package app.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.supprot.design.widgit.vo.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The queries the download code runs on the saved records. */
@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordDao dao = RecordDao.getInstance();

    @Test
    public void unfinishedAndFinishedRecordsAreListedApartInTheirOrder() {
        Record first = save("it's.mp4", 1, 2, 100);
        // Time 200 against the first record's 100, yet listed first, so the unfinished list puts
        // the later time first.
        Record second = save("b.mp4", 0, 0, 200);
        for (int i = 0; i < 9; i++) {
            // Nine records with index 2, at times 1000 to 1008, which is more than one page of 8.
            save("done" + i + ".mp4", 2, 2, 1000 + i);
        }

        ArrayList<Record> unfinished = dao.listAllRecords(app);
        assertEquals(2, unfinished.size());
        assertEquals(second.getLength(), unfinished.get(0).getLength());
        assertEquals(2, dao.countRecords(app));

        // Page 0 starts at the latest time, done8, and page 1 holds the ninth record, done0.
        assertEquals("done8.mp4", dao.listRecordsPage(app, 8, 0).get(0).getFileName());
        assertEquals(8, dao.listRecordsPage(app, 8, 0).size());
        assertEquals("done0.mp4", dao.listRecordsPage(app, 8, 1).get(0).getFileName());

        // Giving the first record index 2 moves it from the unfinished count to the finished
        // pages. It then comes first on page 0, so the update also gives it a later time than
        // 1008.
        dao.updateStatusAndTime(app, first.getLength(), 2);
        assertEquals(1, dao.countRecords(app));
        assertEquals("it's.mp4", dao.listRecordsPage(app, 8, 0).get(0).getFileName());
        assertEquals("it's.mp4", dao.findFirstRecord(app).getFileName());
    }

    @Test
    public void recordsAreFoundChangedAndDeletedByTheirValues() {
        Record record = save("it's.mp4", 1, 2, 100);
        record.setCount(3);
        dao.updateRecordContent(app, record);

        // findRecordWhere looks a record up by cover, and findRecordByCode by name and count, so
        // count 4 finds nothing.
        assertEquals(record.getLength(), dao.findRecordWhere(app, record.getCover()).getLength());
        assertEquals(record.getLength(), dao.findRecordByCode(app, record.getName(), 3).getLength());
        assertNull(dao.findRecordByCode(app, record.getName(), 4));
        assertTrue(dao.recordExists(app, "it's.mp4"));

        record.setFileName("renamed.mp4");
        record.setDirectory("/elsewhere");
        // updateRecordKey stores the new file name and directory, from which the path below is
        // built, and the old name is no longer found.
        dao.updateRecordKey(app, record);
        Record found = dao.findRecordById(app, record.getLength());
        assertEquals("/elsewhere/renamed.mp4", found.getAbsolutePath2(app));
        assertFalse(dao.recordExists(app, "it's.mp4"));

        dao.deleteRecord(app, record.getLength());
        assertNull(dao.findRecordById(app, record.getLength()));
        assertNull(dao.findRecordWhere(app, record.getCover()));
    }

    private Record save(String fileName, int index, int state, long time) {
        Record record = new Record();
        record.setCover("http://media.invalid/" + fileName);
        record.setName("http://page.invalid/?q='" + fileName);
        record.setFileName(fileName);
        record.setIndex(index);
        record.setState(state);
        record.setTime(time);
        record.setLength(dao.insertRecord(app, record));
        return record;
    }
}
