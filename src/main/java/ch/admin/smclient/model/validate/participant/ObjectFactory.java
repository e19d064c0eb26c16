package ch.admin.smclient.model.validate.participant;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to find the package's classes and its global element declarations.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace makes longName and shortName unqualified elements.
     */
    private final static QName _LongName_QNAME = new QName("", "longName");
    private final static QName _ShortName_QNAME = new QName("", "shortName");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.admin.smclient.model.validate.participant
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Participants }
     *
     */
    public Participants createParticipants() {
        return new Participants();
    }

    /**
     * Create an instance of {@link Participant }
     *
     */
    public Participant createParticipant() {
        return new Participant();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "longName")
    public JAXBElement<String> createLongName(String value) {
        // A null scope makes this a global element, as declared by @XmlElementDecl.
        return new JAXBElement<String>(_LongName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "shortName")
    public JAXBElement<String> createShortName(String value) {
        return new JAXBElement<String>(_ShortName_QNAME, String.class, null, value);
    }

}
