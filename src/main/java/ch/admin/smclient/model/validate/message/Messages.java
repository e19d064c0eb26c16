package ch.admin.smclient.model.validate.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"message"})
@XmlRootElement(name = "messages")
public class Messages {

    // Marked required, yet a document without message elements leaves this null after
    // unmarshalling. getMessage() then creates an empty list on first call, so callers never see
    // null.
    @XmlElement(required = true)
    protected List<MessageDefinition> message;

    /**
     * Gets the value of the message property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the message property.
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     *    getMessage().add(newItem);
     * </pre>
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MessageDefinition }
     */
    public List<MessageDefinition> getMessage() {
        if (message == null) {
            message = new ArrayList<MessageDefinition>();
        }
        return this.message;
    }

}
