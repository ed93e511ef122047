package wsfr.core.domain;

import javax.persistence.EntityManager;

/**
 * Holds the application's shared EntityManager for code outside Spring beans, such as
 * NativeQueryUtil.
 */
public class EntityManagerHolder {
    /**
     * Null until setEntityManager runs. Set it at startup before any reader calls
     * getEntityManager.
     */
    private static EntityManager entityManager;

    public static EntityManager getEntityManager() {
        return entityManager;
    }

    public static void setEntityManager(EntityManager entityManager) {
        EntityManagerHolder.entityManager = entityManager;
    }
}
