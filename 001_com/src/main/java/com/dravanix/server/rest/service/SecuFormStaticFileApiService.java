/*
 * Attaches and removes a SecuForm's background image and its disclaimer images. The static file
 * manager first turns each uploaded multipart file into a static file, which is then linked to the
 * form named by the path UUID. The background link is set on the loaded form and saved here, while
 * disclaimer images are added and removed through the SecuForm manager. Each endpoint returns the
 * name of the affected file.
 */
package com.dravanix.server.rest.service;

import com.dravanix.server.manager.file.IStaticFileManager;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.StaticFile;
import com.dravanix.util.ValidationUtil;

import java.io.IOException;

import lombok.AllArgsConstructor;

import org.apache.commons.io.FilenameUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@AllArgsConstructor
@PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
@RequestMapping("/api/2/secuform/{secuformId}/staticfile")
public class SecuFormStaticFileApiService {
    private final IStaticFileManager staticFileManager;
    private final ISecuFormManager secuFormManager;

    @PostMapping("/background")
    public String addBackgroundImage(@PathVariable String secuformId, @RequestParam MultipartFile file) throws IOException {
        // The casts to StaticFile and SecuForm fail with ClassCastException if a manager returns
        // another implementation.
        StaticFile staticFile = (StaticFile) staticFileManager.createFromFile(file);
        SecuForm secuForm = (SecuForm) secuFormManager.getSecuFormByUuid(secuformId);
        secuForm.setBackgroundFile(staticFile);
        secuFormManager.updateSecuForm(secuForm);
        return staticFile.getName();
    }

    @DeleteMapping("/background")
    public String deleteFile(@PathVariable String secuformId) {
        SecuForm secuForm = (SecuForm) secuFormManager.getSecuFormByUuid(secuformId);
        StaticFile backgroundFile = secuForm.getBackgroundFile();
        // Spring's Assert throws IllegalArgumentException with this message when the form has no
        // background image.
        Assert.notNull(backgroundFile, "Background image for Secuform [ " + secuformId + "] not found!");

        // Only the form's reference is cleared and saved here. The returned name comes from the
        // object that was fetched before clearing.
        secuForm.setBackgroundFile(null);
        secuFormManager.updateSecuForm(secuForm);
        return backgroundFile.getName();
    }

    @PostMapping("/disclaimer")
    public String addDisclaimerImage(@PathVariable String secuformId, @RequestParam MultipartFile file) throws IOException {
        StaticFile staticFile = (StaticFile) staticFileManager.createFromFile(file);
        secuFormManager.addDisclaimerImageToSecuForm(secuformId, staticFile);
        return staticFile.getName();
    }

    @DeleteMapping("/disclaimer/{fileName}")
    public String deleteDisclaimerImage(@PathVariable String secuformId, @PathVariable String fileName) {
        // Spring's Assert throws IllegalArgumentException with "UUID violation" for a malformed
        // form UUID, before any lookup is made.
        Assert.isTrue(ValidationUtil.isValidUUID(secuformId), "UUID violation");
        // getName keeps only the text after the last / or \, e.g. "img/logo.png" becomes
        // "logo.png", so the manager receives a bare file name.
        fileName = FilenameUtils.getName(fileName);
        return secuFormManager.deleteDisclaimerImageFromSecuForm(secuformId, fileName);
    }
}
