package org.apache.tomcat.util.http.fileupload.disk;

import com.dravanix.dataroom.domain.filecontent.application.FileContentMultipartUploadService;
import com.dravanix.server.authentication.ApplicationContextProvider;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;

import lombok.Generated;

import org.apache.tomcat.util.http.fileupload.FileItem;
import org.apache.tomcat.util.http.fileupload.FileItemFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class DiskFileItemFactory implements FileItemFactory {

    public static final int DEFAULT_SIZE_THRESHOLD = 10240;

    private File repository;
    private int sizeThreshold = DEFAULT_SIZE_THRESHOLD;
    private String defaultCharset = StandardCharsets.UTF_8.name();

    private FileContentMultipartUploadService fileContentMultipartUploader;

    public DiskFileItemFactory() {
        this(DEFAULT_SIZE_THRESHOLD, null);
    }

    public DiskFileItemFactory(final int sizeThreshold, final File repository) {
        this.sizeThreshold = sizeThreshold;
        this.repository = repository;
        fileContentMultipartUploader = ApplicationContextProvider.getApplicationContext().getBean(FileContentMultipartUploadService.class);
    }

    DiskFileItemFactory(final int sizeThreshold,
                        final File repository,
                        ApplicationContext applicationContext) {
        this.sizeThreshold = sizeThreshold;
        this.repository = repository;
        fileContentMultipartUploader = applicationContext.getBean(FileContentMultipartUploadService.class);
    }

    @Override
    public FileItem createItem(final String fieldName,
                               final String contentType, final boolean isFormField,
                               final String fileName) {
        final HttpServletRequest currentRequest = getCurrentRequest();
        if (fileContentMultipartUploader.isDataroomDomainFileUploadRequest(currentRequest)) {
            return fileContentMultipartUploader.createWebUploadFileItem(fieldName,
                    contentType, isFormField, fileName, currentRequest);
        } else if (fileContentMultipartUploader.isDataroomDomainFileUploadInChunksRequest(currentRequest)) {
            return fileContentMultipartUploader.createWebUploadFileItemChunked(fieldName,
                    contentType, isFormField, fileName, currentRequest);
        } else {
            return parentCreateItem(fieldName, contentType, isFormField, fileName);
        }
    }

    HttpServletRequest getCurrentRequest() {
        final ServletRequestAttributes servletRequestAttributes =
                (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        return servletRequestAttributes.getRequest();
    }

    private FileItem parentCreateItem(final String fieldName,
                               final String contentType, final boolean isFormField,
                               final String fileName) {
        final DiskFileItem diskFileItem =
                new DiskFileItem(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
        diskFileItem.setDefaultCharset(defaultCharset);
        return diskFileItem;
    }

    @Generated
    public File getRepository() {
        return this.repository;
    }

    @Generated
    public void setRepository(final File repository) {
        this.repository = repository;
    }

    @Generated
    public int getSizeThreshold() {
        return this.sizeThreshold;
    }

    @Generated
    public void setSizeThreshold(final int sizeThreshold) {
        this.sizeThreshold = sizeThreshold;
    }

    @Generated
    public String getDefaultCharset() {
        return this.defaultCharset;
    }

    @Generated
    public void setDefaultCharset(final String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

}
