package ch.admin.smclient.model.validate.participant;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"participant"})
@XmlRootElement(name = "participants")
public class Participants {

    @XmlElement(required = true)
    protected List<Participant> participant;

    /**
     * Gets the value of the participant property.
     * <p>
     * This accessor method returns a reference to the live list, created on first call, so
     * changes to it change this object.
     */
    public List<Participant> getParticipant() {
        if (participant == null) {
            participant = new ArrayList<Participant>();
        }
        return this.participant;
    }
}
