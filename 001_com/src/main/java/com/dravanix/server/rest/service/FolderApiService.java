/*
 * Creates and lists content under /api/2/folder. A client first registers a file in a folder,
 * getting back the mapped node for its upload, and can create a top-level folder, which is stored
 * as a new share with the given name. The children endpoint loads a folder's nodes once and splits
 * them into mapped files and folders, and can keep only files whose state is 3. The upload manager
 * comes in through the constructor and the share manager through a qualified setter.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.FileREST;
import com.dravanix.dto.rest.FolderChildrenREST;
import com.dravanix.dto.rest.FolderREST;
import com.dravanix.dto.rest.wrapper.FileRESTWrapper;
import com.dravanix.dto.rest.wrapper.FolderChildrenRESTWrapper;
import com.dravanix.dto.rest.wrapper.FolderRESTWrapper;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.RegistrationException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.wrapper.DRAVANIXFileWrapper;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderChildrenWrapper;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.manager.transfer.IRestUploadTransferManager;
import com.dravanix.server.model.Share;
import com.dravanix.server.rest.ApiService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.repository.query.Param;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequiredArgsConstructor
@RequestMapping("/api/2/folder")
public class FolderApiService extends ApiService {
    private final IRestUploadTransferManager restUploadManager;
    /**
     * Not final, so the Lombok constructor skips it; setShareManager supplies the bean named
     * "shareManager".
     */
    private IShareManager shareManager;

    /**
     * Senders, data-room group members and submitters need node access; otherwise one of the two
     * form-session checks on the share must pass.
     */
    @PreAuthorize(" (hasAnyRole('ROLE_SENDER','config.group.datarooms') AND checkParam('accessNodePermissionChecker')) OR (hasRole('ROLE_SUBMITTER') AND checkParam('accessNodePermissionChecker')) OR (checkParam('isShareForSecuFormFromSubmittingSessionPermissionChecker') OR checkParam('isShareForSubmitBoxSecuFormFromSubmittingSessionPermissionChecker'))")
    @ResponseBody
    @PostMapping("/{folderUuid}/file")
    public DRAVANIXFileWrapper createFileInFolder(@PathVariable String folderUuid, @RequestBody FileRESTWrapper fileWrapper) throws RegistrationException, TransferException {
        DRAVANIXFile fileRest = fileWrapper.getFile();
        // A content length of zero or below falls back to the transfer length; for example,
        // contentLength 0 with transferLength 2048 registers 2048.
        long contentLength = fileRest.getContentLength() > 0 ? fileRest.getContentLength() : fileRest.getTransferLength();

        // Only the name, target folder, length and last-modified time are passed on; other fields
        // of the request file are ignored.
        IFileNode fileNode = restUploadManager.createFileInFolder(fileRest.getName(), folderUuid, contentLength, fileRest.getLastModified());

        FileREST fileREST = getAssembler().map(fileNode, FileREST.class);
        FileRESTWrapper fileRESTWrapper = new FileRESTWrapper();
        fileRESTWrapper.setFile(fileREST);

        return fileRESTWrapper;
    }

    @ResponseBody
    @PostMapping()
    @PreAuthorize("hasRole('ROLE_UI_USER') and hasRole('ROLE_SHARES_CAN_CREATE')")
    public FolderRESTWrapper createRootFolder(
            @RequestBody FolderRESTWrapper newRootFolder
    ) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException {
        // Only the name is read from the request body; the new share is built from it alone.
        String shareName = newRootFolder.getFolder().getName();
        Share share = new Share(shareName);

        // Name clashes, reserved or disallowed names and the licensed share limit come back as the
        // checked exceptions this method declares.
        IShare newShare = shareManager.saveShare(share);

        FolderREST folderREST = getAssembler().map(newShare, FolderREST.class);
        FolderRESTWrapper folderRESTWrapper = new FolderRESTWrapper();
        folderRESTWrapper.setFolder(folderREST);

        return folderRESTWrapper;
    }

    @ResponseBody
    @PreAuthorize("@folderApiAuthorizationService.hasUserAccessToChildrenOfFolder(authentication, #folderUuid)")
    @GetMapping("/{folderUuid}/children")
    public DRAVANIXFolderChildrenWrapper findChildrenOfFolder(
            @Param("folderUuid") @PathVariable String folderUuid,
            @RequestParam(required = false) Boolean onlyCompleteFiles
    ) {
        List<INode> children = shareManager.findChildren(folderUuid);

        List<FileREST> files;
        // Null or false returns every file node; only true applies the state filter.
        if (onlyCompleteFiles == null || onlyCompleteFiles.equals(false)) {
            files = children.stream().filter(IFileNode.class::isInstance).map(node -> getAssembler().map(node, FileREST.class)).toList();
        } else {
            // state 3 marks a completely uploaded file
            files = children.stream().filter(IFileNode.class::isInstance).map(IFileNode.class::cast).filter(file -> file.getState() == 3).map(file -> getAssembler().map(file, FileREST.class)).toList();
        }

        // Folders come from the same list; nodes that are neither files nor folders appear in
        // neither list.
        List<FolderREST> folders = children.stream().filter(IFolder.class::isInstance).map(folder -> getAssembler().map(folder, FolderREST.class)).toList();

        // Within each list, nodes keep the order that findChildren returned them in.
        FolderChildrenREST folderChildrenREST = new FolderChildrenREST(folders, files);
        FolderChildrenRESTWrapper folderChildrenRESTWrapper = new FolderChildrenRESTWrapper();
        folderChildrenRESTWrapper.setFolderChildren(folderChildrenREST);

        return folderChildrenRESTWrapper;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }


}
