/*
 * Checks FileCache's one-argument save: it returns true for a value and false for null, and a
 * refused null leaves the earlier value in place for read by class.
 */
package cn.bridabex.vehicle.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.bridabex.vehicle.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileCacheTest extends AppTestCase {

	@Test
	public void oneArgumentSaveOfNullIsRefusedNotThrown() {
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
		assertTrue(cache.save("上海市"));
		// the one-argument save cannot tell which entry a null is for
		assertFalse(cache.save((String) null));
		assertEquals("上海市", cache.read(String.class));
	}
}
