/*
 * Checks ServiceWindowDao's upsert against the database behind CityTokenApplication. A second save
 * with the same swId and userId replaces the name, while the same swId under another user makes a
 * separate row. window builds a minimal entity holding only the two key fields and a name.
 */
package com.pelrinex.citytoken.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.ServiceWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A project DAO over the DbHelper that CityTokenApplication holds: rows are keyed by (swId, userId). */
@RunWith(RobolectricTestRunner.class)
public class ServiceWindowDaoTest {

    private static ServiceWindow window(String swId, String userId, String name) {
        ServiceWindow w = new ServiceWindow();
        w.setSwId(swId);
        w.setUserId(userId);
        w.setFwcName(name);
        return w;
    }

    @Test
    public void upsertKeepsOneRowPerWindowAndUser() {
        ServiceWindowDao dao = new ServiceWindowDao(CityTokenApplication.getInstance());
        dao.saveOrUpdateSW(window("sw1", "u1", "old"));
        dao.saveOrUpdateSW(window("sw1", "u1", "new"));
        // Same window id but a different user: this must add a row rather than overwrite u1's row.
        dao.saveOrUpdateSW(window("sw1", "u2", "other"));

        assertEquals("new", dao.getSWByID("sw1", "u1").getFwcName());
        // Only one row for u1 after two saves shows that the second save updated in place.
        assertEquals(1, dao.getSWList("u1").size());
        assertEquals("other", dao.getSWByID("sw1", "u2").getFwcName());
        dao.deleteSWByID("sw1", "u1");
        // After deletion the lookup yields null rather than an empty entity.
        assertNull(dao.getSWByID("sw1", "u1"));
    }
}
