/*
 * Builds a native SQL query on the current EntityManager whose rows come back as maps from column
 * alias to value.
 */
package wsfr.core.util;

import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;

import wsfr.core.domain.EntityManagerHolder;

/**
 * 原生query工具类 .
 */
public class NativeQueryUtil {

    public static Query createQuery(String sql) {
        Query query = EntityManagerHolder.getEntityManager().createNativeQuery(sql);
        query.unwrap(SQLQuery.class).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
        return query;
    }

}
