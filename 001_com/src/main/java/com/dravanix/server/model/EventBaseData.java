package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IEventBaseData;
import com.dravanix.model.IUser;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;
import jakarta.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Base information for an event.
 */
@MappedSuperclass
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class EventBaseData extends BaseEntity implements IEventBaseData {

	private static final long serialVersionUID = 993209973160659390L;

	public static final String SYSTEM_SOURCED = "SYSTEM";

	public static final String NOT_AVAILABLE_DEFAULT_STRING = "N/A";

	/**
	 * Public and unique user information, like login name (not first and last name) etc.
	 */
	private String userAddress;

	/**
	 * What is the current address of the remote sender.
	 */
	private String remoteAddress;

	/**
	 * What the session id of the user.
	 */
	@Column(length = 36)
	private String sessionId;

	/**
	 * Created date.
	 */
	private long createdDate;

	/**
	 * Sets the initial values of the event data.
	 *
	 * @param userAddress Public and unique user information, like login name (not first and last name) etc.
	 * @param remoteAddress What is the current address of the remote sender.
	 * @param sessionId What the session id of the user.
	 */
	public EventBaseData(String userAddress, String remoteAddress, String sessionId) {
		// Blank values (null, empty or whitespace) get defaults: "SYSTEM" for the user and "N/A"
		// for the other two.
		this.userAddress = StringUtils.isBlank(userAddress) ? SYSTEM_SOURCED : userAddress;
		this.remoteAddress = StringUtils.isBlank(remoteAddress) ? NOT_AVAILABLE_DEFAULT_STRING : remoteAddress;
		this.sessionId = StringUtils.isBlank(sessionId) ? NOT_AVAILABLE_DEFAULT_STRING : sessionId;
		// Creation time in milliseconds, taken when the object is built.
		this.createdDate = System.currentTimeMillis();
	}

	/**
	 * The source's createdDate is not copied: the copy gets a new timestamp, and the blank
	 * defaults are applied again.
	 */
	public EventBaseData(IEventBaseData eventBaseData) {
		this(eventBaseData.getUserAddress(), eventBaseData.getRemoteAddress(), eventBaseData.getSessionId());
	}


	@Override
	public Class<? extends IEntity> getType() {
		return EventBaseData.class;
	}

	public static EventBaseData build(IUser user, HttpServletRequest request) {
		// Tolerates a null user or request. The session id is read from a request attribute.
		return new EventBaseData(user != null ? user.getAddress() : null, request != null ? request.getRemoteAddr() : null, request != null ? (String)request.getAttribute("dravanix.session.id.attribute") : null
				);
	}

	public static EventBaseData build(ServletRequestAttributes satt) {
		HttpServletRequest request = satt!=null?satt.getRequest():null;
		// The user address is always "N/A" here, never "SYSTEM", because that constant is not
		// blank.
		return new EventBaseData(NOT_AVAILABLE_DEFAULT_STRING, request != null ? request.getRemoteAddr() : null, request != null ? (String)request.getAttribute("dravanix.session.id.attribute") : null
				);
	}

	public static EventBaseData build(IUser user) {
		// The cast selects the HttpServletRequest overload. A bare null would be ambiguous with
		// build(IUser, ServletRequestAttributes).
		return build(user, (HttpServletRequest) null);
	}

	public static EventBaseData build(IUser user, ServletRequestAttributes satt) {
		return build(user, satt!=null?satt.getRequest():null);
	}

	public static EventBaseData build() {
		// Gives "SYSTEM", "N/A", "N/A" and the current time.
		return build(null, (HttpServletRequest) null);
	}




}
