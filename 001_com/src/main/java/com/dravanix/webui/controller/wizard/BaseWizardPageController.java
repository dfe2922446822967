/*
 * Abstract base for the ordered pages of a setup wizard; page order comes from a WizardPageWrapper
 * that must be set through setWizardPageWrapper before any request, because every index lookup
 * goes through it. Both GET and POST send the user to login once the wizard is finished with a
 * compatible license, and they redirect to the furthest allowed page based on a completed-page
 * index kept in the session. A post then either goes back, records progress and moves on, or on
 * Finish persists each page's session-held form through its doPersistData, removes the WIZARD_
 * session attributes and opens the inbox.
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.service.IAccountService;
import com.dravanix.service.IWizardService;
import com.dravanix.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

public abstract class BaseWizardPageController {

	/** Common prefix to ensure uniqueness of the model attribute. */
	protected static final String WIZARD_SESSION_ATTRIBUTE_PREFIX = "WIZARD_";

	/** Holds index of the last completed view controller */
	protected static final String SESSION_ATTRIBUTE_COMPLETED_INDEX = "COMPLETED_INDEX";

	/**
	 * Buttons are told apart only by which of these parameter names is present in the post; their
	 * values are not read.
	 */
	private static final String NEXT_PARAM = "next";

	private static final String PREVIOUS_PARAM = "previous";

	private static final String FINISH_PARAM = "finish";

	private static final String REDIRECT = "redirect:";

	private static final String HTML = ".html";

	/**
	 * Ordered page controllers this page belongs to; it stays null until setWizardPageWrapper is
	 * called.
	 */
	private WizardPageWrapper wizardPageWrapper;
	
	@Autowired 
	private IWizardService wizardService;
	
	@Autowired 
	private IAccountService accountService;

	private String viewName;

	/**
	 * Removes every attribute whose name starts with WIZARD_, which includes the page forms and
	 * the completed index.
	 */
	private void cleanupSession(HttpSession session) {
		Enumeration<?> attributeNames = session.getAttributeNames();

		while (attributeNames.hasMoreElements()) {
			String attribute = (String) attributeNames.nextElement();
			if (attribute.startsWith(WIZARD_SESSION_ATTRIBUTE_PREFIX))
				session.removeAttribute(attribute);
		}
	}

	/**
	 * Returning null means carry on with the default Next or Finish handling; any other result is
	 * sent back instead.
	 */
	public abstract ModelAndView doOnSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindingResult errors);

	public abstract void doPersistData(Object command);
	
	/**
	 * Must equal the session attribute name of the page's form, because persistEnteredWizardData
	 * looks the form up by it.
	 */
	protected abstract String getCommandName();

	private int getCompletedPageIndexFromSession(HttpSession session) {
		// Without a session or a stored index this yields 0, and redirectToAllowedPage adds 1, so
		// pages 0 and 1 are open before anything is completed.
		if (session == null) return 0;
		Object completedIndex = session.getAttribute(WIZARD_SESSION_ATTRIBUTE_PREFIX
					+ SESSION_ATTRIBUTE_COMPLETED_INDEX);
		if (completedIndex == null) return 0;
		
		return (Integer) completedIndex;
	}

	private int getCurrentPageIndex() {
		return getIndexOfThisController();
	}

	public int getIndexOfThisController() {
		return wizardPageWrapper.getIndexOfController(this);
	}

	public String getNextViewName() {
		int currentIndex = getIndexOfThisController();
		// On the last page there is no next view, so the result is null.
		if (currentIndex < wizardPageWrapper.getAllControllers().size() - 1) {
			return wizardPageWrapper.getController(currentIndex + 1)
					.getViewName();
		} else {
			return null;
		}

	}

	private BaseWizardPageController getPreviousView() {
		int currentIndex = getIndexOfThisController();
		if (currentIndex < 1) {
			return null;
		}

		return wizardPageWrapper.getController(currentIndex - 1);
	}

	public String getPreviousViewName() {
		BaseWizardPageController previousView = getPreviousView();
		if (previousView == null) {
			return null;
		}

		return previousView.getViewName();
	}

	public String getViewName() {
		if (viewName == null) {
			// The default comes from the simple class name run through StringUtil's
			// firstCharToLowerCase and removeSuffix with "Controller"; persistEnteredWizardData
			// compares these names with licenseWizardPage and finalWizardPage.
			viewName = extractDefaultViewNameFromControllerName();
		}
		return viewName;
	}

	private String extractDefaultViewNameFromControllerName() {
		String className = getClass().getSimpleName();
		return StringUtil.removeSuffix(
				StringUtil.firstCharToLowerCase(className), "Controller");
	}

	@GetMapping
	public ModelAndView handleRequestInternal(HttpServletRequest request,
			ModelAndView modelAndView) {
		// Once the wizard is finished with a compatible license, every page sends the user to
		// login.
		if (wizardService.isWizardFinished() && wizardService.isLicenseCompatible()) {
			return new ModelAndView("redirect:/login");
		}
		
		// getSession(false) may return null, which counts as nothing completed.
		ModelAndView redirectToAllowedPage = redirectToAllowedPage(request.getSession(false));
		if (redirectToAllowedPage != null) { // no permission to see this page
			return redirectToAllowedPage;
		}
		
		modelAndView.addObject("passwordRegex", accountService.getPasswordRegex());
		
		return modelAndView;
	}

	/**
	 * Users may open one page beyond the last completed one, e.g. with completed index 2, a
	 * request for page 5 redirects to page 3. Null when this page may be opened.
	 */
	private ModelAndView redirectToAllowedPage(HttpSession session) {
		int completedPageIndex = getCompletedPageIndexFromSession(session) + 1;
		if (getIndexOfThisController() > completedPageIndex) {
			String viewName = wizardPageWrapper.getController(completedPageIndex).getViewName();
			return new ModelAndView("redirect:" + viewName + HTML);
		}
		return null;
	}

	protected boolean isFinishRequest(HttpServletRequest request) {
		return request.getParameter(FINISH_PARAM) != null;
	}
	
	protected boolean isNextRequest(HttpServletRequest request) {
		return request.getParameter(NEXT_PARAM) != null;
	}

	protected boolean isPreviousRequest(HttpServletRequest request) {
		return request.getParameter(PREVIOUS_PARAM) != null;
	}
	
	/**
	 * Spring calls these methods before each handler of a subclass, so every page view gets the
	 * command name, button names, neighbouring views and its position.
	 */
	@ModelAttribute("commandName")
	public String loadCommandName() {
		return getCommandName();
	}

	@ModelAttribute("enctype")
	public String getFormEnctype() {
		return "";
	}
	
	@ModelAttribute("finishParam")
	public String loadFinishParam() {
		return FINISH_PARAM;
	}

	@ModelAttribute("nextParam")
	public String loadNextParam() {
		return NEXT_PARAM;
	}

	@ModelAttribute("nextView")
	public String loadNextViewName() {
		return getNextViewName();
	}

	@ModelAttribute("pageCount")
	public int loadPageCount() {
		return wizardPageWrapper.getAllControllers().size();
	}
	
	@ModelAttribute("pageIndex")
	public int loadPageIndex() {
		// One-based for display, so the first controller gives 1.
		return getCurrentPageIndex() + 1;
	}

	@ModelAttribute("previousParam")
	public String loadPreviousParam() {
		return PREVIOUS_PARAM;
	}

	@ModelAttribute("previousView")
	public String loadPreviousViewName() {
		return getPreviousViewName();
	}

	public ModelAndView onSubmit(BindingResult bindingResult,
			HttpServletRequest request, HttpServletResponse response,
			Object command, SessionStatus status) {
		if (wizardService.isWizardFinished() && wizardService.isLicenseCompatible()) {
			return new ModelAndView("redirect:/login");
		}
		
		HttpSession session = request.getSession(false);
		
		// The page order of handleRequestInternal holds for posts as well, so no page (the last one neither) is
		// posted before the pages ahead of it let the user go on.
		ModelAndView redirectToAllowedPage = redirectToAllowedPage(session);
		if (redirectToAllowedPage != null) {
			return redirectToAllowedPage;
		}
		
		// Going back skips doOnSubmit and any progress update; the form pages' binders also drop
		// their validator for this button.
		if (isPreviousRequest(request)) {
			return new ModelAndView(REDIRECT + getPreviousViewName() + HTML);
		}
		
		if (isNextRequest(request)) { // next
			// Example: with completed index 2, Next on page 3 stores 3, while Next on page 1
			// leaves 2.
			int indexOfThisController = getIndexOfThisController();
			ModelAndView modelAndView = doOnSubmit(request, response, command, bindingResult);
			if (modelAndView == null) { // no special redirect requested
				// The stored index only ever grows, so going back and pressing Next again keeps
				// earlier progress. A page that refused to go on (the licence page) is not completed.
				if (indexOfThisController > getCompletedPageIndexFromSession(session)) { // update completedPageIndex on first pass
					session.setAttribute(WIZARD_SESSION_ATTRIBUTE_PREFIX + SESSION_ATTRIBUTE_COMPLETED_INDEX, indexOfThisController);
				}
				modelAndView = new ModelAndView(REDIRECT + getNextViewName() + HTML);
			}
			return modelAndView;
		}
		
		if (isFinishRequest(request)) {
			// A non-null result from the page stops Finish before anything is saved.
			ModelAndView modelAndView = doOnSubmit(request, response, command, bindingResult);
			if (modelAndView != null) return modelAndView;
			
			// Persists all pages before clearing the session, because the forms are read from the
			// session.
			persistEnteredWizardData(session);
			cleanupSession(request.getSession(false));
			// Also ends this controller's @SessionAttributes storage.
			status.setComplete();
			return new ModelAndView("redirect:/secumails/inbox"); // entry view
		}
		
		// A post with none of the three buttons moves on like Next, but without running doOnSubmit
		// or recording progress.
		return new ModelAndView(REDIRECT	+ getNextViewName() + HTML);
	}

	private void persistEnteredWizardData(HttpSession session) {
		// Runs in the wrapper's page order, and persistData skips pages whose form is not in the
		// session.
		if (wizardService.isLicenseCompatible()) {
			for (BaseWizardPageController controller: wizardPageWrapper.getAllControllers()) {
				controller.persistData(session.getAttribute(controller.getCommandName()));
			}			
		} else { // only the license and final pages are persisted
			for (BaseWizardPageController controller: wizardPageWrapper.getAllControllers()) {
				// Matched by view name, so renaming those controllers changes which pages are
				// saved here.
				if ("licenseWizardPage".equals(controller.getViewName()) || "finalWizardPage".equals(controller.getViewName())) {
					controller.persistData(session.getAttribute(controller.getCommandName()));
				}
			}
		}
	}

	public void persistData(Object command) {
		// Pages without a form in the session are skipped; FinalWizardPageController overrides
		// this check.
		if (command != null) {
			doPersistData(command);
		}
	}

	public void setWizardPageWrapper(WizardPageWrapper wizardPageWrapper) {
		this.wizardPageWrapper = wizardPageWrapper;
	}
}
