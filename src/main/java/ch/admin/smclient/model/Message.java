/*
 * JPA entity for one message: it keeps where the message file lies as a folder plus a file name,
 * its identifiers, type and priority, and its processing state as a numeric code with a text, both
 * set together from a MessageState constant. The named queries select messages by mailbox folder,
 * recipient, mandant and received date; the recipient query leaves out state 103, the code of
 * DELETE. Transient fields carry the parsed dom4j document and other working data that is not
 * stored, so the version and event-report helpers need setParsedDocument first. Audit and
 * grouped-message rows point to the message id and are removed with it.
 */
package ch.admin.smclient.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.Transient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * idsFromNdays and idsUntilNdays split one mandant's message ids at a single date: the first takes
 * receivedDate strictly after :messageDate, the second on or before it, so between them each
 * message of that mandant appears exactly once. messageList compares folder with like, so :mailbox
 * may carry wildcards.
 */
@NamedQueries({
        @NamedQuery(name = "messages.readAll", query = "from Message message"),
        @NamedQuery(name = "messages.messageList", query = "from Message message WHERE message.folder like :mailbox"),
        @NamedQuery(name = "messages.findByUserNotDeleted", query = "from Message m where m.recipientId = :recipientId and m.currentState <> 103 order by m.receivedDate DESC"),
        @NamedQuery(name = "messages.idsFromNdays", query = "SELECT m.messageId FROM Message m "
                + "WHERE m.receivedDate > :messageDate AND m.mandant.id = :sedexId"),
        @NamedQuery(name = "messages.idsUntilNdays", query = "SELECT m.messageId FROM Message m where "
                + "m.receivedDate <= :messageDate and m.mandant.id = :sedexId"),
        @NamedQuery(name = "message.findByMessageId", query = "FROM Message where messageId = :messageId"),
        @NamedQuery(name = "message.findByMessageIdAndMandantAndReceipent", query = "SELECT m "
                + "from Message m where m.messageId = :messageId and m.mandant.id = :sedexId "
                + "and m.recipientId = :recipientId") })
@Entity
public class Message implements Serializable {

    // The value of messagePriority that isHighPriority accepts; any other number, including the
    // default 0, counts as not high.
    public static final int HIGH_PRIORITY = 1;

    private static final long serialVersionUID = 3048814467424135981L;

    // Filled by the database identity column on insert, so it stays null until the entity is
    // persisted; audit and grouped-message rows join on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Text identifier used by several named queries, alone or together with mandant and recipient.
    private String messageId;

    private String subject;

    private String senderId;

    private String recipientId;

    // Stored as a date without time of day, unlike receivedDate and lastChange, which keep a full
    // timestamp.
    @Temporal(TemporalType.DATE)
    private Date messageDate;

    private String messageType;

    private String subMessageType;

    // Mapped to column messageAction instead of a column named after the field.
    @Column(name = "messageAction")
    private String action;

    private int messagePriority;

    // Not stored; like every transient field here it is empty again once the message is reloaded
    // from the database.
    @Transient
    private String referenceMessageId;

    // Numeric code of a MessageState; setMessageState keeps it in step with currentStateMsg, while
    // setCurrentState changes only the code.
    private int currentState;

    private String currentStateMsg;

    // Name of the file inside folder; may be null, and then the location is the folder itself.
    private String fileName;

    // Absolute path of the directory that holds the message file.
    private String folder;

    @Transient
    private File envelope;

    // Never null in the table; a new message starts unread.
    @Column(nullable = false)
    private Boolean messageRead = Boolean.FALSE;

    // May be null in storage; getLocked reads null as unlocked.
    private Boolean locked;

    // Defaults to the construction time; findByUserNotDeleted sorts on it newest first and the id
    // queries split on it.
    @Temporal(TemporalType.TIMESTAMP)
    private Date receivedDate = new Date();

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastChange = new Date();

