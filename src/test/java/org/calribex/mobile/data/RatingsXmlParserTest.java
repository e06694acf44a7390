/*
 * Checks RatingsXmlParser.parse on small rating documents and provides Body, the in-memory stream
 * both parser tests use to see that the parser closes its input. Results are flattened by rows
 * into one comparable string. Unlike the channel parser, this one throws on a malformed document,
 * and the stream must be closed even then.
 */
package org.calribex.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.calribex.mobile.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RatingsXmlParserTest {

    /**
     * A ByteArrayInputStream whose close only sets closed, so a test can assert that the parser
     * released its input. getBytes uses the platform charset, and the documents here are plain
     * ASCII.
     */
    static class Body extends ByteArrayInputStream {
        boolean closed;

        Body(String xml) {
            super(xml.getBytes());
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Each rating becomes id:name:level:set, space separated and trimmed.
     */
    private static String rows(ArrayList<Rating> list) {
        StringBuilder b = new StringBuilder();
        for (Rating r : list)
            b.append(r.getId()).append(':').append(r.getName()).append(':').append(r.getLevel()).append(':').append(r.isSet()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void sortsByLevelAndLaterDuplicateWins() throws Exception {
        Body in = new Body("<ratings><rating id=\"4\"><name>R</name><level>4</level><parental>1</parental></rating>"
                + "<rating id=\"2\"><name>PG</name><extra><x/></extra><level>2</level><parental>0</parental></rating>"
                + "<rating id=\"4\"><name>R+</name><level>5</level></rating><other><rating id=\"9\"/></other>"
                + "<rating id=\"7\"/><rating id=\"8\"><name/><level>3</level><parental/></rating></ratings>");
        // Ratings come out ordered by level. Rating 7, with no children, gets an empty name and
        // level 0. The later rating 4 replaces the first entirely, so R+ at level 5 is not set. An
        // empty parental element counts as set (rating 8), and rating 9, nested inside other, is
        // ignored.
        assertEquals("7::0:false 2:PG:2:false 8::3:true 4:R+:5:false", rows(RatingsXmlParser.parse(null, in)));
        assertTrue(in.closed);
    }

    @Test
    public void indentedDocument() throws Exception {
        Body in = new Body("<ratings>\n  <rating id=\"2\">\n    <name>PG</name>\n    <level>2</level>\n  </rating>\n"
                + "  <rating id=\"1\">\n    <name>G</name>\n    <level>1</level>\n    <parental>1</parental>\n  </rating>\n</ratings>\n");
        assertEquals("1:G:1:true 2:PG:2:false", rows(RatingsXmlParser.parse(null, in)));
    }

    @Test
    public void badDocumentsThrow() {
        // The bad inputs are a wrong root, an empty level, a rating without an id and an unclosed
        // document.
        String[] bad = {"<channels/>", "<ratings><rating id=\"1\"><level/></rating></ratings>",
                "<ratings><rating><name>G</name></rating></ratings>", "<ratings><rating id=\"1\">"};
        for (String xml : bad) {
            Body in = new Body(xml);
            try {
                RatingsXmlParser.parse(null, in);
                // Reached only if parse returned instead of throwing, which fails the test with
                // the document as its message.
                fail(xml);
            } catch (Exception expected) {
            }
            assertTrue(in.closed);
        }
    }
}
