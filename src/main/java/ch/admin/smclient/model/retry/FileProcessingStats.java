/*
 * JPA entity that counts how often a piece of content, identified by its hash, has been processed
 * in the send or receive direction. The unique constraint allows one row per hash and type pair.
 * Callers can find that row with the named query, build a new one starting at zero, and call
 * markProcessed to raise its count.
 */
package ch.admin.smclient.model.retry;

import java.io.Serializable;

import jakarta.persistence.Basic;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

/**
 * Both contentHash and type must be bound, and the unique constraint means the query matches at
 * most one row.
 */
@NamedQueries(
        @NamedQuery(
                name = "fileProcessingStats.findByHashAndType",
                query = "FROM FileProcessingStats f WHERE f.contentHash = :contentHash AND f.type = :type"
        )
)
@Entity
@Table(name = "file_retry_stats", uniqueConstraints = {@UniqueConstraint(columnNames = {"contentHash", "type"})})
public class FileProcessingStats implements Serializable {

    public enum ProcessType {
        SEND,
        RECEIVE
    }

    @Id
    @GeneratedValue
    private Long id;
    @Enumerated(EnumType.STRING)
    private ProcessType type;
    @Basic
    private String contentHash;
    @Basic
    private Integer amountOfRetries;

    // JPA uses this constructor to build instances before filling them from a row.
    protected FileProcessingStats() {}

    public FileProcessingStats(String contentHash, ProcessType type) {
        this.contentHash = contentHash;
        this.type = type;
        // Starting at zero means the first markProcessed leaves the count at 1.
        this.amountOfRetries = 0;
    }

    // Unboxes the count, adds one and stores it boxed again, so 2 becomes 3.
    public void markProcessed() {
        amountOfRetries++;
    }

    @Override
    public String toString() {
        return "FileProcessingStats[" +
                "id=" + id +
                ", type=" + type +
                ", contentHash='" + contentHash + '\'' +
                ", amountOfRetries=" + amountOfRetries +
                ']';
    }

    public Long getId() {
        return id;
    }

    // Protected setters keep field changes within the package and subclasses, so other callers use
    // the constructor and markProcessed.
    protected void setId(Long id) {
        this.id = id;
    }

    public String getContentHash() {
        return contentHash;
    }

    protected void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    public Integer getAmountOfRetries() {
        return amountOfRetries;
    }

    protected void setAmountOfRetries(Integer amountOfRetries) {
        this.amountOfRetries = amountOfRetries;
    }

    public ProcessType getType() {
        return type;
    }

    protected void setType(ProcessType type) {
        this.type = type;
    }
}
