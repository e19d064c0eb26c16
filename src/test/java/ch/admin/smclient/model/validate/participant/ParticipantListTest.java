/*
 * Checks that JAXB unmarshalling of a participants XML snippet yields Participant objects, with
 * sedexId and municipalityId taken from attributes and shortName and longName from child elements.
 */
package ch.admin.smclient.model.validate.participant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.junit.jupiter.api.Test;

class ParticipantListTest {

    @Test
    void participantListIsRead() throws JAXBException {
        // The second participant deliberately has no municipalityId attribute, so the test also
        // covers a missing attribute.
        final String xml = "<participants>"
                + "<participant sedexId=\"T1-1\" municipalityId=\"351\"><shortName>Bern</shortName><longName>Stadt Bern</longName></participant>"
                + "<participant sedexId=\"T2-2\"><shortName>Kanton</shortName><longName>Kanton Zug</longName></participant>"
                + "</participants>";
        // unmarshal returns Object, so the cast expects the participants root element to map to
        // Participants.
        final List<Participant> participants = ((Participants) JAXBContext.newInstance(Participants.class)
                .createUnmarshaller().unmarshal(new StringReader(xml))).getParticipant();

        assertEquals(2, participants.size());
        final Participant bern = participants.get(0);
        assertEquals("T1-1", bern.getSedexId());
        assertEquals("351", bern.getMunicipalityId());
        assertEquals("Bern", bern.getShortName());
        assertEquals("Stadt Bern", bern.getLongName());
        assertEquals("T2-2", participants.get(1).getSedexId());
        assertEquals("Kanton Zug", participants.get(1).getLongName());
        // A missing attribute must come back as null, not an empty string.
        assertNull(participants.get(1).getMunicipalityId());
    }
}
