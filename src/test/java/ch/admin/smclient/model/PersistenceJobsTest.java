/*
 * Opens the "smclient" persistence unit once per class on a named H2 in-memory database and gives
 * each test a new EntityManager and transaction, rolled back afterwards, so tests share the schema
 * but not each other's rows. Small helpers persist mandants, messages, audits and grouped-message
 * entries in the states a test needs. Each test then flushes and clears the persistence context
 * before querying, so the named queries and lazy collections are checked against stored rows
 * rather than cached objects. Message dates are set relative to now, which keeps the day-based
 * queries stable whenever the tests run.
 */
package ch.admin.smclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;
import jakarta.persistence.PersistenceException;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.admin.smclient.model.Message.MessageState;
import ch.admin.smclient.model.retry.FileProcessingStats;
import ch.admin.smclient.model.retry.FileProcessingStats.ProcessType;

/**
 * Each job of the "smclient" persistence unit, opened as a caller opens it, on an H2 in-memory
 * database. Every test runs in its own transaction, rolled back afterwards.
 */
class PersistenceJobsTest {

    /**
     * Milliseconds in one day; the long literal keeps the product long, and daysAgo * DAY becomes
     * long too, so 10 days (864,000,000 ms) and larger spans cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Shared by all tests; building it reads the unit and creates the schema once.
     */
    private static EntityManagerFactory emf;

    private EntityManager em;

    @BeforeAll
    static void openUnit() {
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive while no connection is open, so
        // it survives between the EntityManagers of successive tests.
        emf = Persistence.createEntityManagerFactory("smclient", Map.of(
                "jakarta.persistence.jdbc.url", "jdbc:h2:mem:smclient-test;DB_CLOSE_DELAY=-1",
                "jakarta.persistence.jdbc.user", "sa"));
    }

    @AfterAll
    static void closeUnit() {
        emf.close();
    }

    @BeforeEach
    void begin() {
        // A new EntityManager per test, so no entity cached by one test is seen by another.
        em = emf.createEntityManager();
        em.getTransaction().begin();
    }

    @AfterEach
    void rollback() {
        // Rolling back removes every row the test wrote, which keeps counts such as readAll's 4
        // exact.
        em.getTransaction().rollback();
        em.close();
    }

    private Mandant mandant(final String sedexId, final String name, final boolean active) {
        final Mandant mandant = new Mandant(sedexId);
        mandant.setName(name);
        mandant.setActive(active);
        em.persist(mandant);
        return mandant;
    }

    /**
     * Every message gets recipient R-1 and a received date daysAgo days before now, e.g. daysAgo 2
     * is now minus 172,800,000 ms.
     */
    private Message message(final Mandant mandant, final String messageId, final String path, final MessageState state,
            final int daysAgo) {
        final Message message = new Message(new File(path));
        message.setMandant(mandant);
        message.setMessageId(messageId);
        message.setRecipientId("R-1");
        message.setMessageState(state);
        message.setReceivedDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
        em.persist(message);
        return message;
    }

    /**
     * Keeps the query's order, so ordered results can be compared to a list.
     */
    private static List<String> names(final List<Mandant> mandants) {
        return mandants.stream().map(Mandant::getName).toList();
    }

    @Test
    void mandantsAreListedFoundAndSwitched() {
        mandant("T1", "Zug", true);
        mandant("T2", "Aarau", false);
        mandant("T3", "Bern", true);

        // findAll includes the inactive Aarau and the test expects name order, not insert order;
        // findAllActive drops Aarau.
        assertEquals(List.of("Aarau", "Bern", "Zug"), names(em.createNamedQuery("findAll", Mandant.class).getResultList()));
        assertEquals(List.of("Bern", "Zug"), names(em.createNamedQuery("findAllActive", Mandant.class).getResultList()));

        // A bulk update goes straight to the database and bypasses the persistence context, so the
        // context is cleared before T2 is loaded again to see active set to true.
        assertEquals(1, em.createNamedQuery("changeState").setParameter("state", true).setParameter("id", "T2").executeUpdate());
        em.clear();
        assertTrue(em.find(Mandant.class, "T2").isActive());

        // The ids parameter is a list; results are compared as a set because their order is not
        // checked.
        final List<Mandant> found = em.createNamedQuery("findById", Mandant.class).setParameter("ids", List.of("T1", "T3"))
                .getResultList();
        assertEquals(Set.of("Zug", "Bern"), Set.copyOf(names(found)));
    }

