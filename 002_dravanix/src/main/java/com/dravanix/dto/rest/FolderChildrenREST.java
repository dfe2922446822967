package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXFolderChildren;

import java.util.ArrayList;
import java.util.List;

public class FolderChildrenREST implements DRAVANIXFolderChildren {

    private List<FolderREST> folders;
    private List<FileREST> files;

    public List<DRAVANIXFile> getFiles() {
       return files == null ? new ArrayList<DRAVANIXFile>() : new ArrayList<DRAVANIXFile>(files);
    }
    public void setFiles(List<FileREST> files) {
       this.files = files;
    }

    public List<DRAVANIXFolder> getFolders() {
       return folders == null ? new ArrayList<DRAVANIXFolder>() : new ArrayList<DRAVANIXFolder>(folders);
    }
    public void setFolders(List<FolderREST> folders) {
       this.folders = folders;
    }

    public FolderChildrenREST(){
    }
    
	 @lombok.Generated
	 public FolderChildrenREST(final List<FolderREST> folders, final List<FileREST> files) {
	 this.folders = folders;
	 this.files = files;
	 }

}
