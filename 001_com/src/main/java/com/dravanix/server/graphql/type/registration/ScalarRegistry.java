/*
 * Adds the Long, Byte and UUID scalar types from graphql-java's extended scalars to the DGS
 * runtime wiring, so the schema can declare them.
 */
package com.dravanix.server.graphql.type.registration;

import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsRuntimeWiring;

import graphql.scalars.ExtendedScalars;
import graphql.schema.idl.RuntimeWiring;

@DgsComponent
public class ScalarRegistry {

	@DgsRuntimeWiring
	public RuntimeWiring.Builder addScalar(final RuntimeWiring.Builder builder) {
		return builder.scalar(ExtendedScalars.GraphQLLong)
				.scalar(ExtendedScalars.GraphQLByte)
				.scalar(ExtendedScalars.UUID);
	}
}
