/*
 * Lists the certificates of the key store held by KeyStoreWrapper as rows for the shared list
 * page. Each alias and certificate is wrapped in a CertificateInfo whose getters expose X.509
 * details. Counting re-reads the whole store, deletion goes straight to the key store, and search
 * is not offered.
 */
package com.dravanix.webui.controller;

import com.dravanix.security.ssl.KeyStoreWrapper;

import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@Log4j2
@RequestMapping("webui/admin/listCertificates.html")
public class ListCertificatesController extends BaseListController<ListCertificatesController.CertificateInfo> {

    @Override
    protected long countAllEntities() {
        // Builds the full list just to take its size, so the count matches what findAllEntities
        // returns at that moment.
        return findAllEntities().size();
    }

    @Override
    protected void deleteEntity(String uuid) {
        try {
            KeyStoreWrapper.deleteCertificate(uuid);
        } catch (KeyStoreException e) {
            // Wraps the checked KeyStoreException in an unchecked one that names the identifier.
            throw new RuntimeException("unable to delete certificate "+uuid, e);
        }
    }

    @Override
    protected List<CertificateInfo> findAllEntities() {
        return KeyStoreWrapper.getCertificates().entrySet().stream().map(entry -> new CertificateInfo(entry.getKey(), entry.getValue())).toList();
    }

    @Override
    protected List<CertificateInfo> findEntitiesBySearchPattern(String searchPattern) {
        // Any search request on this list ends in this exception.
        throw new UnsupportedOperationException("Search not supported");
    }

    @Override
    protected Map<String, Object> loadProperties() {
        // No extra properties are added for this list.
        return Collections.emptyMap();
    }


    @AllArgsConstructor
    public static class CertificateInfo{

        @Getter
        private String alias;
        private Certificate certificate;

        public Date getExpiry() {
            // Each getter yields null when the certificate is not X.509, so the view must accept
            // empty columns.
            return certificate instanceof X509Certificate x ? x.getNotAfter(): null;
        }

        public String getSubject() {
            return certificate instanceof X509Certificate x ? x.getSubjectX500Principal().getName(): null;
        }

        public String getAlgorithm() {
            return certificate instanceof X509Certificate x ? x.getSigAlgName(): null;
        }

        public String getType() {
            return certificate instanceof X509Certificate x ? x.getType(): null;
        }
    }

}
