package ch.admin.smclient.model.validate.message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly, so the accessors below are not
 * called during unmarshalling. propOrder fixes the element order when the object is written back
 * out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"redirectFrom", "name", "version", "answer"})
@XmlRootElement(name = "message")
public class MessageDefinition {
    // Fallback domain. isDefaultDomain() compares against it to tell a domain set on the message
    // from one carried only by its versions.
    private static final String DEFAULT_DOMAIN_FOR_REPOSITORY = "smclient";

    /**
     * Link to previous message - used if a message has "aged" - i.e. its content replaced structurally though the semantic is the same
     */
    @XmlElement(required = false)
    protected RedirectFrom redirectFrom;
    /**
     * Name of the message in the message.xml.
     */
    @XmlElement(required = true)
    protected String name;
    @XmlElement(required = true)
    protected List<Version> version;

    /**
     * Optional definition of the valid answer.
     */
    protected Answer answer;

    @XmlAttribute(required = true)
    protected String type;
    @XmlAttribute(required = true)
    protected String subtype;

  // Primitive, so an absent attribute reads as false.
  @XmlAttribute
  protected boolean inFormService;

  // Boxed, so an absent attribute stays null and callers must handle true, false and null.
  @XmlAttribute
  protected Boolean sendWithoutProtocolReceipt;

    /**
     * Optional view name for a render front-end
     *
     * Portal could integrate a named view depending to @customViewName attribute
     */
    @XmlAttribute
    protected String customViewName;

    // The initializer survives unmarshalling when the attribute is absent, so domain holds the
    // default unless the XML sets it.
    @XmlAttribute
    protected String domain = DEFAULT_DOMAIN_FOR_REPOSITORY;

    // Creates the list on first access so callers never get null. The returned list is live, and
    // changes to it change this object.
    public List<Version> getVersion() {
        if (this.version == null) {
            this.version = new ArrayList<>();
        }
        return this.version;
    }

    /**
     * Choose the version matching the publication specifications.
     */
    public Version getCurrentVersion() {
        // Returns the first version in list order that is valid now, or null if none is. A version
        // with neither bound matches at once, so it wins over any dated entry listed after it.
        Date now = new Date();

        // Created per call because SimpleDateFormat is not thread-safe. A date parses to local
        // midnight at the start of that day, so a valid_to stops matching once its own day begins.
        // It is lenient by default, so an out-of-range day rolls over instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        for (Version v : version) {
            // Each version is judged by its own dates alone.
            Date toDate = null;
            Date fromDate = null;
            if (v.getValidFrom() == null && v.getValidTo() == null) {
                // In theory there should be only one message with valid_from == null and valid_to == null
                return v;
            }

            // An open start matches while the end date is still in the future. An unparseable date
            // is skipped silently.
            if (v.getValidTo() != null) {
                try {
                    toDate = dateFormat.parse(v.getValidTo());
                    if (toDate.after(now) && v.getValidFrom() == null) {
                        return v;
                    }
                } catch (ParseException e) {
                    // unparseable to date, ignored
                }
            }

            // An open end matches once the start date has passed.
            if (v.getValidFrom() != null) {
                try {
                    fromDate = dateFormat.parse(v.getValidFrom());
                    if (fromDate.before(new Date()) && v.getValidTo() == null) {
                        return v;
                    }
                } catch (ParseException e) {
                    // unparseable from date, ignored
                }
            }
            // A bounded range excludes both end instants, because after() and before() are strict.
            if (toDate != null && fromDate != null && toDate.after(now) && fromDate.before(now)) {
                return v;
            }
        }
        return null;
    }

    // True when the message names a non-default domain, or keeps the default while at least one
    // version carries its own domain. A null message domain counts as non-default.
    public boolean hasDomain() {
        if (!isDefaultDomain()) {
            return true;
        }

        return getVersion().stream()
            .anyMatch(v -> v.getDomain() != null);
    }

    // True only when the domain has to come from a version because the message itself keeps the
    // default.
    public boolean hasDomainOnVersion() {
        return hasDomain() && isDefaultDomain();
    }

    // Looks up the version whose number equals namespace. The first match wins, and its domain may
    // be null. An empty list or no matching number throws IllegalArgumentException.
    public String getDomain(String namespace) {
        List<Version> versions = getVersion();

        for (Version v : versions) {
            if (v.getNumber().equals(namespace)) {
                return v.getDomain();
            }
        }

        throw new IllegalArgumentException(namespace + " has no domain defined in message-list.xml");
    }
    /**
     * Gets the value of the sendWithoutProtocolReceipt property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isSendWithoutProtocolReceipt() {
        return sendWithoutProtocolReceipt;
    }

    /**
     * Sets the value of the sendWithoutProtocolReceipt property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setSendWithoutProtocolReceipt(Boolean value) {
        this.sendWithoutProtocolReceipt = value;
    }

    // Written as constant-first equals, so a null domain gives false rather than an exception.
    private boolean isDefaultDomain() {
        return DEFAULT_DOMAIN_FOR_REPOSITORY.equals(getDomain());
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return "MessageDefinition(name=" + this.getName() + ", type=" + this.getType() + ", subtype=" + this.getSubtype() + ")";
    }

    /**
     * Gets the value of the redirectFrom property.
     *
     * @return
     *     possible object is
     *     {@link RedirectFrom }
     *
     */
    public RedirectFrom getRedirectFrom() {
        return redirectFrom;
    }

    /**
     * Sets the value of the redirectFrom property.
     *
     * @param value
     *     allowed object is
     *     {@link RedirectFrom }
     *
     */
    public void setRedirectFrom(RedirectFrom value) {
        this.redirectFrom = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the answer property.
     *
     * @return
     *     possible object is
     *     {@link Answer }
     *
     */
    public Answer getAnswer() {
        return answer;
    }

    /**
     * Sets the value of the answer property.
     *
     * @param value
     *     allowed object is
     *     {@link Answer }
     *
     */
    public void setAnswer(Answer value) {
        this.answer = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the subtype property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSubtype() {
        return subtype;
    }

    /**
     * Sets the value of the subtype property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSubtype(String value) {
        this.subtype = value;
    }

    /**
     * Gets the value of the inFormService property.
     *
     */
    public boolean isInFormService() {
        return inFormService;
    }

    /**
     * Sets the value of the inFormService property.
     *
     */
    public void setInFormService(boolean value) {
        this.inFormService = value;
    }

    /**
     * Gets the name of the custom view to use.
     *
     * @return The view name to use to render message.
     */
    public String getCustomViewName() {
      return customViewName;
    }

    /**
     * Sets the value of the customViewName property.
     *
     */
    public void setCustomViewName(String customViewName) {
      this.customViewName = customViewName;
    }

    /**
     * Gets the value of the domain property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDomain() {
        return domain;
    }
    /**
     * Sets the value of the domain property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDomain(String value) {
        this.domain = value;
    }
}
