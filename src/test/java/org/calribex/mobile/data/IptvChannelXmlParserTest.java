/*
 * Checks IptvChannelXmlParser.parse against small XML documents. The documents are fed through
 * RatingsXmlParserTest.Body, which records whether the parser closed its stream. Each test
 * flattens the parsed list with rows into one string, so order, defaults and the locked flag are
 * compared in a single assertion. A malformed document must yield null rather than an exception,
 * and the stream must be closed on both paths.
 */
package org.calribex.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.calribex.mobile.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class IptvChannelXmlParserTest {

    /**
     * Each channel becomes id:number:title:thumbnail:locked, joined by spaces. trim drops the
     * trailing space, and an empty list gives "".
     */
    private static String rows(ArrayList<IptvChannel> list) {
        StringBuilder b = new StringBuilder();
        for (IptvChannel c : list)
            b.append(c.getId()).append(':').append(c.getNum()).append(':').append(c.getTitle()).append(':')
                    .append(c.getThumbnailUrl()).append(':').append(c.isLocked()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void sortsByNumberAndLaterDuplicateWins() throws Exception {
        RatingsXmlParserTest.Body in = new RatingsXmlParserTest.Body("<iptvChannels>"
                + "<channel id=\"5\"><number>9</number><title>Old</title><parental>1</parental></channel>"
                + "<channel id=\"3\"><number>2</number><title>News</title><description>d</description>"
                + "<thumbnail>t.png</thumbnail><logo><x/></logo><parental>0</parental></channel><other/>"
                + "<channel id=\"5\"><number>1</number><title>Kids</title><parental/></channel><channel id=\"6\"/>"
                + "<channel id=\"7\"><number>4</number><title/></channel></iptvChannels>");
        // Channels come out sorted by number. The bare channel 6 comes first, with number 0 and an
        // empty title and thumbnail. The second id 5 replaces the first (number 1, title Kids),
        // and its empty parental element counts as locked. The nested x inside logo and the stray
        // other element are skipped.
        assertEquals("6:0:::false 5:1:Kids::true 3:2:News:t.png:false 7:4:::false",
                rows(IptvChannelXmlParser.parse(in)));
        assertTrue(in.closed);
    }

    @Test
    public void indentedDocument() throws Exception {
        RatingsXmlParserTest.Body in = new RatingsXmlParserTest.Body("<iptvChannels>\n"
                + "  <channel id=\"3\">\n    <number>2</number>\n    <title>News</title>\n  </channel>\n"
                + "  <channel id=\"5\">\n    <number>1</number>\n    <parental>1</parental>\n  </channel>\n</iptvChannels>\n");
        assertEquals("5:1:::true 3:2:News::false", rows(IptvChannelXmlParser.parse(in)));
    }

    @Test
    public void badDocumentsGiveNull() throws Exception {
        // The bad inputs are text that is not XML, a wrong root, a channel without an id, an empty
        // number and an unclosed document.
        String[] bad = {"not xml", "<ratings/>", "<iptvChannels><channel><number>1</number></channel></iptvChannels>",
                "<iptvChannels><channel id=\"1\"><number/></channel></iptvChannels>", "<iptvChannels><channel id=\"1\">"};
        for (String xml : bad) {
            RatingsXmlParserTest.Body in = new RatingsXmlParserTest.Body(xml);
            assertNull(xml, IptvChannelXmlParser.parse(in));
            assertTrue(in.closed);
        }
    }
}
