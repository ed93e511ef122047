/*
 * Read-only Spring Data repository contract: lookups by ID, existence checks, counts, and sorted
 * or paged listings, with no save or delete.
 */
package wsfr.core.domain;

import java.io.Serializable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

/**
 * Stops Spring Data from instantiating this generic interface itself; only subinterfaces become
 * repositories.
 */
@NoRepositoryBean
public interface BaseDao<T, ID extends Serializable> extends Repository<T, ID> {
    T findOne(ID id);
    boolean exists(ID id);
    Iterable<T> findAll();
    Iterable<T> findAll(Iterable<ID> ids);
    long count();
    Iterable<T> findAll(Sort sort);
    Page<T> findAll(Pageable pageable);
}
