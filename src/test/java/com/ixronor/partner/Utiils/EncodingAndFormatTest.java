/*
 * Checks four helpers: RequestEncoder text must come back unchanged after encode then decode,
 * CommonUtils must turn a BaseBean's data into JSON and trim trailing zeros, and DateUtils must
 * give a relative time.
 */
package com.ixronor.partner.Utiils;

import static org.junit.Assert.assertEquals;

import com.ixronor.partner.base.BaseBean;

import org.junit.Test;

import java.util.Collections;

public class EncodingAndFormatTest {

    @Test
    public void requestTextSurvivesEncodingWithChineseAndLongText() {
        StringBuilder text = new StringBuilder("{\"explain\":\"登录\",\"name\":\"张三\"");
        // Forty extra fields make the text long, so the round trip covers a long input as well as
        // multi-byte characters.
        for (int i = 0; i < 40; i++) {
            text.append(",\"k").append(i).append("\":\"红包").append(i).append('"');
        }
        text.append('}');
        assertEquals(text.toString(), RequestEncoder.decode(RequestEncoder.encode(text.toString())));
    }

    @Test
    public void toJsonStringIsTheJsonOfTheData() {
        BaseBean<Object> bean = new BaseBean<>();
        bean.setCode("0");
        bean.setData(Collections.singletonMap("count", 3));
        // Only the data part is serialized; the code set above does not appear in the result.
        assertEquals("{\"count\":3}", CommonUtils.toJsonString(bean));
    }

    @Test
    public void trailingZerosAreTrimmed() {
        assertEquals("12.5", CommonUtils.trimTrailingZeros("12.50"));
        assertEquals("3", CommonUtils.trimTrailingZeros("3.00"));
        assertEquals("100", CommonUtils.trimTrailingZeros("100"));
        assertEquals("0", CommonUtils.trimTrailingZeros(""));
    }

    @Test
    public void aTimeTwentyFiveHoursAgoIsOneDayAgo() {
        // Twenty-five hours is past one day but short of two, so the expected text is the one-day
        // form.
        assertEquals("1天前", DateUtils.formatRelativeTime(System.currentTimeMillis() - 25 * 3600_000L));
    }
}
