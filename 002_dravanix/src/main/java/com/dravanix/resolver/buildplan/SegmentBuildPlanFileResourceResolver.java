/*
 * Resolves a segment reference to one file path in the base folder. Subclasses only decide the
 * file name through createFileName. The constructor stores the folder through the Lombok setter.
 */
package com.dravanix.resolver.buildplan;

import com.dravanix.resolver.BaseFolderResourceResolver;
import com.dravanix.resolver.FileResource;
import com.dravanix.resolver.IResource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public abstract class SegmentBuildPlanFileResourceResolver
        extends
        BaseFolderResourceResolver<SegmentBuildPlanResourceReference> {

    protected SegmentBuildPlanFileResourceResolver(final Path path) {
        super();
        setBaseFolder(path);
    }

    public abstract String createFileName(SegmentBuildPlanResourceReference pReference);

    @Override
    public boolean supports(final Class<?> pClass) {
        return pClass.isAssignableFrom(SegmentBuildPlanResourceReference.class);
    }

    @Override
    public List<IResource> doResolve(final SegmentBuildPlanResourceReference pReference) throws IOException {
        if (baseFolder == null) {
            throw new IllegalStateException("Segment source folder is null!");
        }
        // Only builds the path. Nothing is checked for existence or created here.
        final Path path = baseFolder.resolve(createFileName(pReference));
        final IResource resource = new FileResource(path);

        // A mutable single-element list, unlike List.of in the deliverable resolver.
        final List<IResource> ret = new ArrayList<>(1);
        ret.add(resource);

        return ret;
    }

}
