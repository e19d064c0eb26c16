/*
 * Builds message-list XML as strings, unmarshals it through the JAXB context of Messages, and
 * checks the parsed fields, defaults for missing attributes, which version counts as current
 * today, and where the domain comes from. Validity dates are generated relative to today, so the
 * results do not change with the date the tests run.
 */
package ch.admin.smclient.model.validate.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

/** Reads the message list through JAXB and applies the rules of MessageDefinition to it. */
class MessageListTest {

    /**
     * The same dd.MM.yyyy form that valid_from and valid_to hold.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Date offset by the given days: day(-1) is yesterday, day(1) tomorrow.
     */
    private static String day(final int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DATE);
    }

    /**
     * A null bound leaves its element out, giving an open start or end.
     */
    private static String version(final String number, final Integer from, final Integer to) {
        return "<version number=\"" + number + "\">"
                + (from == null ? "" : "<valid_from>" + day(from) + "</valid_from>")
                + (to == null ? "" : "<valid_to>" + day(to) + "</valid_to>") + "</version>";
    }

    /**
     * Wraps the fragments in a messages root and returns its list of definitions.
     */
    private static List<MessageDefinition> read(final String messages) throws JAXBException {
        final Object list = JAXBContext.newInstance(Messages.class).createUnmarshaller()
                .unmarshal(new StringReader("<messages>" + messages + "</messages>"));
        return ((Messages) list).getMessage();
    }

    /**
     * Fixed type, subtype and name, with extra attributes put into the start tag and versions
     * inside; returns the single definition.
     */
    private static MessageDefinition one(final String attributes, final String versions) throws JAXBException {
        return read("<message type=\"1\" subtype=\"1\" " + attributes + "><name>n</name>" + versions + "</message>").get(0);
    }

    @Test
    void messageListIsRead() throws JAXBException {
        // The first definition sets every attribute and child; the second only the required ones
        // plus sendWithoutProtocolReceipt, so defaults can be checked.
        final List<MessageDefinition> definitions = read(
                "<message type=\"2011\" subtype=\"000101\" domain=\"ech\" inFormService=\"true\" customViewName=\"view\""
                        + " sendWithoutProtocolReceipt=\"true\">"
                        + "<redirectFrom type=\"2010\" subtype=\"000100\"/><name>Move</name>"
                        + "<version number=\"http://www.ech.ch/xmlns/eCH-0093/3\" domain=\"v3\">"
                        + "<valid_from>01.01.2020</valid_from><valid_to>31.12.2099</valid_to></version>"
                        + "<answer type=\"2011\" subtype=\"000102\"/></message>"
                        + "<message type=\"2012\" subtype=\"000201\" sendWithoutProtocolReceipt=\"false\"><name>Answer</name>"
                        + "<version number=\"ns\"/></message>");

        assertEquals(2, definitions.size());
        final MessageDefinition move = definitions.get(0);
        assertEquals("Move", move.getName());
        assertEquals("2011", move.getType());
        assertEquals("000101", move.getSubtype());
        assertEquals("ech", move.getDomain());
        assertEquals("2010", move.getRedirectFrom().getType());
        assertEquals("000100", move.getRedirectFrom().getSubtype());
        assertEquals("2011", move.getAnswer().getType());
        assertEquals("000102", move.getAnswer().getSubtype());
        final Version version = move.getVersion().get(0);
        assertEquals("http://www.ech.ch/xmlns/eCH-0093/3", version.getNumber());
        assertEquals("v3", version.getDomain());
        assertEquals("01.01.2020", version.getValidFrom());
        assertEquals("31.12.2099", version.getValidTo());
        assertTrue(move.isInFormService());
        assertEquals("view", move.getCustomViewName());
        // A Boolean object, so true, false and an absent attribute can be told apart.
        assertEquals(Boolean.TRUE, move.isSendWithoutProtocolReceipt());

        final MessageDefinition answer = definitions.get(1);
        assertEquals(Boolean.FALSE, answer.isSendWithoutProtocolReceipt());
        // A missing inFormService reads as false.
        assertFalse(answer.isInFormService());
        assertNull(answer.getRedirectFrom());
        assertNull(answer.getAnswer());
        // With no domain attribute, getDomain returns "smclient"; hasDomain below still reports
        // false for such a message.
        assertEquals("smclient", answer.getDomain());
        // Without the attribute the value is null, not false.
        assertNull(one("", "").isSendWithoutProtocolReceipt());
    }

    @Test
    void currentVersionIsTheFirstValidToday() throws JAXBException {
        // expired ended yesterday; open-start has no start and ends tomorrow, so it covers today.
        assertEquals("open-start", one("", version("expired", null, -1) + version("open-start", null, 1))
                .getCurrentVersion().getNumber());
        // not-yet starts tomorrow; open-end started yesterday with no end.
        assertEquals("open-end", one("", version("not-yet", 1, null) + version("open-end", -1, null))
                .getCurrentVersion().getNumber());
        // later runs from day 1 to 5, bounded from yesterday to tomorrow.
        assertEquals("bounded", one("", version("later", 1, 5) + version("bounded", -1, 1))
                .getCurrentVersion().getNumber());
        // Both cover today; the first in document order wins.
        assertEquals("undated", one("", version("undated", null, null) + version("bounded", -1, 1))
                .getCurrentVersion().getNumber());
        // One ended yesterday and one starts tomorrow, so no version is current.
        assertNull(one("", version("past", -5, -1) + version("future", 1, 5)).getCurrentVersion());
    }

    @Test
    void domainComesFromTheMessageOrItsVersions() throws JAXBException {
        // Domain only on the message, none on its version.
        final MessageDefinition onMessage = one("domain=\"ech\"", version("ns", null, null));
        assertTrue(onMessage.hasDomain());
        assertFalse(onMessage.hasDomainOnVersion());

        final MessageDefinition onVersion = one("", version("ns-1", null, null)
                + "<version number=\"ns-2\" domain=\"v2\"/>");
        assertTrue(onVersion.hasDomain());
        assertTrue(onVersion.hasDomainOnVersion());
        // getDomain by version number returns that version's domain, null for a version without
        // one, and throws for a number not in the list.
        assertEquals("v2", onVersion.getDomain("ns-2"));
        assertNull(onVersion.getDomain("ns-1"));
        assertThrows(IllegalArgumentException.class, () -> onVersion.getDomain("unknown"));

        // No domain on the message or on any version.
        final MessageDefinition none = one("", version("ns", null, null));
        assertFalse(none.hasDomain());
        assertFalse(none.hasDomainOnVersion());
    }
}
