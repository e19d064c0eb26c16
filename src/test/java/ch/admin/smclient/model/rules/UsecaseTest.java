/*
 * Checks that Usecase.valueOfXml maps each lowercase XML name to its constant and throws
 * IllegalArgumentException for any other text.
 */
package ch.admin.smclient.model.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UsecaseTest {

    @Test
    void usecaseIsFoundByItsExactXmlName() {
        assertEquals(Usecase.SEND, Usecase.valueOfXml("send"));
        assertEquals(Usecase.RECEIVE, Usecase.valueOfXml("receive"));
        assertEquals(Usecase.ADAPTER, Usecase.valueOfXml("adapter"));
        assertEquals(Usecase.FAILED, Usecase.valueOfXml("failed"));
        // Matching is case-sensitive, so a capital S fails.
        assertThrows(IllegalArgumentException.class, () -> Usecase.valueOfXml("Send"));
        assertThrows(IllegalArgumentException.class, () -> Usecase.valueOfXml("forward"));
    }
}
