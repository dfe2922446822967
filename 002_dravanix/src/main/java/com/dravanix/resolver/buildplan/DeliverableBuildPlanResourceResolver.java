/*
 * Maps a deliverable build plan to one writable target file under the base folder. The file name
 * comes from the plan name via FileUtil. The path is built from the plan's relative path, and
 * creating that folder is a side effect of resolving. Two checks keep the result inside the base
 * folder.
 */
package com.dravanix.resolver.buildplan;

import com.dravanix.model.IDeliverableBuildPlan;
import com.dravanix.resolver.BaseFolderResourceResolver;
import com.dravanix.resolver.FileResource;
import com.dravanix.resolver.IResource;
import com.dravanix.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public class DeliverableBuildPlanResourceResolver
        extends
        BaseFolderResourceResolver<DeliverableBuildPlanResourceReference> {

    public DeliverableBuildPlanResourceResolver(final Path baseFolder) {
        this.baseFolder = baseFolder;
    }

    @Override
    public boolean supports(final Class<?> pClass) {
        // True when pClass is the reference class or one of its supertypes, such as
        // IResourceReference.
        return pClass.isAssignableFrom(DeliverableBuildPlanResourceReference.class);
    }

    @Override
    public List<IResource> doResolve(final DeliverableBuildPlanResourceReference pReference) throws IOException {
        if (baseFolder == null) {
            throw new IllegalStateException("Deliverable target folder is null!");
        }

        //Get or create current folder
        final IDeliverableBuildPlan deliverableBuildPlan = pReference.getDeliverableBuildPlan();
        final String fileName = FileUtil.findFilenameAllowed(deliverableBuildPlan.getName());
        final String relativePath = deliverableBuildPlan.getRelativePath();
        if (relativePath != null) {
            // Leading slashes and backslashes are stripped before normalizing, so "/a/../b"
            // becomes "b", while "../x" stays outside and is rejected. A null relative path skips
            // this check and goes straight to createFolders.
            final Path relative = Path.of(relativePath.replaceFirst("^[/\\\\]+", "")).normalize();
            if (relative.isAbsolute() || relative.startsWith("..")) {
                throw new IOException("Relative path leaves the deliverable target folder: " + relativePath);
            }
        }
        final File folder = FileUtil.createFolders(baseFolder.toString(), relativePath);
        final File targetFile = new File(folder, fileName);
        final Path base = baseFolder.toAbsolutePath().normalize();
        // Checks the final normalized absolute path, including the file name, so the result stays
        // under the base folder whatever the folder and file names hold.
        if (!targetFile.toPath().toAbsolutePath().normalize().startsWith(base)) {
            throw new IOException("Target file is outside of the deliverable target folder: " + targetFile);
        }
        final FileResource fileResource = new FileResource(targetFile.toPath());
        return List.of(fileResource);
    }

}
