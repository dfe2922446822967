package com.dravanix.webui.controller;

import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Base class for all list controllers needing paging and filter support.
 *
 */
@Log4j2
public abstract class BasePagingListController<T> extends BaseListController<T> {

	/**
	 * If present, the controller suppresses the count.
	 */
	protected static final String PARAMETER_SUPPRESS_COUNT = "suppressCount";

	/**
	 * If present, the list with data will be returned.
	 */
	protected static final String PARAMETER_LOAD_LIST_DATA = "loadListData";
	private static final String DELETE_PARAM = "delete";

	protected static final String DELETION_ENABLED = "deletionEnabled";

	/**
	 * Counts the entities matching the given search pattern.
	 */
	protected abstract long countAllEntitiesBySearchPattern(String searchPattern);

	@Override
	protected List<T> findAllEntities() {
		return null;
	}

	@Override
	protected List<T> findEntitiesBySearchPattern(String searchPattern) {
		return null;
	}

	/**
	 * Retrieves a page of specific list items according to the given parameters.
	 *
	 * @param page The page number. May be <code>null</code>
	 * @param limit The items per page. May be <code>null</code>
	 * @param orderBy The column name to order by. May be <code>null</code>
	 * @param orderType The sort order type. May be <code>null</code>
	 * @return The items for the selected page
	 */
	protected abstract List<T> findPageOfEntities(Integer page, Integer limit, String orderBy, String orderType);

	/**
	 * Searches for list entities specified by the given search
	 * pattern according to the given pagination options.
	 *
	 * @param offset The items offset. May be <code>null</code>
	 * @param count The number of items per page. May be <code>null</code>
	 * @param orderBy The column name to order by. May be <code>null</code>
	 * @param orderType The sort order direction. May be <code>null</code>
	 * @param searchPattern The search parameter
	 * @return A list of the searched items
	 */
	protected abstract List<T> findPageOfEntitiesBySearchPattern(Integer offset, Integer count, String orderBy, String orderType, String searchPattern);

	@Override
	@RequestMapping
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (isDeleteRequest(request)) {
			String entityUuid = request.getParameter("uuid");
			if (entityUuid != null) {
				log.debug("Deleting entity [{}] triggered from {}", entityUuid, getClass().getSimpleName());
				deleteEntity(entityUuid);
			}
		}
		ModelAndView view = new ModelAndView();
		if (StringUtils.isNotEmpty(request.getParameter(PARAMETER_LOAD_LIST_DATA)) ||
				StringUtils.isNotEmpty(request.getParameter(PARAMETER_SUPPRESS_COUNT))) {
			view = prepareModel(request);
		}

		if (StringUtils.isEmpty(request.getParameter(PARAMETER_SUPPRESS_COUNT))) {
			String search = request.getParameter(PARAMETER_NAME_SEARCH);
			Map<String, Object> model = view.getModel();
			long count;
			if (StringUtils.isNotEmpty(search)) {
				count = countAllEntitiesBySearchPattern(search);
			}
			else {
				count = countAllEntities();
			}
			model.put(TOTAL_ENTITY_COUNT, count);
			log.debug("Counted #{} entities for {}", count, getClass().getSimpleName());
		}
		return view;
	}

	/**
	 * Prepares the model according to both a given search pattern and paginations options contained in
	 * the request parameters.
	 *
	 * @param request The {@link HttpServletRequest}
	 * @return A ModelAndView prepared with the model attribute
	 */
	protected ModelAndView prepareModel(HttpServletRequest request) {
		String search = request.getParameter(PARAMETER_NAME_SEARCH);

		Integer offset = parseParameterToInteger(request.getParameter("page"));
		Integer count = parseParameterToInteger(request.getParameter("limit"));
		String orderBy = request.getParameter("orderBy");
		String orderType = request.getParameter("order");

		log.debug("Preparing model for request having page {}, limit {}, orderBy {}, orderType {}", offset, count, orderBy, orderType);

		DRAVANIXModelAndView view;
		if (search != null) {
			List<T> list = findPageOfEntitiesBySearchPattern(offset, count, orderBy, orderType, search);
			view = new DRAVANIXModelAndView(this, getItemsVariableName(), list);
		} else {
			List<T> list = findPageOfEntities(offset, count, orderBy, orderType);
			Map<String, Object> model = new HashMap<>();
			model.put(getItemsVariableName(), list);
			Map<String, Object> properties = loadProperties();
			if(properties != null) {
				model.putAll(properties);
			}
			view = new DRAVANIXModelAndView(this, model);
		}
		return view;
	}

	protected boolean isDeleteRequest(HttpServletRequest request) {
		return isDeleteAction(request.getParameter(BasePagingListController.PARAMETER_NAME_ACTION)) &&
				RequestUtil.isPOSTRequest(request);
	}

	protected boolean isDeleteAction(String action) {
		return DELETE_PARAM.equals(action);
	}

	/**
	 * Parses an {@link Integer} from the given string using the radix 10. If <code>string</code> is <code>null</code>
	 * then <code>null</code> is returned.
	 *
	 * @param string The string to parse
	 * @return The parsed integer
	 */
	protected Integer parseParameterToInteger(String string) {
		return string == null ? null : Integer.parseInt(string);
	}
}
