package ch.admin.smclient.model;

import java.io.Serializable;

/**
 * Names one message of one mandant within a process. ProcessMapping stores its three values as
 * columns and rebuilds it from them after a load.
 */
public class MessageIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String messageId;

    private final String sedexId;

    private final String processName;

    public MessageIdentifier(final String messageId, final String sedexId, final String processName) {
        this.messageId = messageId;
        this.sedexId = sedexId;
        this.processName = processName;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getSedexId() {
        return this.sedexId;
    }

    public String getProcessName() {
        return this.processName;
    }
}
