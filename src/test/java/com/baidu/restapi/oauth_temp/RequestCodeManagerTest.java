/*
 * RequestCodeManager hands out 8888 through 9998 in order, 1111 codes, then starts again at 8888.
 */
package com.baidu.restapi.oauth_temp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestCodeManagerTest {

    @Test
    public void startsAt8888AndWrapsBefore9999() {
        assertEquals(8888, RequestCodeManager.nextCode());
        for (int code = 8889; code <= 9998; code++) {
            assertEquals(code, RequestCodeManager.nextCode());
        }
        assertEquals(8888, RequestCodeManager.nextCode());
    }
}
