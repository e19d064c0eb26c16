/*
 * Reads the participant list and the message list through JAXB before touching any database, so a
 * bad file fails early. It then opens the "smclient" unit on an in-memory H2 database and, in one
 * transaction, stores one active Mandant per participant and one Message with two audited state
 * changes. After the commit it clears the EntityManager and reloads the message, so the printed
 * state and audit trail come from stored rows. Last, it prints the version of each message
 * definition that is valid today, which needs no database.
 */
package ch.admin.smclient.example;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import ch.admin.smclient.model.Audit;
import ch.admin.smclient.model.Mandant;
import ch.admin.smclient.model.Message;
import ch.admin.smclient.model.Message.MessageState;
import ch.admin.smclient.model.validate.message.MessageDefinition;
import ch.admin.smclient.model.validate.message.Messages;
import ch.admin.smclient.model.validate.message.Version;
import ch.admin.smclient.model.validate.participant.Participant;
import ch.admin.smclient.model.validate.participant.Participants;

/**
 * Uses the library as a caller would: reads a participant list into mandants, follows one message
 * through two state changes with its audit trail, and reads a message list.
 * Arguments: the participant list and the message list.
 */
public final class Example {

    /**
     * Held in a static field because java.util.logging keeps loggers only weakly; without it the
     * WARNING level set in main could be lost if the logger were collected.
     */
    private static final Logger HIBERNATE_LOG = Logger.getLogger("org.hibernate");

    /**
     * Expects the participant list in args[0] and the message list in args[1]; with fewer
     * arguments the array access throws before anything is opened.
     */
    public static void main(final String[] args) throws JAXBException {
        HIBERNATE_LOG.setLevel(Level.WARNING);
        final Participants participants = read(Participants.class, args[0]);
        final Messages messages = read(Messages.class, args[1]);

        // The caller hands in its database; here an H2 in-memory one.
        final EntityManagerFactory emf = Persistence.createEntityManagerFactory("smclient", Map.of(
                "jakarta.persistence.jdbc.url", "jdbc:h2:mem:example", "jakarta.persistence.jdbc.user", "sa"));
        // One EntityManager serves both the writes and the reload after the commit.
        final EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            // Each participant becomes an active mandant keyed by its sedex id and named by its
            // short name.
            for (final Participant participant : participants.getParticipant()) {
                final Mandant mandant = new Mandant(participant.getSedexId());
                mandant.setName(participant.getShortName());
                mandant.setActive(true);
                em.persist(mandant);
            }
            // Runs inside the same open transaction, so the mandants persisted just above are
            // flushed first under JPA's default AUTO flush mode and appear in the result; get(0)
            // below throws if the participant list was empty.
            final List<Mandant> mandants = em.createNamedQuery("findAll", Mandant.class).getResultList();
            System.out.println("Mandants: " + mandants);

            // The file is not read; it only gives the message its folder and file name.
            final Message message = new Message(new File("inbox", "example.xml"));
            message.setMandant(mandants.get(0));
            message.setMessageId("example-1");
            // The state must be set before the first audit is built, because that audit snapshots
            // PICKUP as its old state.
            message.setMessageState(MessageState.PICKUP);
            em.persist(message);
            changeState(em, message, MessageState.VALIDATE);
            changeState(em, message, MessageState.MOVE_TO_INBOX);
            // Commit writes the mandants, the message and both audits; clear then detaches them so
            // find reads the stored row instead of returning the same instance.
            em.getTransaction().commit();
            em.clear();

            final Message stored = em.find(Message.class, message.getId());
            // The stored numeric state is turned back into a MessageState, which throws
            // IllegalArgumentException for an unknown code.
            System.out.println("Message: " + stored + " for " + stored.getMandant() + ", status "
                    + MessageState.valueOfCode(stored.getCurrentState()).getSimpleStatus());
            // Expected to print two entries: PICKUP to VALIDATE, then VALIDATE to MOVE_TO_INBOX.
            for (final Audit audit : stored.getAuditTrail()) {
                System.out.println("  audit: " + audit.getOldStateMsg() + " -> " + audit.getNewStateMsg() + " at "
                        + audit.getSmTimeStamp());
            }
        } finally {
            // Both are closed even when a step above throws.
            em.close();
            emf.close();
        }

        for (final MessageDefinition definition : messages.getMessage()) {
            // Null when no version of the definition is valid today.
            final Version current = definition.getCurrentVersion();
            System.out.println(definition + ": "
                    + (current == null ? "no version valid today" : "current version " + current.getNumber()));
        }
    }

    // As a message handler does: snapshot before the change, record the after-state, persist.
    private static void changeState(final EntityManager em, final Message message, final MessageState state) {
        // Built before the state changes so it records the old state; building it after
        // setMessageState would store the new state as both old and new.
        final Audit audit = new Audit(message);
        message.setMessageState(state);
        audit.updateAudit(message);
        em.persist(audit);
    }

    /**
     * Creates a fresh JAXB context per call; the cast throws ClassCastException if the file's root
     * element maps to another class.
     */
    private static <T> T read(final Class<T> type, final String path) throws JAXBException {
        return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new File(path)));
    }
}
