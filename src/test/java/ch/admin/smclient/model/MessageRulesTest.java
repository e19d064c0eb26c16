/*
 * Checks the parts of Message that work without persistence: resolving numeric state codes,
 * setting a state, deriving version, suffix and event-report flag from the root element of a
 * parsed document, and choosing the file or its folder as the location.
 */
package ch.admin.smclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

import ch.admin.smclient.model.Message.MessageState;
import ch.admin.smclient.model.Message.SimpleStatus;

/** The rules of Message that need no database. */
class MessageRulesTest {

    @Test
    void stateCodesResolveToTheirState() {
        assertEquals(MessageState.DELETE, MessageState.valueOfCode(103));
        assertEquals(SimpleStatus.OK, MessageState.valueOfCode(103).getSimpleStatus());
        // Code 7 matches no state, so the lookup throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> MessageState.valueOfCode(7));
    }

    @Test
    void setMessageStateSetsCodeAndText() {
        final Message message = new Message();
        message.setMessageState(MessageState.SEND_BACK_ENTIRE_MESSAGE);
        // Setting one state writes both the numeric code and the state text.
        assertEquals(316, message.getCurrentState());
        assertEquals("message-handler-send back message", message.getCurrentStateMsg());
    }

    @Test
    void versionComesFromTheParsedDocument() throws DocumentException {
        final Message message = new Message();
        // Before any document is parsed there is no namespace to read, so the version is null.
        assertNull(message.getVersion());

        message.setParsedDocument(DocumentHelper.parseText("<eventReport xmlns=\"http://www.ech.ch/xmlns/eCH-0058/4\"/>"));
        assertEquals("http://www.ech.ch/xmlns/eCH-0058/4", message.getVersion());
        // The suffix is taken from the namespace: ".../eCH-0058/4" gives "eCH-0058-4".
        assertEquals("eCH-0058-4", message.getVersionSuffix());
        assertTrue(message.isEventReport());

        message.setParsedDocument(DocumentHelper.parseText("<delivery xmlns=\"http://www.ech.ch/xmlns/eCH-0058/4\"/>"));
        // Same namespace with another root element: the flag depends on the root element, not on
        // the version.
        assertFalse(message.isEventReport());
    }

    @Test
    void messageLocationIsTheFileOrElseTheFolder() {
        final File file = new File("/data/inbox/a.xml");
        final Message message = new Message(file);
        // The constructor keeps the absolute form of the file.
        assertEquals(file.getAbsoluteFile(), message.getMessageLocation());

        // With no file name, the location falls back to the folder, the parent of the absolute
        // file.
        message.setFileName(null);
        assertEquals(file.getAbsoluteFile().getParentFile(), message.getMessageLocation());
    }
}
