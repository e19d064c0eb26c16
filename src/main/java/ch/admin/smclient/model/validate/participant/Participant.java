package ch.admin.smclient.model.validate.participant;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The fields are bound directly, and propOrder writes shortName before longName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"shortName", "longName"})
@XmlRootElement(name = "participant")
public class Participant {

    @XmlElement(required = true)
    protected String shortName;
    @XmlElement(required = true)
    protected String longName;
    // Required only on the schema side. JAXB does not enforce it while unmarshalling without
    // schema validation, so this can still be null.
    @XmlAttribute(required = true)
    protected String sedexId;

  // Optional, so null when the participant has no municipalityId attribute.
  @XmlAttribute(required = false)
  protected String municipalityId;

    /**
     * Gets the value of the shortName property.
     *
     * @return possible object is {@link String }
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Sets the value of the shortName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setShortName(String value) {
        this.shortName = value;
    }

    /**
     * Gets the value of the longName property.
     *
     * @return possible object is {@link String }
     */
    public String getLongName() {
        return longName;
    }

    /**
     * Sets the value of the longName property.
     *
     * @param value allowed object is {@link String }
     */
    public void setLongName(String value) {
        this.longName = value;
    }

    /**
     * Gets the value of the sedexId property.
     *
     * @return possible object is {@link String }
     */
    public String getSedexId() {
        return sedexId;
    }

    /**
     * Sets the value of the sedexId property.
     *
     * @param value allowed object is {@link String }
     */
    public void setSedexId(String value) {
        this.sedexId = value;
    }

    public String getMunicipalityId() {
      return municipalityId;
    }

    public void setMunicipalityId(String municipalityId) {
      this.municipalityId = municipalityId;
    }
}
