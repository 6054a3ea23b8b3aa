/*
 * Checks the envelope helpers in JsonUtil. Bad JSON falls back to an empty object or to a given
 * default map. A result's status and prompt depend on whether data is present. A map is wrapped as
 * data with status 0 or -1.
 */
package com.meltavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The envelope rules that every native answer passes through. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void parseFallsBackToAnEmptyObjectOrTheDefault() {
        assertEquals(3, JsonUtil.parse("{\"status\":3}").getIntValue("status"));
        assertTrue(JsonUtil.parse("not json").isEmpty());
        // When parsing fails, the given map becomes the result, so key k reads back as x.
        assertEquals("x", JsonUtil.parse("not json", Collections.singletonMap("k", "x")).getString("k"));
    }

    @Test
    public void fillResultForcesAFailureStatusWithoutData() {
        // With no data, a code of 0 is forced to -1 and the prompt is kept; a negative code such
        // as -3 passes through unchanged.
        JSONObject failed = JsonUtil.do_fill_result(new JSONObject(), "bad", 0, 7, null);
        assertEquals(-1, failed.getIntValue("status"));
        assertEquals("bad", failed.getString("prompt"));
        assertEquals(-3, JsonUtil.do_fill_result(new JSONObject(), "bad", -3, 7, null).getIntValue("status"));

        // With data present, the status becomes 0 whatever code was passed, and the prompt is
        // dropped.
        JSONObject ok = JsonUtil.do_fill_result(new JSONObject(), "ignored", -3, 7, "data");
        assertEquals(0, ok.getIntValue("status"));
        assertFalse(ok.containsKey("prompt"));
    }

    @Test
    public void normalizeResWrapsDataOrNull() {
        JSONObject ok = JSONObject.parseObject(JsonUtil.normalize_res(Collections.singletonMap("code", "abc"), true));
        assertEquals(0, ok.getIntValue("status"));
        assertEquals("abc", ok.getJSONObject("data").getString("code"));
        // A false flag gives status -1 and discards the map, leaving data null.
        JSONObject failed = JSONObject.parseObject(JsonUtil.normalize_res(Collections.singletonMap("code", "abc"), false));
        assertEquals(-1, failed.getIntValue("status"));
        assertNull(failed.get("data"));
    }
}