    @Test
    void messagesAreStoredAndQueried() {
        final Mandant mandant = mandant("T1", "Zug", true);
        final Mandant other = mandant("T2", "Bern", true);
        final Message old = message(mandant, "m-old", "/data/inbox/old.xml", MessageState.MOVE_TO_INBOX, 10);
        final Message deleted = message(mandant, "m-deleted", "/data/outbox/deleted.xml", MessageState.DELETE, 1);
        final Message recent = message(mandant, "m-recent", "/data/inbox/recent.xml", MessageState.PICKUP, 2);
        // The other mandant gets a message with the same id m-old and recipient R-2; the change
        // made after persist is still written because the entity is managed.
        message(other, "m-old", "/data/inbox/other.xml", MessageState.PICKUP, 3).setRecipientId("R-2");

        final Date longAgo = new Date(0);
        // Setting lastChange to the epoch and flushing shows the stored value is replaced on
        // flush, since afterwards it is later than the epoch.
        recent.setLastChange(longAgo);
        em.flush();
        assertTrue(recent.getLastChange().after(longAgo));
        em.clear();

        final Message loaded = em.find(Message.class, old.getId());
        // The folder is kept as the absolute path of the parent, separate from the file name.
        assertEquals(new File("/data/inbox").getAbsolutePath(), loaded.getFolder());
        assertEquals("old.xml", loaded.getFileName());
        assertEquals(mandant, loaded.getMandant());

        assertEquals(4, em.createNamedQuery("messages.readAll", Message.class).getResultList().size());
        // The pattern "%inbox" matches folders ending in inbox: old, recent and the other
        // mandant's message, but not deleted in outbox.
        assertEquals(3, em.createNamedQuery("messages.messageList", Message.class).setParameter("mailbox", "%inbox")
                .getResultList().size());
        // For R-1, deleted is left out and the other message has R-2; the test expects recent,
        // received 2 days ago, before old, received 10 days ago.
        assertEquals(List.of(recent.getId(), old.getId()),
                em.createNamedQuery("messages.findByUserNotDeleted", Message.class).setParameter("recipientId", "R-1")
                        .getResultList().stream().map(Message::getId).toList());

        // The cut lies 5 days back: T1's messages from 1 and 2 days ago fall after it and old from
        // 10 days ago before it; the T2 message is excluded by sedexId in both queries.
        final Date cut = new Date(System.currentTimeMillis() - 5 * DAY);
        assertEquals(Set.of("m-deleted", "m-recent"), Set.copyOf(em.createNamedQuery("messages.idsFromNdays", String.class)
                .setParameter("messageDate", cut).setParameter("sedexId", "T1").getResultList()));
        assertEquals(List.of("m-old"), em.createNamedQuery("messages.idsUntilNdays", String.class)
                .setParameter("messageDate", cut).setParameter("sedexId", "T1").getResultList());

        // The lookup by message id alone crosses mandants, so both m-old messages match.
        assertEquals(2, em.createNamedQuery("message.findByMessageId", Message.class).setParameter("messageId", "m-old")
                .getResultList().size());
        final List<Message> exact = em.createNamedQuery("message.findByMessageIdAndMandantAndReceipent", Message.class)
                .setParameter("messageId", "m-deleted").setParameter("sedexId", "T1").setParameter("recipientId", "R-1")
                .getResultList();
        assertEquals(List.of(deleted.getId()), exact.stream().map(Message::getId).toList());
    }

