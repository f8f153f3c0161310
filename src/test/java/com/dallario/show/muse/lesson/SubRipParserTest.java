package com.dallario.show.muse.lesson;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's subtitles: the server's SubRip file becomes timed cues. */
@RunWith(RobolectricTestRunner.class)
public class SubRipParserTest {

    @Test
    public void parsesTimedCuesAndSkipsBrokenBlocks() {
        String srt = "\uFEFF1\r\n00:00:01,500 --> 00:00:04,000\r\nHello\r\n\r\n"
                + "2\n00:01:02,250 --> 01:00:00\nSecond\n\n"
                + "3\nno time line here\nDropped\n\n"
                + "4\n00:00:09,000 --> 00:00:10,000\n";
        List<SubRipItem> items = SubRipParser.parseSubRipContent(srt);

        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getItemNumber());
        assertEquals(1.5, items.get(0).getStartTime(), 1e-9);
        assertEquals(4.0, items.get(0).getEndTime(), 1e-9);
        assertEquals("Hello", items.get(0).getText());
        assertEquals(62.25, items.get(1).getStartTime(), 1e-9);
        assertEquals(3600.0, items.get(1).getEndTime(), 1e-9);

        // A block that opens with a blank line is skipped, and the cues after it are still read.
        items = SubRipParser.parseSubRipContent("\n1\n00:00:01,000 --> 00:00:02,000\nHi\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\nBye\n");
        assertEquals("Bye", items.get(items.size() - 1).getText());
    }
}
