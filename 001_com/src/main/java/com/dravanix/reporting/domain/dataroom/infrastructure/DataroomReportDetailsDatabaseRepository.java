/*
 * Runs the report queries natively through the EntityManager. findDataroomDetails appends an ORDER
 * BY built from the Pageable's sort to BASE_QUERY, then applies offset and size only when paged.
 * findDataroomUserDetails binds the dataroom ids as one list parameter for the IN clause. Both map
 * each Object[] row with the matching record's from method.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
public class DataroomReportDetailsDatabaseRepository implements DataroomReportDetails {

    private final EntityManager entityManager;

    @Override
    public List<DataroomReportDetail> findDataroomDetails(Pageable pageable) {
        String QUERY = DataroomReportDetail.BASE_QUERY;

        if (pageable.getSort().isSorted()) {
            QUERY += " order by ";
            var joiner = new StringJoiner(", ");
            for (var order : pageable.getSort()) {
                // the sort property is concatenated into SQL, so only plain column names are allowed
                if (!order.getProperty().matches("\\w+")) {
                    throw new IllegalArgumentException("Invalid sort property: " + order.getProperty());
                }
                // Example: sorting by NAME descending then CREATEDAT ascending yields "order by
                // dr.NAME DESC, dr.CREATEDAT ASC"; each property is read as a dataroom table
                // column.
                joiner.add("dr." + order.getProperty() + " " + order.getDirection());
            }
            QUERY += joiner.toString();
        }

        Query query = entityManager.createNativeQuery(QUERY);

        // An unpaged request returns every row in one list.
        if (pageable.isPaged()) {
            // The offset is cast to int; page 2 with size 50 gives rows 100 to 149.
            query.setFirstResult((int) pageable.getOffset())
                    .setMaxResults(pageable.getPageSize());
        }

        return query.getResultList()
                    .stream()
                    .map(o -> DataroomReportDetail.from((Object[]) o))
                    .toList();
    }

    @Override
    public List<DataroomReportUserDetail> findDataroomUserDetails(List<DataroomId> dataroomIds) {
        return entityManager.createNativeQuery(DataroomReportUserDetail.QUERY)
                .setParameter("dataroomIds", dataroomIds.stream().map(DataroomId::getId).toList())
                .getResultList()
                .stream()
                .map(o -> DataroomReportUserDetail.from((Object[]) o))
                .toList();
    }
}