    /**
     * The audit snapshots the state before setMessageState and records the new one after it; the
     * error is set last and stays null unless given.
     */
    private Audit audit(final Message message, final MessageState newState, final String error) {
        final Audit audit = new Audit(message);
        message.setMessageState(newState);
        audit.updateAudit(message);
        audit.setError(error);
        em.persist(audit);
        return audit;
    }

    @Test
    void auditTrailRecordsStateChanges() {
        final Mandant mandant = mandant("T1", "Zug", true);
        final Message message = message(mandant, "m-1", "/data/inbox/a.xml", MessageState.PICKUP, 0);
        // The message passes PICKUP, VALIDATE, MOVED_TO_FAILED and WAIT_SEDEX_RECEIPT, one audit
        // per step.
        final Audit validated = audit(message, MessageState.VALIDATE, null);
        final Audit failed = audit(message, MessageState.MOVED_TO_FAILED, null);
        final Audit timedOut = audit(message, MessageState.WAIT_SEDEX_RECEIPT, "protocol timed out");
        final Message otherMessage = message(mandant, "m-2", "/data/inbox/b.xml", MessageState.PICKUP, 0);
        // An audit of a second message that must not appear in the first message's trail or in its
        // failure query.
        audit(otherMessage, MessageState.MOVED_TO_FAILED, null);
        em.flush();
        em.clear();

        final Message loaded = em.find(Message.class, message.getId());
        final List<Audit> trail = loaded.getAuditTrail();
        // Compared as sets, since the trail's order is not checked.
        assertEquals(Set.of(validated.getId(), failed.getId(), timedOut.getId()),
                trail.stream().map(Audit::getId).collect(Collectors.toSet()));
        final Audit first = em.find(Audit.class, validated.getId());
        assertEquals(MessageState.PICKUP.getCode(), first.getOldState());
        assertEquals(MessageState.VALIDATE.getMessage(), first.getNewStateMsg());
        // The audit takes the mandant from the message.
        assertEquals(mandant, first.getMandant());
        assertTrue(first.getSmTimeStamp() != null);

        // Returns the MOVED_TO_FAILED audit and the one whose error matches "%timed out%", both of
        // this message; the VALIDATE audit and the other message's failed audit are left out.
        final List<Audit> failures = em.createNamedQuery("audit.failedState", Audit.class)
                .setParameter("protocolTimedOut", "%timed out%").setParameter("messageId", message.getId())
                .getResultList();
        assertEquals(Set.of(failed.getId(), timedOut.getId()), failures.stream().map(Audit::getId).collect(Collectors.toSet()));

        // Removing one audit leaves the message and its two other audits in place.
        em.clear();
        em.remove(em.find(Audit.class, validated.getId()));
        em.flush();
        em.clear();
        final Message kept = em.find(Message.class, message.getId());
        assertEquals(Set.of(failed.getId(), timedOut.getId()),
                kept.getAuditTrail().stream().map(Audit::getId).collect(Collectors.toSet()));

        // Removing the message takes its remaining audits with it; a count of 1 means only the
        // other message's audit is left.
        em.remove(kept);
        em.flush();
        assertNull(em.find(Audit.class, validated.getId()));
        assertEquals(1L, em.createQuery("select count(a) from Audit a", Long.class).getSingleResult());
    }

    /**
     * Persisted first so it is managed when the message's set links it.
     */
    private GroupedMessageAudit internal(final String messageId) {
        final GroupedMessageAudit audit = new GroupedMessageAudit();
        audit.setMessageId(messageId);
        em.persist(audit);
        return audit;
    }

    @Test
    void groupedMessageKeepsItsInternalMessageIds() {
        final Message message = message(mandant("T1", "Zug", true), "group-1", "/data/inbox/g.xml",
                MessageState.POPULATE_GROUPED_MESSAGE_AUDIT, 0);
        // The two entries are linked only through this set, which writes their message_id column.
        message.setInternalMessages(Set.of(internal("inner-1"), internal("inner-2")));
        em.flush();
        em.clear();

        final Set<String> ids = em.find(Message.class, message.getId()).getInternalMessages().stream()
                .map(GroupedMessageAudit::getMessageId).collect(Collectors.toSet());
        assertEquals(Set.of("inner-1", "inner-2"), ids);
    }

