/*
 * Declares static-file lookup, deletion, creation from an uploaded multipart file and saving;
 * unlike the other services, it does not extend IService.
 */
package com.dravanix.service;

import com.dravanix.model.IStaticFile;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

public interface IStaticFileService {

    IStaticFile getStaticFileByName(String name);

    IStaticFile deleteStaticFile(String fileName);

    IStaticFile createFromFile(MultipartFile fileName) throws IOException;

    IStaticFile save(IStaticFile iStaticFile);

}
