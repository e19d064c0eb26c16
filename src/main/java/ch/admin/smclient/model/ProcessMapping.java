/*
 * JPA entity linking a message, identified by messageId and sedexId, to the process instance that
 * handles it, held either as a numeric processId or as a textual bpmnProcessId, along with a
 * process name. Each of the two constructors fills one kind of process id and sets the other to a
 * fixed value: the Long form sets bpmnProcessId to jbpm, the String form sets processId to 0. A
 * MessageIdentifier is kept as a transient cache and rebuilt from the stored fields when missing.
 * The named queries find mappings by message ids, by process id, or by mandant and a received-date
 * cutoff taken from the joined Message rows.
 */
package ch.admin.smclient.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;

import java.io.Serializable;

/**
 * findByMessageUntilDate joins ProcessMapping and Message on messageId in its where clause and
 * keeps messages received on or before :messageDate, the same cutoff as messages.idsUntilNdays;
 * findMessageInProcess needs message id, sedex id and process name all to match.
 */
@NamedQueries({
        @NamedQuery(name = "processMapping.findAll", query = "from ProcessMapping"),
        @NamedQuery(name = "processMapping.findByMessageIds", query = "from ProcessMapping where messageId in (:ids)"),
        @NamedQuery(name = "processMapping.findByBpmnProcessId", query = "from ProcessMapping where bpmnProcessId = :processId"),
        @NamedQuery(name = "processMapping.findByMessageUntilDate", query =
                "select pm from ProcessMapping pm, Message m where pm.messageId = m.messageId and "
                        + "pm.sedexId = :sedexId and m.receivedDate <= :messageDate"),
        @NamedQuery(name = "processMapping.findMessageInProcess", query = "from ProcessMapping pm where "
                + "messageId = :messageId and sedexId = :sedexId and processName = :processName") })
@Entity
@IdClass(ProcessMapping.class)
public class ProcessMapping implements Serializable {

    // Used only as the column length of processName; setProcessName stores a value of any length.
    public static final int PROCESS_NAME_MAX_LENGTH = 25;

    @Id
    @Column(name = "bpmnProcessId")
    private String bpmnProcessId;

    @Id
    @Column(name = "processId")
    private Long processId;

    @Id
    @Column(name = "messageId")
    private String messageId;

    @Id
    @Column(name = "sedexId")
    private String sedexId;

    @Column(name = "processName", length = PROCESS_NAME_MAX_LENGTH)
    private String processName;

    // Transient cache, not stored; it is null after loading and getMessageIdentifier rebuilds it.
    private transient MessageIdentifier mi;

    public ProcessMapping() {
        // Needed for JPA
    }

    // Numeric process id form; bpmnProcessId is set to jbpm.
    public ProcessMapping(final MessageIdentifier messageIdentifier, final Long processId) {
        this.messageId = messageIdentifier.getMessageId();
        this.sedexId = messageIdentifier.getSedexId();
        this.mi = messageIdentifier;
        this.processId = processId;
        setProcessName(messageIdentifier.getProcessName());
        this.bpmnProcessId = "jbpm";
    }

    // Text process id form; processId is set to 0 so that the Long key field is not null.
    public ProcessMapping(final MessageIdentifier messageIdentifier, final String processId) {
        this.messageId = messageIdentifier.getMessageId();
        this.sedexId = messageIdentifier.getSedexId();
        this.mi = messageIdentifier;
        this.bpmnProcessId = processId;
        this.processId = 0L;
        setProcessName(messageIdentifier.getProcessName());
    }

    // Builds the identifier from messageId, sedexId and processName on the first call after
    // loading or after setMessageIdentifier, then returns that same instance.
    public MessageIdentifier getMessageIdentifier() {
        if (mi == null) {
            mi = new MessageIdentifier(this.messageId, this.sedexId, this.processName);
        }
        return mi;
    }

    // Only messageId and sedexId are taken. processName stays as it was; the cached identifier is
    // dropped, so the getter rebuilds it from the fields.
    public void setMessageIdentifier(final MessageIdentifier messageIdentifier) {
        this.messageId = messageIdentifier.getMessageId();
        this.sedexId = messageIdentifier.getSedexId();
        this.mi = null;
    }

    @Override
    public String toString() {
        return "ProcessMapping[bpmnProcessId=" + bpmnProcessId + ", messageId='" + messageId + "', sedexId='"
                + sedexId + "', processName='" + processName + "']";
    }

    // Uses the same four fields as equals, so equal mappings share a hash; processId takes part in
    // neither.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (messageId == null ? 0 : messageId.hashCode());
        result = prime * result + (bpmnProcessId == null ? 0 : bpmnProcessId.hashCode());
        result = prime * result + (sedexId == null ? 0 : sedexId.hashCode());
        result = prime * result + (processName == null ? 0 : processName.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ProcessMapping other = (ProcessMapping) obj;
        if (messageId == null) {
            if (other.messageId != null) {
                return false;
            }
        } else if (!messageId.equals(other.messageId)) {
            return false;
        }
        if (bpmnProcessId == null) {
            if (other.bpmnProcessId != null) {
                return false;
            }
        } else if (!bpmnProcessId.equals(other.bpmnProcessId)) {
            return false;
        }
        if (sedexId == null) {
            if (other.sedexId != null) {
                return false;
            }
        } else if (!sedexId.equals(other.sedexId)) {
            return false;
        }
        if (processName == null) {
            if (other.processName != null) {
                return false;
            }
        } else if (!processName.equals(other.processName)) {
            return false;
        }
        return true;
    }

    public String getBpmnProcessId() {
        return this.bpmnProcessId;
    }

    public void setBpmnProcessId(final String bpmnProcessId) {
        this.bpmnProcessId = bpmnProcessId;
    }

    public Long getProcessId() {
        return this.processId;
    }

    public void setProcessId(final Long processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return this.processName;
    }

    // Does not clear the cached identifier, so getMessageIdentifier can keep returning an earlier
    // process name until setMessageIdentifier drops the cache.
    public void setProcessName(final String processName) {
        this.processName = processName;
    }
}