    /**
     * Runs a ProcessMapping named query that takes a single parameter.
     */
    private List<ProcessMapping> mappings(final String query, final String name, final Object value) {
        return em.createNamedQuery(query, ProcessMapping.class).setParameter(name, value).getResultList();
    }

    @Test
    void processMappingsAreStoredAndQueried() {
        final Mandant mandant = mandant("T1", "Zug", true);
        message(mandant, "m-old", "/data/outbox/old.xml", MessageState.START_SEND, 10);
        message(mandant, "m-new", "/data/inbox/new.xml", MessageState.START_RECEIVE, 0);
        // The long-id constructor sets bpmnProcessId to "jbpm"; the string-id constructor leaves
        // processId at 0.
        final ProcessMapping jbpm = new ProcessMapping(new MessageIdentifier("m-old", "T1", "send"), 7L);
        final ProcessMapping bpmn = new ProcessMapping(new MessageIdentifier("m-new", "T1", "receive"), "bpmn-9");
        assertEquals("jbpm", jbpm.getBpmnProcessId());
        assertEquals(0L, bpmn.getProcessId());
        em.persist(jbpm);
        em.persist(bpmn);
        em.flush();
        em.clear();

        assertEquals(2, em.createNamedQuery("processMapping.findAll", ProcessMapping.class).getResultList().size());
        assertEquals(List.of(jbpm), mappings("processMapping.findByMessageIds", "ids", List.of("m-old")));
        assertEquals(List.of(bpmn), mappings("processMapping.findByBpmnProcessId", "processId", "bpmn-9"));
        // Only jbpm matches: its message m-old was received 10 days ago, before the 5-day cut,
        // while m-new was received today.
        assertEquals(List.of(jbpm), em.createNamedQuery("processMapping.findByMessageUntilDate", ProcessMapping.class)
                .setParameter("sedexId", "T1").setParameter("messageDate", new Date(System.currentTimeMillis() - 5 * DAY))
                .getResultList());

        final List<ProcessMapping> inProcess = em.createNamedQuery("processMapping.findMessageInProcess", ProcessMapping.class)
                .setParameter("messageId", "m-new").setParameter("sedexId", "T1").setParameter("processName", "receive")
                .getResultList();
        assertEquals(1, inProcess.size());
        // Rebuilt after the load from the three stored columns.
        final MessageIdentifier identifier = inProcess.get(0).getMessageIdentifier();
        assertEquals("m-new", identifier.getMessageId());
        assertEquals("T1", identifier.getSedexId());
        assertEquals("receive", identifier.getProcessName());

        // Replacing the identifier is visible through the getter at once.
        inProcess.get(0).setMessageIdentifier(new MessageIdentifier("m-old", "T1", "receive"));
        assertEquals("m-old", inProcess.get(0).getMessageIdentifier().getMessageId());
    }

    @Test
    void retryStatsAreCountedAndUniquePerHashAndType() {
        // One hash may have one row per process type, so SEND and RECEIVE both persist.
        final FileProcessingStats stats = new FileProcessingStats("hash-1", ProcessType.SEND);
        // One call makes the retry count 1.
        stats.markProcessed();
        em.persist(stats);
        em.persist(new FileProcessingStats("hash-1", ProcessType.RECEIVE));
        em.flush();
        em.clear();

        final FileProcessingStats found = em.createNamedQuery("fileProcessingStats.findByHashAndType", FileProcessingStats.class)
                .setParameter("contentHash", "hash-1").setParameter("type", ProcessType.SEND).getSingleResult();
        assertEquals(stats.getId(), found.getId());
        assertEquals(1, found.getAmountOfRetries());

        // A second SEND row for the same hash fails when the insert runs at flush, not at persist.
        em.persist(new FileProcessingStats("hash-1", ProcessType.SEND));
        assertThrows(PersistenceException.class, em::flush);
    }
}
