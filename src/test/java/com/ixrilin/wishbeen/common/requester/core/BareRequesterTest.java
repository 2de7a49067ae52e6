/*
 * Checks how BareRequester.makeParamString builds a query string from a map of UUID keys to
 * parameter names and a map of the same keys to values.
 */
package com.ixrilin.wishbeen.common.requester.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrilin.wishbeen.TestWishBeenApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestWishBeenApplication.class)
public class BareRequesterTest {
    private static final UUID TAGS = UUID.randomUUID();
    private static final UUID TEXT = UUID.randomUUID();
    private static final UUID PAGE = UUID.randomUUID();

    private static Map<UUID, String> names() {
        Map<UUID, String> names = new HashMap<UUID, String>();
        names.put(TAGS, "tags");
        names.put(TEXT, "text");
        names.put(PAGE, "pageNum");
        return names;
    }

    @Test
    public void listValueRepeatsItsNameAndNullValueIsLeftOut() {
        Map<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(TAGS, Arrays.asList("sea", "a b"));
        param.put(TEXT, null);
        param.put(PAGE, 2);

        String query = BareRequester.makeParamString(names(), param);

        // One pair per list element, in list order; the space in "a b" may come out as + or %20,
        // so either passes. The query itself is the failure message.
        assertTrue(query, query.contains("tags=sea&tags=a+b") || query.contains("tags=sea&tags=a%20b"));
        assertTrue(query, query.contains("pageNum=2"));
        assertTrue(query, !query.contains("text"));
        // Two tags pairs plus pageNum make three; the null text adds no pair at all.
        assertEquals(3, query.split("&").length);
    }

    /**
     * Expects a RuntimeException when makeParamString gets the extra arguments true and false for
     * a map holding only PAGE.
     */
    @Test(expected = RuntimeException.class)
    public void missingNameThrowsWhenUnknownParamsAreNotAllowed() {
        Map<UUID, Object> param = new HashMap<UUID, Object>();
        param.put(PAGE, 1);
        BareRequester.makeParamString(names(), param, true, false);
    }
}
