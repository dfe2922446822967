/*
 * Manages the process pages of one SecuForm under /api/2/secuform/{secuFormId}/processpage. The
 * POST handler treats the sent list as the full set of pages: stored pages whose uuid is not in
 * the list are deleted, then every sent page is created or updated through the SecuForm manager
 * and returned. The other handlers delete one page, list a form's pages or fetch one by
 * identifier, and all responses are built by toRestProcessPage. Incoming POST lists also run
 * through a custom validator added in initBinder.
 */
package com.dravanix.server.rest.service;

import com.dravanix.dto.rest.SecuFormProcessPageREST;
import com.dravanix.dto.rest.wrapper.ProcessPageRESTWrapper;
import com.dravanix.model.ISecuForm;
import com.dravanix.model.ISecuFormProcessPage;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.rest.DRAVANIXObject;
import com.dravanix.model.rest.wrapper.DRAVANIXProcessPageWrapper;
import com.dravanix.server.manager.secuform.ISecuFormManager;
import com.dravanix.server.model.SecuFormProcessPage;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.validator.secuform.SecuFormCustomFieldProcessPageValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level role check applies to every handler below.
 */
@PreAuthorize("hasAnyRole('ROLE_SECUFORMS', 'ROLE_ADMIN')")
@Log4j2
@RestController
@RequestMapping("/api/2/secuform/{secuFormId}/processpage")
@NoArgsConstructor
public class ProcessPageApiService extends ApiService {

	private ISecuFormManager secuFormManager;

	@Autowired
	SecuFormCustomFieldProcessPageValidator secuFormCustomFieldProcessPageValidator;

	@PostMapping
	public List<ProcessPageRESTWrapper> createOrUpdateProcessPage(@PathVariable String secuFormId, @RequestBody @Validated List<ProcessPageRESTWrapper> processPageRESTWrapperList) {
		// Sent pages without a uuid are new and protect no stored page. Example: stored A, B, C
		// and a body with A plus one page without uuid keeps [A], deletes B and C, updates A and
		// creates the new page. An empty body deletes every stored page that has a uuid.
		List<ProcessPageRESTWrapper> results = new ArrayList<>();
		ISecuForm secuForm = secuFormManager.getSecuFormByUuid(secuFormId);

		// first delete the pages of the form that are no longer sent.
		List<String> keptProcessPageUuids = processPageRESTWrapperList.stream()
				.map(ProcessPageRESTWrapper::getProcessPage)
				.map(DRAVANIXObject::getUuid)
				.filter(Objects::nonNull)
				.toList();
		// Stored pages without a uuid are filtered out, so this pass never deletes them.
		List<String> existingProcessPageUuids = secuForm.getProcessPages().stream()
				.filter(processPage -> processPage.getUuid() != null)
				.map(IUUIDAware::getUuid)
				.toList();
		List<String> processPageUuidsToDelete = new ArrayList<>(existingProcessPageUuids);
		processPageUuidsToDelete.removeAll(keptProcessPageUuids);
		for (String processPageUuid : processPageUuidsToDelete) {
			secuFormManager.deleteProcessPage(processPageUuid);
		}
		// then update or create the kept/new ones.
		for (ProcessPageRESTWrapper processPageRESTWrapper : processPageRESTWrapperList) {
			SecuFormProcessPage processPageToSave = getAssembler().map(processPageRESTWrapper.getProcessPage(), SecuFormProcessPage.class);
			// Pages are saved in request order against the form from the path, so results follow
			// the order of the body.
			ISecuFormProcessPage processPage = secuFormManager.createOrUpdateSecuFormProcessPage(processPageToSave, secuFormId);
			results.add(toRestProcessPage(processPage));
		}
		return results;
	}

	@DeleteMapping("/{id}")
	public ProcessPageRESTWrapper deleteProcessPage(@PathVariable("id") String processPageId) {
		// Only the page id is used; the secuFormId in the path is not read.
		secuFormManager.deleteProcessPage(processPageId);
		return new ProcessPageRESTWrapper();
	}

	@GetMapping
	public List<ProcessPageRESTWrapper> getAllProcessPages(@PathVariable String secuFormId) {
		return secuFormManager.getProcessPagesBySecuForm(secuFormId).stream()
				.map(this::toRestProcessPage)
				.collect(Collectors.toList());
	}

	@GetMapping("/{identifier}")
	public DRAVANIXProcessPageWrapper getProcessPage(@PathVariable String identifier) {
		// Looks up by identifier alone; the secuFormId in the path is not read.
		return toRestProcessPage(secuFormManager.getSecuFormProcessPageByIdentifier(identifier));
	}

	@Autowired
	public void setSecuFormManager(@Qualifier("secuFormManager") ISecuFormManager secuFormManager) {
		this.secuFormManager = secuFormManager;
	}

	private ProcessPageRESTWrapper toRestProcessPage(ISecuFormProcessPage secuFormProcessPage) {
		SecuFormProcessPageREST secuFormProcessPageREST = getAssembler().map(secuFormProcessPage, SecuFormProcessPageREST.class);
		ProcessPageRESTWrapper processPageRESTWrapper = new ProcessPageRESTWrapper();
		processPageRESTWrapper.setProcessPage(secuFormProcessPageREST);
		return processPageRESTWrapper;
	}

	@InitBinder("processPageRESTWrapperList")
	protected void initBinder(final WebDataBinder binder) {
		binder.addValidators(secuFormCustomFieldProcessPageValidator);
	}
}
