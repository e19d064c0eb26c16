package ch.admin.smclient.model;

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
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "smAudit")
@NamedQueries({
    // Matches audits of one message whose new state text contains "failed" or whose error matches
    // the protocolTimedOut pattern. The caller supplies any LIKE wildcards.
    @NamedQuery(name="audit.failedState", query="SELECT a FROM Audit a where (newStateMsg like '%failed%' or error like :protocolTimedOut) and a.message.id = :messageId")
})
@SuppressWarnings("serial")
public class Audit implements Serializable {

	private static final Logger log = LoggerFactory.getLogger(Audit.class);

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Message message;

	@Temporal(TemporalType.TIMESTAMP)
	private Date smTimeStamp;

	private String error;

	private int oldState;
	private String oldStateMsg;

	private int newState;
	private String newStateMsg;

	private String oldFileName;
	@Column(length = 1024)
	private String oldFolder;

	private String newFileName;
	@Column(length = 1024)
	private String newFolder;

	// Required and fetched with every audit. The message-based constructor copies it from the
	// message.
	@ManyToOne(optional = false, fetch = FetchType.EAGER)
	@JoinColumn(name = "sedexId")
	private Mandant mandant;

	@PreUpdate
	protected void onUpdate() {
		// An existing timestamp is kept, so updates do not move the recorded time.
		if (smTimeStamp == null) {
			smTimeStamp = new Date();
		}
		// This line reads message, so message must be set before any flush. The pattern gives
		// year-month-day hour:minute:second.millis.
		log.debug("updating {}, {} for {} on {}", id, message.getMessageId(), newStateMsg, String.format("%1$tY-%<tm-%<td %<tH:%<tM:%<tS.%<tL", smTimeStamp));
	}

	@PrePersist
	protected void onPersist() {

		// This always overwrites any timestamp set earlier, so a persisted audit carries the
		// persist time.
		smTimeStamp = new Date();

		log.debug("persisting {}, {} for {} on {}", id, message.getMessageId(), newStateMsg, String.format("%1$tY-%<tm-%<td %<tH:%<tM:%<tS.%<tL", smTimeStamp));
	}

	public Audit() {
	}

	// Takes a snapshot of the message's state, folder and file name before a transition. The
	// message itself is linked only by updateAudit or setMessage.
	public Audit(Message msg) {
		oldState = msg.getCurrentState();
		oldStateMsg = msg.getCurrentStateMsg();
		oldFolder = msg.getFolder();
		oldFileName = msg.getFileName();
		mandant = msg.getMandant();
		setSmTimeStamp(new Date());
	}

	// Call this after the message has changed, to record the after-state and link the message.
	public void updateAudit(Message msg) {

		newFileName = msg.getFileName();
		newFolder = msg.getFolder();

		newState = msg.getCurrentState();
		newStateMsg = msg.getCurrentStateMsg();

		this.message = msg;
	}

	@Override
	public boolean equals(final Object anObject) {
		if (anObject instanceof Audit audit) {
			// Two unsaved audits, both with a null id, count as equal.
			if (id == null) {
				return (audit.id == null);
			}
			if (id.equals(audit.id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Unsaved audits hash to -1, and the hash changes once the id is assigned. Do not keep
		// them in hash collections across persisting.
		return id == null ? -1 : id.hashCode();
	}

	public void setState(Message.MessageState state) {
		// The current new state moves into old before it is overwritten. With new state A,
		// setState(B) leaves old A and new B, and a further setState(C) leaves old B.
		oldState = newState;
		oldStateMsg = newStateMsg;

		newState = state.getCode();
		newStateMsg = state.getMessage();
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	/**
	 * @return the message
	 */
	public Message getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(final Message message) {
		this.message = message;
	}

	/**
	 * @return the smTimeStamp
	 */
	public Date getSmTimeStamp() {
		return smTimeStamp;
	}

	/**
	 * @param smTimeStamp the smTimeStamp to set
	 */
	public void setSmTimeStamp(final Date smTimeStamp) {
		this.smTimeStamp = smTimeStamp;
	}

	/**
	 * @return the error
	 */
	public String getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(final String error) {
		this.error = error;
	}

	/**
	 * @return the oldState
	 */
	public int getOldState() {
		return oldState;
	}

	/**
	 * @param oldState the oldState to set
	 */
	public void setOldState(final int oldState) {
		this.oldState = oldState;
	}

	/**
	 * @return the oldStateMsg
	 */
	public String getOldStateMsg() {
		return oldStateMsg;
	}

	/**
	 * @param oldStateMsg the oldStateMsg to set
	 */
	public void setOldStateMsg(final String oldStateMsg) {
		this.oldStateMsg = oldStateMsg;
	}

	/**
	 * @return the newState
	 */
	public int getNewState() {
		return newState;
	}

	/**
	 * @param newState the newState to set
	 */
	public void setNewState(final int newState) {
		this.newState = newState;
	}

	/**
	 * @return the newStateMsg
	 */
	public String getNewStateMsg() {
		return newStateMsg;
	}

	/**
	 * @param newStateMsg the newStateMsg to set
	 */
	public void setNewStateMsg(final String newStateMsg) {
		this.newStateMsg = newStateMsg;
	}

	/**
	 * @return the oldFileName
	 */
	public String getOldFileName() {
		return oldFileName;
	}

	/**
	 * @param oldFileName the oldFileName to set
	 */
	public void setOldFileName(final String oldFileName) {
		this.oldFileName = oldFileName;
	}

	/**
	 * @return the oldFolder
	 */
	public String getOldFolder() {
		return oldFolder;
	}

	/**
	 * @param oldFolder the oldFolder to set
	 */
	public void setOldFolder(final String oldFolder) {
		this.oldFolder = oldFolder;
	}

	/**
	 * @return the newFileName
	 */
	public String getNewFileName() {
		return newFileName;
	}

	/**
	 * @param newFileName the newFileName to set
	 */
	public void setNewFileName(final String newFileName) {
		this.newFileName = newFileName;
	}

	/**
	 * @return the newFolder
	 */
	public String getNewFolder() {
		return newFolder;
	}

	/**
	 * @param newFolder the newFolder to set
	 */
	public void setNewFolder(final String newFolder) {
		this.newFolder = newFolder;
	}

	/**
	 * @return the mandant
	 */
	public Mandant getMandant() {
		return mandant;
	}

	/**
	 * @param mandant the mandant to set
	 */
	public void setMandant(final Mandant mandant) {
		this.mandant = mandant;
	}
}
