/*
 * Carries a list of folders alongside the error state inherited from ErrorRESTWrapper, exposed
 * through the folder-list wrapper interface; equality also compares the superclass part, and there
 * is no Lombok toString here.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.FolderREST;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.wrapper.DRAVANIXFolderListWrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class FolderRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXFolderListWrapper {

    private List<DRAVANIXFolder> folderList;

    @Override
    public List<DRAVANIXFolder> getFolderList() {
        return folderList;
    }

    // Copies the concrete REST folders into a list typed by the model interface
    public void setFolderList(List<FolderREST> resultData) {
        // Passing null throws NullPointerException, and the copy is shallow; the all-args
        // constructor, by contrast, stores its list as given without copying.
        this.folderList = new ArrayList<>(resultData);
    }
}
