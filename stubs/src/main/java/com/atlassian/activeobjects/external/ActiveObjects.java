// Stand-in for the ActiveObjects plug-in's ActiveObjects: hands every call on to net.java.ao's EntityManager.
package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.EntityManager;
import net.java.ao.RawEntity;

/**
 * Unlike the ActiveObjects plug-in's interface, this stub is a class that wraps one EntityManager
 * and rethrows its SQLExceptions as IllegalStateException.
 */
public class ActiveObjects {
    private final EntityManager entityManager;

    public ActiveObjects(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type) {
        try {
            return entityManager.create(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity with that id, or null where no row has it. */
    public <T extends RawEntity<K>, K> T get(Class<T> type, K id) {
        try {
            return entityManager.count(type, "ID = ?", id) == 0 ? null : entityManager.get(type, id);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
