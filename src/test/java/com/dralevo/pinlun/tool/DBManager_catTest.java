/*
 * Checks DBManager_cat's mi_list cache through its public calls. add stores one row with tag 2 and
 * a fixed date, and list reads the tag-2 rows back by id descending, flattened to "url title
 * time;" entries. Each call makes a new DBManager_cat on the Robolectric application, so rows
 * persist through the database rather than the object.
 */
package com.dralevo.pinlun.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManager_catTest {
	/**
	 * Ordering by id descending puts the later insert first.
	 */
	private static final String LIST = "select * from mi_list where tag='2' order by id desc";

	private static void add(String url, String title) {
		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("durl", url);
		mp.put("dtitle", title);
		mp.put("dtime", "2014-12-01");
		mp.put("dtag", "2");
		new DBManager_cat(RuntimeEnvironment.getApplication()).addcach(mp);
	}

	private static String list() {
		StringBuilder rows = new StringBuilder();
		for (HashMap<String, String> mp : new DBManager_cat(RuntimeEnvironment.getApplication()).query_list(LIST)) {
			rows.append(mp.get("durl")).append(' ').append(mp.get("dtitle")).append(' ').append(mp.get("dtime")).append(';');
		}
		return rows.toString();
	}

	@Test
	public void rowsComeBackNewestFirst() {
		add("http://a/1", "one");
		add("http://a/2", "two");
		assertEquals("http://a/2 two 2014-12-01;http://a/1 one 2014-12-01;",
				list());
	}

	/**
	 * A second insert with the same url and an insert with a null title both leave only the first
	 * row, so addcach must drop each of those rows whole.
	 */
	@Test
	public void repeatedUrlOrMissingTitleIsRolledBack() {
		add("http://a/1", "one");
		add("http://a/1", "again");
		add("http://a/2", null);
		assertEquals("http://a/1 one 2014-12-01;", list());
	}

	/**
	 * exesql returns true for a statement that runs and false for one naming a table that doesn't
	 * exist; the delete empties the list.
	 */
	@Test
	public void exesqlRunsAStatementAndReportsAFailure() {
		add("http://a/1", "one");
		assertTrue(new DBManager_cat(RuntimeEnvironment.getApplication()).exesql("delete from mi_list where url='http://a/1'"));
		assertFalse(new DBManager_cat(RuntimeEnvironment.getApplication()).exesql("delete from no_table"));
		assertEquals("", list());
	}
}
