/*
 * Calls AlarmState.getResult directly and then reads its three static maps. Before each call the
 * static jsonObject is set back to null, so each call acts as a first fetch. First the running
 * server's gzip answer must be decoded into names keyed by code; then, with the server stopped, a
 * failed fetch must leave all three maps empty rather than keep the names from before.
 */
package cn.bridabex.vehicle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.bridabex.vehicle.AppTestCase;

import org.junit.Test;

/** The enum maps that RealTimeActivity's AlarmThread loads for its badges. */
public class AlarmStateTest extends AppTestCase {

	@Test
	public void compressedAnswerFillsMapsAndFailedFetchLeavesThemEmpty() {
		// the server compresses, since the request asks for gzip
		AlarmState.jsonObject = null;
		AlarmState.getResult();
		assertEquals("水温过高", AlarmState.getObdEnumType().get(1L));
		assertEquals("超速报警", AlarmState.getAlarmStateMap().get(2L));

		// a first fetch that fails: no server
		server.stop();
		AlarmState.jsonObject = null;
		AlarmState.getResult();
		// All three maps are checked, since a failed fetch must empty each of them.
		assertTrue(AlarmState.getAlarmStateMap().isEmpty());
		assertTrue(AlarmState.getTerminalStateMap().isEmpty());
		assertTrue(AlarmState.getObdEnumType().isEmpty());
	}
}
