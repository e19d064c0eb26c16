/*
 * JPA entity stored in table smMandant and keyed by a caller-assigned sedexId string. Its named
 * queries list all or only active rows sorted by name, bulk-set the active flag for one id, and
 * load rows for a collection of ids. Equality and hashing depend on sedexId alone.
 */
package ch.admin.smclient.model;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "smMandant")
@NamedQueries({
	@NamedQuery(name="findAll", query="from Mandant order by name"),
	@NamedQuery(name="findAllActive", query="from Mandant where active = true order by name"),
	@NamedQuery(name="changeState", query="update Mandant set active = :state where sedexId = :id"),
	@NamedQuery(name="findById", query="from Mandant where sedexId in (:ids)")
})
public class Mandant implements Serializable {

	private static final long serialVersionUID = -6128236549836567015L;
	// No generated value, so sedexId must be set before persisting, through the one-argument
	// constructor or the setter.
	@Id
	private String sedexId;
	private String name;
	private boolean active;

	public Mandant() {
	}

	public Mandant(final String id) {
		this.sedexId = id;
	}

	/**
	 * @return the sedexId
	 */
	public String getSedexId() {
		return sedexId;
	}

	/**
	 * @param sedexId the sedexId to set
	 */
	public void setSedexId(final String sedexId) {
		this.sedexId = sedexId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(final boolean active) {
		this.active = active;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null sedexId yields 31 * 1 + 0 = 31.
		result = prime * result + (sedexId == null ? 0 : sedexId.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		// An instance of a subclass never equals a plain Mandant, even when the ids match.
		if (getClass() != obj.getClass()) { return false; }
		final Mandant other = (Mandant) obj;
		// Two instances that both have a null sedexId count as equal.
		if (sedexId == null) {
			if (other.sedexId != null) { return false; }
		} else if (!sedexId.equals(other.sedexId)) { return false; }
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "[" + sedexId + " " + name + "]";
	}
}