    // The message_id foreign key lives on the audit rows and refers to id; removing the message
    // removes its audits too.
    @OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY)
    @JoinColumn(name = "message_id", referencedColumnName = "id")
    private List<Audit> auditTrail;

    // Required and loaded together with the message; its id is the sedexId column that the named
    // queries filter on.
    @ManyToOne(optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "sedexId")
    private Mandant mandant;

    // Same mapping as auditTrail: the rows carry message_id and are removed with the message.
    @OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.LAZY)
    @JoinColumn(name = "message_id", referencedColumnName = "id")
    private Set<GroupedMessageAudit> internalMessages;

    // Parsed XML of the message; getVersion, getVersionSuffix() and isEventReport read its root
    // element.
    @Transient
    private Document parsedDocument;

    @Transient
    private String ourBusinessReferenceID;

    @Transient
    private String testDeliveryFlag;

    @Transient
    private List<String> invalidMessages;

    @Transient
    private Boolean groupedMessage;

    // Splits the file into its parent directory's absolute path and its name; the file must have a
    // parent, because getParentFile returns null otherwise and the call fails.
    public Message(final File newLocation) {
        folder = newLocation.getParentFile().getAbsolutePath();
        fileName = newLocation.getName();
    }

    public Message() {
        // Empty constructor for JPA
    }

    // Runs before the insert and before every update, so lastChange always ends up as the flush
    // time and any value passed to setLastChange is overwritten at that point.
    @PrePersist
    @PreUpdate
    protected void onUpdate() {
        lastChange = new Date();
    }

    // Creates the list on first use, so a message built in code can collect audits before it has
    // any; getAuditTrail itself can still return null.
    public void addAuditTrail(final Audit audit) {
        if (auditTrail == null) {
            auditTrail = new ArrayList<>();
        }
        auditTrail.add(audit);
    }

    // Without a file name the folder itself is returned, otherwise the file inside it.
    public File getMessageLocation() {
        if (fileName == null) {
            return new File(folder);
        }
        return new File(folder, fileName);
    }

    public Boolean getLocked() {
        return locked == null ? Boolean.FALSE : locked;
    }

    // Copies both the code and the text of the state, so the stored pair matches one constant.
    public void setMessageState(final MessageState state) {
        this.currentState = state.getCode();
        this.currentStateMsg = state.getMessage();
    }

    public boolean isHighPriority() {
        return messagePriority == HIGH_PRIORITY;
    }

    // Namespace URI of the root element, or null while no document is set.
    public String getVersion() {
        if (parsedDocument != null) {
            return parsedDocument.getRootElement().getNamespaceURI();
        }
        return null;
    }

    // Needs a parsed document; with none set, reading its root element throws a
    // NullPointerException.
    public String getVersionSuffix() {
        return getVersionSuffix(parsedDocument.getRootElement());
    }

    // Keeps the last two slash-separated parts of the namespace URI and joins them with a dash.
    // Trace for a/b/c: lastSlash is 3, previousSlash is 1, the substring from index 2 is b/c,
    // giving b-c. With a single slash previousSlash is -1 and the whole URI is kept, with its
    // slash turned into a dash; with no slash both searches give -1 and the URI comes back
    // unchanged; a trailing slash leaves an empty last part, so x/y/ gives y-.
    public String getVersionSuffix(final Element element) {
        // http://www.ech.ch/xmlns/eCH-0061/1 --> eCH-0061-1
        final String uri = element.getNamespaceURI();
        if (uri != null) {
            final int lastSlash = uri.lastIndexOf("/");
            final int previousSlash = uri.lastIndexOf("/", lastSlash - 1);
            final String base = uri.substring(previousSlash + 1, uri.length());
            return base.replace('/', '-');
        } else {
            return null;
        }
    }

    // Same split as the file constructor; folder and file name are replaced together.
    public void setMessageLocation(final File messageLocation) {
        folder = messageLocation.getParentFile().getAbsolutePath();
        fileName = messageLocation.getName();
    }

    // Created on first access, so it never returns null and callers may add to the returned list
    // directly.
    public List<String> getInvalidMessages() {
        if (invalidMessages == null) {
            invalidMessages = new ArrayList<String>();
        }
        return invalidMessages;
    }

    // Compares the local name of the root element; requires a parsed document.
    public boolean isEventReport() {
        return "eventReport".equals(parsedDocument.getRootElement().getName());
    }

    // Steps a message passes through, each with the numeric code stored in currentState, the text
    // stored in currentStateMsg and a SimpleStatus. Codes below 100 are message-handler steps, 101
    // to 108 mailbox actions, and higher ranges further process kinds; 7 and 24 are not assigned,
    // so valueOfCode rejects them.
    public enum MessageState {
        PICKUP(0, "message-handler-pickup", SimpleStatus.DELAYED),
        VALIDATE(1, "mh-validated message", SimpleStatus.DELAYED),
        PACK_INTO_SEDEX_FORMAT(2, "mh-packed into sedex format", SimpleStatus.DELAYED),
        SENT_TO_ADAPTER(3, "mh-moved to swissdec adapter", SimpleStatus.DELAYED),
        WAIT_SEDEX_RECEIPT(4, "mh-waiting for sedex receipt", SimpleStatus.DELAYED),
        WAIT_MONITORING_ANSWER(5, "mh-waiting for answer msg", SimpleStatus.DELAYED),
        UNKNOWN_ACTION(6, "action not definded", SimpleStatus.FAILED),
        STORE_MONITORING_ANSWER_INFOS(8, "mh-stored monitoring infos", SimpleStatus.DELAYED),
        MADE_NEGATIVE_RECEIPT(9, "message-handler-made negative protocolreceipt", SimpleStatus.DELAYED),
        MOVED_TO_ADAPTOR(10, "mh-moved to sedex adapter", SimpleStatus.DELAYED),
        MOVED_TO_FAILED_SENT(11, "mh-moved to failed to send", SimpleStatus.FAILED),
        MOVED_TO_FAILED_TRANSMIT(12, "mh-moved to failed to transmit", SimpleStatus.FAILED),
        MOVED_TO_SENT(13, "mh-moved to sent", SimpleStatus.OK),
        PROCESS_END(14, "mh-ended ech0058v2/v3 send process", SimpleStatus.OK),
        CREATE_PROTOCOL_RECEIPT(15, "message-handler-create protocol receipt", SimpleStatus.DELAYED),
        MADE_DECISION(16, "message-handler-decision made", SimpleStatus.DELAYED),
        VALIDATE_RECEIPT(17, "message-handler-validate receipt", SimpleStatus.DELAYED),
        CHECK_SEXEX_RECEIPT(18, "mh-checked sedex receipt", SimpleStatus.DELAYED),
        MOVE_TO_INBOX(19, "mh-moved to inbox", SimpleStatus.OK),
        MOVED_TO_FAILED(20, "mh-moved to failed", SimpleStatus.FAILED),
        MOVE_ACTION(21, "mh-moved message", SimpleStatus.DELAYED),
        TRIAGE(22, "mh-managed by triage", SimpleStatus.DELAYED),
        PROCESS_RECEIVE_END(23, "mh-ended ech0058v2/v3 receive process", SimpleStatus.OK),

        @Deprecated WAIT(25, "mh-wait for other recipients subprocess", SimpleStatus.DELAYED),

        VALIDATE_MONITORING_ANSWER(26, "mh-monitoring answer validated", SimpleStatus.DELAYED),
        POSITIVE_RECEIPT(27, "message-handler-check sedex receipt", SimpleStatus.DELAYED),
        FORK(28, "mh-for each recipient", SimpleStatus.DELAYED),
        CAN_SEND(29, "mh-can send message to all recipients", SimpleStatus.DELAYED),
        START_SEND(30, "mh-started ech0058v2/v3 send process", SimpleStatus.DELAYED),
        START_RECEIVE(31, "mh-started ech0058v2/v3 receive process", SimpleStatus.DELAYED),
        CHECK_RECEIPT_TYPE(32, "message-handler-check type of receipt", SimpleStatus.DELAYED),
        PROTOCOL_RECEIPT_DECISION(33, "protocol-receipt-needed decision", SimpleStatus.DELAYED),
        SCRIPT_POSTPROCESSING(34, "mh-should execute script", SimpleStatus.DELAYED),
        SCRIPT_START(35, "mh-started script", SimpleStatus.DELAYED),
        SCRIPT_END(36, "mh-script finished", SimpleStatus.DELAYED),
        AWAIT_VALIDATION(37, "mh-waiting for validation", SimpleStatus.DELAYED),
        JMS_SENT(38, "mh sent JMS Message", SimpleStatus.DELAYED),
        JMS_DONE(39, "mh JMS result received", SimpleStatus.DELAYED),
        REPROCESS_DUE_TO_SHUTDOWN(40, "message-handler reprocess due to shutdown", SimpleStatus.DELAYED),
        REGENERATE_PDF_DUE_TO_SHUTDOWN(41, "message-handler regenerate PDF due to shutdown", SimpleStatus.DELAYED),
        PDF_GENERATED(42, "mh-pdf generated", SimpleStatus.DELAYED),

        EXPORT(101, "mailbox-message exported", SimpleStatus.OK),
        PRINT(102, "mailbox-message printed", SimpleStatus.OK),
        DELETE(103, "mailbox-message deleted", SimpleStatus.OK),
        FORWARD(104, "mailbox-message forwarded", SimpleStatus.OK),
        ANSWER(105, "mailbox-message answered", SimpleStatus.OK),
        RESTORE(106, "mailbox-message restored", SimpleStatus.OK),
        COMPLETE_DELETED(107, "mailbox-message permanently deleted", SimpleStatus.OK),
        RESEND(108, "mailbox-message resent", SimpleStatus.DELAYED),

        AWAIT_PDF_GENERATION(227, "mh-await pdf generation", SimpleStatus.DELAYED),
        PDF_GENERATED_ELM(228, "mh-pdf elm generated", SimpleStatus.DELAYED),

        ESCHKG_START_RECEIVE(201, "message-handler-start eschkg receive", SimpleStatus.DELAYED),
        ESCHKG_START_SEND(203, "message-handler-start eschkg send", SimpleStatus.DELAYED),
        ESCHKG_UNZIP(210, "message-handler-unzip", SimpleStatus.DELAYED),
        CONVERT_MESSAGE_DECISION(211, "message-handler-conversion decision", SimpleStatus.DELAYED),
        CONVERT_ESCHKG(212, "message-handler-convert message", SimpleStatus.DELAYED),
        ESCHKG_END(213, "message-handler-eschkg send ended", SimpleStatus.OK),
        ESCHKG_END_RECEIVE(214, "message-handler-eschkg receive ended", SimpleStatus.OK),

        ELM_START_RECEIVE(220, "mh-started elm receive process", SimpleStatus.DELAYED),
        ELM_END_RECEIVE(221, "mh-ended elm receive process", SimpleStatus.OK),
        START_ELM_SEND(222, "mh-started elm send process", SimpleStatus.DELAYED),
        ELM_END_SEND(223, "mh-ended elm send process", SimpleStatus.OK),
        WAIT_SDA_SENT(224, "mh-waiting for sdA sent", SimpleStatus.DELAYED),
        QST_LA(225, "message-handler-determine elm subtype", SimpleStatus.DELAYED),
        SHOULD_FORWARD_COMMUNE(226, "mh-elm-should forward to commune", SimpleStatus.DELAYED),

        START_ECH0058V4_RECEIVE(301, "mh-started ech0058v4 receive process", SimpleStatus.DELAYED),
        START_ECH0058V4_SEND(302, "mh-started ech0058v4 send process", SimpleStatus.DELAYED),
        POPULATE_GROUPED_MESSAGE_AUDIT(310, "message-handler-store internal messageIds", SimpleStatus.DELAYED),
        ERROR_MESSAGE_DECISION(311, "message-handler-isError decision", SimpleStatus.DELAYED),
        END_ECH0058V4_RECEIVE(312, "mh-ended ech0058v4 receive process", SimpleStatus.OK),
        END_ECH0058V4_SEND(313, "mh-ended ech0058v4 send process", SimpleStatus.OK),
        REMOVE_INVALID_MESSAGES(314, "message-handler-remove invalid messages", SimpleStatus.DELAYED),
        SEND_BACK_INVALID_MESSAGES(315, "message-handler-send back invalid messages", SimpleStatus.FAILED),
        SEND_BACK_ENTIRE_MESSAGE(316, "message-handler-send back message", SimpleStatus.FAILED);

        private final String message;
        private final int code;
        private final SimpleStatus simpleStatus;

        /**
         * Each constant registers itself under its code while the enum is initialised. The map
         * sits in the nested Finder class because a static field of the enum itself would not yet
         * be initialised when the constant constructors run; Finder is initialised on first access
         * instead. A repeated code would replace the earlier constant in the map.
         */
        private MessageState(final int code, final String message, final SimpleStatus simpleStatus) {
            this.code = code;
            this.message = message;
            this.simpleStatus = simpleStatus;
            Finder.byCodeMap.put(code, this);
        }

        /**
         * Boxed on return; setMessageState unboxes it into the int field.
         */
        public Integer getCode() {
            return code;
        }

        /**
         * Looks the code up in the map filled by the constructors; an unassigned code such as 7
         * throws IllegalArgumentException naming the code, rather than returning null.
         */
        public static MessageState valueOfCode(final int code) {
            final MessageState state = Finder.byCodeMap.get(code);
            if (state == null) {
                throw new IllegalArgumentException("Unsupported type %s.".formatted(code));
            }
            return state;
        }

        public String getMessage() {
            return message;
        }

        public SimpleStatus getSimpleStatus() {
            return simpleStatus;
        }

        private static class Finder {
            private static Map<Integer, MessageState> byCodeMap = new HashMap<Integer, MessageState>();
        }
    }

    // Every MessageState constant maps to OK, FAILED or DELAYED.
    public enum SimpleStatus {
        OK, FAILED, DELAYED, NOTSET
    }

    @Override
    public String toString() {
        // Builds the location through getMessageLocation, so it follows that method's folder and
        // file-name rules.
        return "Message [id=" + id + ", messageId=" + messageId + ", state=" + getCurrentStateMsg() + ", location=" + getMessageLocation() + "]";
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public void setSenderId(final String senderId) {
        this.senderId = senderId;
    }

    public String getRecipientId() {
        return this.recipientId;
    }

    public void setRecipientId(final String recipientId) {
        this.recipientId = recipientId;
    }

    public Date getMessageDate() {
        return this.messageDate;
    }

    public void setMessageDate(final Date messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setMessageType(final String messageType) {
        this.messageType = messageType;
    }

    public String getSubMessageType() {
        return this.subMessageType;
    }

    public void setSubMessageType(final String subMessageType) {
        this.subMessageType = subMessageType;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(final String action) {
        this.action = action;
    }

    public int getMessagePriority() {
        return this.messagePriority;
    }

    public void setMessagePriority(final int messagePriority) {
        this.messagePriority = messagePriority;
    }

    public String getReferenceMessageId() {
        return this.referenceMessageId;
    }

    public void setReferenceMessageId(final String referenceMessageId) {
        this.referenceMessageId = referenceMessageId;
    }

    public int getCurrentState() {
        return this.currentState;
    }

    // Changes only the code; currentStateMsg keeps its previous text unless it is set as well.
    public void setCurrentState(final int currentState) {
        this.currentState = currentState;
    }

    public String getCurrentStateMsg() {
        return this.currentStateMsg;
    }

    public void setCurrentStateMsg(final String currentStateMsg) {
        this.currentStateMsg = currentStateMsg;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public String getFolder() {
        return this.folder;
    }

    public void setFolder(final String folder) {
        this.folder = folder;
    }

    public File getEnvelope() {
        return this.envelope;
    }

    public void setEnvelope(final File envelope) {
        this.envelope = envelope;
    }

    public Boolean getMessageRead() {
        return this.messageRead;
    }

    public void setMessageRead(final Boolean messageRead) {
        this.messageRead = messageRead;
    }

    // Null is accepted and reads back as false through getLocked.
    public void setLocked(final Boolean locked) {
        this.locked = locked;
    }

    public Date getReceivedDate() {
        return this.receivedDate;
    }

    public void setReceivedDate(final Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public Date getLastChange() {
        return this.lastChange;
    }

    // Overwritten by onUpdate at the next insert or update.
    public void setLastChange(final Date lastChange) {
        this.lastChange = lastChange;
    }

    public List<Audit> getAuditTrail() {
        return this.auditTrail;
    }

    public void setAuditTrail(final List<Audit> auditTrail) {
        this.auditTrail = auditTrail;
    }

    public Mandant getMandant() {
        return this.mandant;
    }

    public void setMandant(final Mandant mandant) {
        this.mandant = mandant;
    }

    public Set<GroupedMessageAudit> getInternalMessages() {
        return this.internalMessages;
    }

    public void setInternalMessages(final Set<GroupedMessageAudit> internalMessages) {
        this.internalMessages = internalMessages;
    }

    public Document getParsedDocument() {
        return this.parsedDocument;
    }

    public void setParsedDocument(final Document parsedDocument) {
        this.parsedDocument = parsedDocument;
    }

    public String getOurBusinessReferenceID() {
        return this.ourBusinessReferenceID;
    }

    public void setOurBusinessReferenceID(final String ourBusinessReferenceID) {
        this.ourBusinessReferenceID = ourBusinessReferenceID;
    }

    public String getTestDeliveryFlag() {
        return this.testDeliveryFlag;
    }

    public void setTestDeliveryFlag(final String testDeliveryFlag) {
        this.testDeliveryFlag = testDeliveryFlag;
    }

    public Boolean getGroupedMessage() {
        return this.groupedMessage;
    }

    public void setGroupedMessage(final Boolean groupedMessage) {
        this.groupedMessage = groupedMessage;
    }
}
