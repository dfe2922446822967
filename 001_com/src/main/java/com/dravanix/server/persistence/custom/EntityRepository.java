/*
 * Finds one entity of a given mapped type by its uuid, using a JPA criteria query, and returns
 * null when no row matches.
 */
package com.dravanix.server.persistence.custom;

import com.dravanix.model.IEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Root;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class EntityRepository implements IEntityRepository {

    private final EntityManager em;

    @Override
    public IEntity findByUuidAndType(String uuid, Class<? extends IEntity> type) {
        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        // The query is typed to the IEntity interface while the root uses the concrete class, so
        // this one method serves every entity type.
        CriteriaQuery<IEntity> query = criteriaBuilder.createQuery(IEntity.class);
        Root<? extends IEntity> root = query.from(type);
        query
            .select(root)
            .where(criteriaBuilder.equal(
                root.get("uuid"),
                uuid
            ));

        TypedQuery<IEntity> typedQuery = em.createQuery(query);
        try {
            return typedQuery.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
