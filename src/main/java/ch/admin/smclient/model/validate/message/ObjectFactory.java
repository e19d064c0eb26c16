package ch.admin.smclient.model.validate.message;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB uses this registry to find the package's classes and the global element declarations below.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace makes these elements unqualified in the XML.
     */
    private final static QName _ValidFrom_QNAME = new QName("", "valid_from");
    private final static QName _Name_QNAME = new QName("", "name");
    private final static QName _ValidTo_QNAME = new QName("", "valid_to");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.admin.smclient.model.validate.message
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Answer }
     *
     */
    public Answer createAnswer() {
        return new Answer();
    }

    /**
     * Named after the root element "message" rather than after the class it returns.
     */
    public MessageDefinition createMessage() {
        return new MessageDefinition();
    }

    /**
     * Create an instance of {@link Messages }
     *
     */
    public Messages createMessages() {
        return new Messages();
    }

    /**
     * Create an instance of {@link Version }
     *
     */
    public Version createVersion() {
        return new Version();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "valid_from")
    public JAXBElement<String> createValidFrom(String value) {
        // A null scope declares valid_from as a global element, matching the @XmlElementDecl
        // above.
        return new JAXBElement<String>(_ValidFrom_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "name")
    public JAXBElement<String> createName(String value) {
        return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "valid_to")
    public JAXBElement<String> createValidTo(String value) {
        return new JAXBElement<String>(_ValidTo_QNAME, String.class, null, value);
    }

}
