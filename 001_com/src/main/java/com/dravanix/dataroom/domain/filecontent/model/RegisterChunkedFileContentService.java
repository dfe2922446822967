/*
 * Registers chunked file content in two rounds through the ChunkedFileContents collaborator. The
 * first round triggers a registration request and expects a registerable state back. The second
 * round turns that state into a registered event and triggers it, expecting a registered state.
 * Any other result at either step ends with COULD_NOT_REGISTER. Success and failure come back as
 * an Either.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

import static com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentError.COULD_NOT_REGISTER;
import static com.dravanix.dataroom.domain.filecontent.model.RegisterableChunkedFileContent.request;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

@RequiredArgsConstructor
public class RegisterChunkedFileContentService {

    private final ChunkedFileContents chunkedFileContents;

    public Either<ChunkedFileContentError, RegisteredChunkedFileContent> registerChunkedFileContent(final FileId fileIdForName,
                                                                                                    final FileSize ofSize,
                                                                                                    final SecutransferUserId bySharer) {

        final var chunkedFileContentRegistrationRequested = request(fileIdForName, ofSize, bySharer);
        final var chunkedFileRegistrable                  = chunkedFileContents.trigger(chunkedFileContentRegistrationRequested);
        // The pattern match both checks and casts. A result of any other type, or a null, stops
        // the flow here before anything is registered.
        if (!(chunkedFileRegistrable instanceof final RegisterableChunkedFileContent registerableChunkedFileContent)) {
            return fail(COULD_NOT_REGISTER);
        }
        final var chunkedFileContentRegistered = registerableChunkedFileContent.registerChunkedFile();
        // Only this second trigger produces the registered state. The event from the line above is
        // not the result on its own.
        final var chunkedFileRegistered        = chunkedFileContents.trigger(chunkedFileContentRegistered) ;
        // If the second trigger returns an unexpected type, the same error is returned, so callers
        // cannot tell which round failed.
        if (!(chunkedFileRegistered instanceof final RegisteredChunkedFileContent registeredChunkedFileContent)) {
            return fail(COULD_NOT_REGISTER);
        }
        return success(registeredChunkedFileContent);
    }

}
