/*
 * Escapes text for HTML while letting a small whitelist of tags through verbatim. escapeStrict
 * keeps only br tags; escapeLenient also keeps opening and closing a, b, strong, italic and u
 * tags. The static block compiles each whitelist entry once into case-insensitive patterns, and an
 * instance just carries the chosen pattern list into the recursive escape.
 */
package com.dravanix.notification.domain.template.infrastructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

@RequiredArgsConstructor
public class HtmlTextEscaper {

	private static final Set<Tag> TAGS_TO_EXCLUDE_GLOBALLY = Set.of(
			new Tag(TagType.INLINE, "br"));
	private static final List<Pattern> EXCLUDE_GLOBALLY_FROM_ESCAPING;
	private static final Set<Tag> TAGS_TO_EXCLUDE = Set.of(
			new Tag(TagType.OPEN_CLOSE, "a"),
			new Tag(TagType.OPEN_CLOSE, "b"),
			new Tag(TagType.OPEN_CLOSE, "strong"),
			new Tag(TagType.OPEN_CLOSE, "italic"),
			new Tag(TagType.OPEN_CLOSE, "u"));
	private static final List<Pattern> EXCLUDE_FROM_ESCAPING;

	static{
		List<Pattern> globalPatterns = new ArrayList<>();
		TAGS_TO_EXCLUDE_GLOBALLY.forEach(tag -> globalPatterns.addAll(tag.compile()));
		EXCLUDE_GLOBALLY_FROM_ESCAPING = globalPatterns;

		List<Pattern> patterns = new ArrayList<>();
		// The lenient list also holds the global patterns, so whatever the strict mode keeps is
		// kept here too.
		TAGS_TO_EXCLUDE_GLOBALLY.forEach(tag -> patterns.addAll(tag.compile()));
		TAGS_TO_EXCLUDE.forEach(tag -> patterns.addAll(tag.compile()));
		EXCLUDE_FROM_ESCAPING = patterns;
	}

	enum TagType {
		INLINE,
		OPEN_CLOSE
	}

	private record Tag(TagType type, String name) {

		/**
		 * An opening tag matches the exact name followed by either whitespace and attributes or by
		 * >, so the b pattern does not catch <br>. The lookahead rejects any tag whose attribute
		 * text contains an on...= handler, script:, &# or the entities colon, tab or newline, and
		 * such tags get escaped.
		 */
		static final String REGEX_OPEN = "<%s(?![^<>]*(?:[\\s\"'/]on\\w+\\s*=|script\\s*:|&#|&(?:colon|tab|newline);))(?:\\s[^<>]*)?>";
		static final String REGEX_CLOSE = "</%s\\s*>";
		static final String REGEX_INLINE = "<%s\\s*/?\\s*>";

		List<Pattern> compile() {
			if (this.type == TagType.INLINE) {
				return List.of(compileWithOptions(REGEX_INLINE.formatted(this.name)));
			}
			return List.of(compileWithOptions(REGEX_OPEN.formatted(this.name)),
					compileWithOptions(REGEX_CLOSE.formatted(this.name)));
		}

		private Pattern compileWithOptions(String regEx) {
			return Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
		}

	}

	public static String unescape(String text) {
		return StringEscapeUtils.unescapeHtml4(text);
	}

	public static String escapeStrict(String text) {
		return new HtmlTextEscaper(EXCLUDE_GLOBALLY_FROM_ESCAPING)
				.escape(text);
	}


	public static String escapeLenient(String text) {
		return new HtmlTextEscaper(EXCLUDE_FROM_ESCAPING).escape(text);
	}

	private final List<Pattern> patternsToExcludeFromEscaping;

	private String escape(String text) {
		// Null and whitespace-only text come back unchanged, which also ends the recursion on
		// empty pieces.
		if (StringUtils.isBlank(text)) {
			return text;
		}

		// keep the first excluded tag found unchanged and escape the text around it
		for (Pattern pattern : this.patternsToExcludeFromEscaping) {
			boolean patternIsInText = false;
			int start = 0;
			int end = 0;
			Matcher matcher = pattern.matcher(text);
			if (matcher.find()) {
				start = matcher.start();
				end = matcher.end();
				patternIsInText = true;
			}

			// The text before and after the kept tag is escaped again against the whole list, so
			// in strict mode x<i>y<br>z becomes x&lt;i&gt;y<br>z. Both pieces are shorter than the
			// input, so the recursion ends.
			if (patternIsInText) {
				return escape(text.substring(0, start))
						+ text.substring(start, end)
						+ escape(text.substring(end));
			}
		}

		// No whitelisted tag is left here, so escapeHtml4 encodes < > & and double quotes as well
		// as named HTML 4 characters such as accented letters.
		return StringEscapeUtils.escapeHtml4(text);
	}
}
