/*
 * Feeds canned parental-page replies through BackendStub and checks the boolean that ParentalUtils
 * derives from each one. Both helpers set the stub's reply right before the call, so each call
 * sees only the reply set for it. The status helper's code argument chooses which tag is read.
 */
package org.calribex.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stub.BackendStub;

/** How ParentalUtils reads the parental page's replies: the character after the first tag. */
@RunWith(AppTestRunner.class)
public class ParentalUtilsTest {

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    private static boolean status(String code, String reply) throws Exception {
        BackendStub.parentalReply(reply);
        return ParentalUtils.getStatus(code, "us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x");
    }

    private static boolean disable(String reply) {
        BackendStub.parentalReply(reply);
        return ParentalUtils.disable("1234", "us-demo", Backend.SUBSCRIBER, Backend.PASSWORD, 8, "x");
    }

    @Test
    public void statusReadsTheTagTheCodeChooses() throws Exception {
        assertTrue(status("1234", "<r><parentalCodeValid>1</parentalCodeValid></r>"));
        assertFalse(status("1234", "<r><parentalCodeValid>0</parentalCodeValid></r>"));
        // A value of 10 still reads true, because only the single character right after the tag
        // counts, and here that character is 1.
        assertTrue(status("1234", "<r><parentalCodeValid>10</parentalCodeValid></r>"));
        // A non-null code reads parentalCodeValid, so a reply that carries only
        // parentalControlsEnabled reads false. A null code reads parentalControlsEnabled and gets
        // true from the same reply.
        assertFalse(status("1234", "<r><parentalControlsEnabled>1</parentalControlsEnabled></r>"));
        assertTrue(status(null, "<r><parentalControlsEnabled>1</parentalControlsEnabled></r>"));
        // The same tag with no enclosing element is expected to read false, as is an empty reply.
        assertFalse(status(null, "<parentalControlsEnabled>1</parentalControlsEnabled>"));
        assertFalse(status(null, ""));
    }

    @Test
    public void resultIsTheCharacterAfterTheFirstResultTag() {
        assertTrue(disable("<r><result>1</result></r>"));
        // Only the first result tag counts. 10 reads true despite a later 0, and 0 reads false
        // despite a later 1.
        assertTrue(disable("<r><result>10</result><result>0</result></r>"));
        assertFalse(disable("<r><result>0</result><result>1</result></r>"));
        // A result tag with no enclosing element, or a reply with no result tag at all, reads
        // false.
        assertFalse(disable("<result>1</result>"));
        assertFalse(disable("<r><status>1</status></r>"));
    }
}
