package ch.admin.smclient.model.validate.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One version of a message. valid_from and valid_to hold dates as dd.MM.yyyy; either may be
 * absent for an open start or end. number is the namespace of that version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"validFrom", "validTo"})
@XmlRootElement(name = "version")
public class Version {

    @XmlElement(name = "valid_from")
    protected String validFrom;
    @XmlElement(name = "valid_to")
    protected String validTo;
    @XmlAttribute(required = true)
    protected String number;
    // Absent unless this version names its own domain.
    @XmlAttribute
    protected String domain;

    /**
     * Gets the value of the validFrom property.
     *
     * @return possible object is {@link String }
     */
    public String getValidFrom() {
        return validFrom;
    }

    /**
     * Gets the value of the validTo property.
     *
     * @return possible object is {@link String }
     */
    public String getValidTo() {
        return validTo;
    }

    /**
     * Gets the value of the number property.
     *
     * @return possible object is {@link String }
     */
    public String getNumber() {
        return number;
    }

    /**
     * Gets the value of the domain property.
     *
     * @return possible object is {@link String }
     */
    public String getDomain() {
        return domain;
    }
}
