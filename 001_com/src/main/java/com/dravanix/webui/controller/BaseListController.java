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
import org.springframework.web.servlet.mvc.AbstractController;

/**
 * This is a generic implementation for controllers handling the display of lists of items.
 *
 * <p>
 * To adapt this base implementation one has to implement the abstract methods of the base class. Furthermore the
 * finding of all items as well as find a list of items matching a pattern may have different aspects. For example in
 * certain case it may be desired to only find items being accessible by a particular user.
 * </p>
 *
 */
@Log4j2
public abstract class BaseListController<T> extends AbstractController {

	/**
	 * Name of request parameter indicating the desired action.
	 */
	protected static final String PARAMETER_NAME_ACTION = "action";

	/**
	 * Name of request parameter containing a search pattern.
	 */
	protected static final String PARAMETER_NAME_SEARCH = "search";

	protected static final String TOTAL_ENTITY_COUNT = "totalCount";

	@RequestMapping
	@Override
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {

		String action = request.getParameter(PARAMETER_NAME_ACTION);
		String search = request.getParameter(PARAMETER_NAME_SEARCH);

		if ("delete".equals(action) && RequestUtil.isPOSTRequest(request)) {
			String entityUuid = request.getParameter("uuid");
			if (entityUuid != null) {
				log.debug("Requesting deletion of entity [{}]", entityUuid);
				deleteEntity(entityUuid);
			}
		}

		if (StringUtils.isNotEmpty(search)) {
			List<T> list = findEntitiesBySearchPattern(search);
			return new DRAVANIXModelAndView(this, getItemsVariableName(), list);
		}

		List<T> list = findAllEntities();
		Map<String, Object> properties = loadProperties();

		Map<String, Object> model = new HashMap<>();
		model.put(getItemsVariableName(), list);
		model.put(TOTAL_ENTITY_COUNT, countAllEntities());

		if (properties != null) {
			model.putAll(properties);
		}

		return new DRAVANIXModelAndView(this, model);
	}

	/**
	 * Returns the name for the variable which should be used to publish the found list of entities to the model and view. This
	 * name controls this property:
	 * <p>
	 * {@linkplain #findAllEntities()} and {@linkplain #findEntitiesBySearchPattern(String)} results are appended to the model with this property as key.
	 * </p>
	 *
	 * @return variable name
	 */
	public String getItemsVariableName() {
		return "items";
	}

	/**
	 * Returns a list with all entities.
	 *
	 * @return a list with all entities
	 */
	protected abstract List<T> findAllEntities();

	/**
	 * Returns the number of all entities.
	 *
	 * @return the number of all entities
	 */
	protected abstract long countAllEntities();

	/**
	 * Returns a string / value map which includes some important data. These properties are used no matter if a set of entities have been queried or not.
	 *
	 * @return additional properties
	 */
	protected abstract Map<String, Object> loadProperties();

	/**
	 * Searches the entities matching a search pattern and returns a list of them.
	 *
	 * @param searchPattern given search pattern
	 * @return list of entities matching search pattern
	 */
	protected abstract List<T> findEntitiesBySearchPattern(String searchPattern);

	/**
	 * Deletes a specific entity.
	 *
	 * @param entityUuid UUID of entity which should be deleted
	 */
	protected abstract void deleteEntity(String entityUuid);

}
